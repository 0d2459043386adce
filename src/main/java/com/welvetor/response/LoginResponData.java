/*
 * Gson-mapped login reply with the user's id, name and head icon.
 */
package com.welvetor.response;

public class LoginResponData {
	public boolean result;
	public String user_id;
	public String user_name;
	public String user_head_icon;
	public String errMsg;
	public Integer errCode;
}
