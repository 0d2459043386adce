/*
 * Gson-mapped reply to adding a community, with its id and data.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicAddCommunityResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public JsonArray data;
	public int community_id;
}
