/*
 * One comment notification: its _id, post id, user name and avatar, comment name and send time.
 */
package com.welvetor.databean;

public class NotifyCommentData {
    public int _id;
    public int post_id;
    public String post_user_head_icon;
    public String post_user_name;
    public String post_comment_name;
    public String post_comment_send_time;
}
