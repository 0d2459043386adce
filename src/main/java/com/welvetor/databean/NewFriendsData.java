/*
 * One new-friend entry: name, image URL, content and whether it is allowed.
 */
package com.welvetor.databean;

public class NewFriendsData {
    public String name;
    public String imageurl;
    public String content;
    public boolean is_allow;
}
