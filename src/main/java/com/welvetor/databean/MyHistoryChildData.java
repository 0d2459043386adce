/*
 * One history child item: int id, type and status, plus content, URL and title.
 */
package com.welvetor.databean;

public class MyHistoryChildData {
    public int id;
    public int type;
    public String content;
    public String url;
    public int status;
    public String title;
}
