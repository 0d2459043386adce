/*
 * Gson-mapped reply with a success flag, error details and a JSON array.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public JsonArray data;
}
