/*
 * One activity group entry with ids, name, cover, description and unread count.
 */
package com.welvetor.databean;

public class GroupData {
    public String activity_id;
    public String activity_name;
    public String activity_group_id;
    public String activity_cover_url;
    public String activity_des;
    public int activity_has_unread;
}
