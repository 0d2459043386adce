/*
 * Gson-mapped push message naming a content type, id and community type.
 */
package com.welvetor.response;

public class PublicPushMessageResponData {
	public String content_type;
	public String content_id;
	public String content_community_type;
	
}
