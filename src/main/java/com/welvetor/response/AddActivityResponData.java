/*
 * Gson-mapped reply to adding an activity, carrying the activity group id.
 */
package com.welvetor.response;

public class AddActivityResponData {
	public boolean result;
	public String errMsg;
	public Integer errCode;
	public String activity_group_id;
}
