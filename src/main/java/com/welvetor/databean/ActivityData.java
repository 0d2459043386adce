/*
 * Serializable summary of one activity: id, group id, name, description, cost, people count, cover
 * URL and send time.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class ActivityData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int activity_id;
    public String activity_group_id;
    public String activity_name;
    public String activity_des;
    public int activity_cost;
    public int activity_people_count;
    public String activity_cover_url;
    public String activity_send_time;
}
