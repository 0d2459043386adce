/*
 * Gson-mapped reply whose payload is a single JSON object.
 */
package com.welvetor.response;

import com.google.gson.JsonObject;

public class PostDataResponData {
	public boolean result;
	public JsonObject data;
	public String errMsg;
	public Integer errCode;
}
