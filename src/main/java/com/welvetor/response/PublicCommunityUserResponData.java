/*
 * Gson-mapped reply holding one page of community user info and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicCommunityUserResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer userinfo_current_page;
	public Integer userinfo_page_size;
	public Integer userinfo_count;
	public Integer userinfo_per_page_count;
	public JsonArray data;
}
