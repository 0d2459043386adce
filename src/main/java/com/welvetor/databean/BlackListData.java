/*
 * Plain holder for one blacklist entry: name, image URL and time.
 */
package com.welvetor.databean;

public class BlackListData {
    public String blacklist_item_name;
    public String blacklist_item_imgurl;
    public String blacklist_item_time;
}
