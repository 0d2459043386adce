/*
 * One activity notification: its _id, activity id and name, user name, avatar and send time.
 */
package com.welvetor.databean;

public class NotifyActivityData {
    public int _id;
    public int activity_id;
    public String activity_user_name;
    public String activity_user_head_icon;
    public String activity_send_time;
    public String activity_name;
}
