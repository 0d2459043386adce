/*
 * Gson-mapped reply with only a success flag and error details.
 */
package com.welvetor.response;

public class PublicResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
}
