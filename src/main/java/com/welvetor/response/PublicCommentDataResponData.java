/*
 * Gson-mapped reply holding one page of comments and its paging counters.
 */
package com.welvetor.response;

import com.google.gson.JsonArray;

public class PublicCommentDataResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public Integer comment_current_page;
	public Integer comment_page_size;
	public Integer comment_count;
	public Integer comment_per_page_count;
	public JsonArray data;
}
