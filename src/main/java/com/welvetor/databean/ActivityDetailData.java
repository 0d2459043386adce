/*
 * Full detail of one activity, pairing its own fields with the publisher's profile, location
 * coordinates, share URL and images, plus the errCode, errMsg and result status fields.
 */
package com.welvetor.databean;

import com.google.gson.JsonArray;

public class ActivityDetailData {
    public String activity_send_time;
    public String activity_time ;
    public String activity_publisher_name;
    public String activity_publisher_id ;
    public String activity_publisher_sex ;
    public String activity_publisher_constellation;
    public String activity_publisher_account;
    public String activity_cover_url;
    public int activity_publisher_fight_time;
    public String activity_publisher_head_icon_url;
    public int activity_cost;
    public int activity_publisher_age;
    public String activity_publisher_level ;
    public String activity_publisher_fight_city;
    public String activity_address;
    public String activity_name;
    public String activity_group_id ;
    public String activity_des;
    public String activity_image_url;
    /**
     * Holds the image list as a Gson JsonArray next to the single activity_image_url string.
     */
    public JsonArray activity_image_url_array;
    public String activity_people_count;
    public double activity_lat;
    public double activity_lon;
    public String activity_share_url;
    public int activity_type;

    /**
     * Boxed Integer, so it can stay null when no code is set, unlike the primitive fields that
     * default to 0.
     */
    public Integer errCode;
    public String errMsg;
    public boolean result;
}
