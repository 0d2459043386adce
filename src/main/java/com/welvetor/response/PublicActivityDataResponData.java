/*
 * Gson-mapped reply holding one page of activities and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicActivityDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer activity_current_page;
	public Integer activity_page_size;
	public Integer activity_count;
	public Integer activity_per_page_count;
	public JsonArray data;
}
