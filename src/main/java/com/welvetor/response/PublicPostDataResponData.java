/*
 * Gson-mapped reply holding one page of posts and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicPostDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer post_current_page;
	public Integer post_page_size;
	public Integer post_count;
	public Integer post_per_page_count;
	public JsonArray data;
}
