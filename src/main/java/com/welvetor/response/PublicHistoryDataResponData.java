/*
 * Gson-mapped reply holding one page of history entries and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicHistoryDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer history_current_page;
	public Integer history_page_size;
	public Integer history_count;
	public Integer history_per_page_count;
	public JsonArray data;
}
