/*
 * Gson-mapped registration reply with the new user id and community id.
 */
package com.welvetor.response;

public class RegisterResponData {
	public boolean result;
	public String user_id;
	public String errMsg;
	public Integer errCode;
	public Integer community_id;
}
