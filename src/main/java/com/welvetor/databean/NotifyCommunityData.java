/*
 * One community notification: its _id, community id and name, user name, avatar and send time.
 */
package com.welvetor.databean;

public class NotifyCommunityData {
    public int _id;
    public int community_id;
    public String community_user_head_icon;
    public String community_user_name;
    public String community_send_time;
    public String community_name;
}
