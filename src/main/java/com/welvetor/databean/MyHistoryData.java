/*
 * Serializable history record with int id, type and status, and string content, send time and
 * image URL.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class MyHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int history_id;
    public int history_type;
    public String history_content;
    public String history_sendtime;
    public String history_imageurl;
    public int history_status;
}
