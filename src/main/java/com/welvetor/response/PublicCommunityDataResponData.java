/*
 * Gson-mapped reply with three community lists: good, recommended and newest.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicCommunityDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public JsonArray good_community;
	public JsonArray recommend_community;
	public JsonArray newest_community;
}
