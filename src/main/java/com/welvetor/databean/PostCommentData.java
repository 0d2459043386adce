/*
 * One comment on a post: comment id, content, publish time, and the publisher's id, account, name
 * and avatar URL.
 */
package com.welvetor.databean;

public class PostCommentData {
    public int comment_id;
    public String comment_publisher_id;
    public String comment_publisher_account;
    public String comment_publisher_name;
    public String comment_publisher_head_icon_url;
    public String comment_content;
    public String comment_publisher_time;
}
