package com.welvetor.response;

import com.google.gson.JsonObject;

/**
 * Gson-mapped upload reply with a bitmap object and a cropped bitmap string.
 */
public class UploadDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public JsonObject bitmap_base;
	public String bitmap_cropped;
}
