/*
 * One row of a friends list whose type is one of the TYPE_ constants. With no constructor, type
 * defaults to 0, which is TYPE_CONTENT.
 */
package com.welvetor.databean;

public class FriendsData {
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_NEW_FRIENDS = 1;
    public static final int TYPE_GROUP_CHAT = 2;
    public static final int TYPE_TEN_MATCH = 3;

    public String user_id;
    public String user_name;
    public String user_account;
    public String user_head_icon;
    public String sortLetters;
    public int type;
    public int user_has_unread;

}
