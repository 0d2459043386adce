/*
 * Gson-mapped reply holding one further page of communities and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicCommunityMoreDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer community_current_page;
	public Integer community_page_size;
	public Integer community_count;
	public Integer community_per_page_count;
	public JsonArray data;
}
