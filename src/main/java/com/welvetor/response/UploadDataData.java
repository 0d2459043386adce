package com.welvetor.response;

/**
 * Three string fields, each holding one bitmap as text.
 */
public class UploadDataData {
	public String bitmap_base1;
	public String bitmap_base2;
	public String bitmap_base3;
}
