/*
 * One praise notification: its _id, a user's id, name, account and avatar, create time, and the
 * post's id, name and cover.
 */
package com.welvetor.databean;

public class NotifyPraiseData {
    public int _id;
    public String user_id;
    public int post_id;
    public String user_name;
    public String user_account;
    public String user_head_icon;
    public String create_time;
    public String post_name;
    public String post_cover;

}
