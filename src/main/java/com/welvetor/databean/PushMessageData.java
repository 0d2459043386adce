/*
 * Serializable push message with an int id, content and a creation time string.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class PushMessageData implements Serializable{
    private static final long serialVersionUID = 1L;

    public int push_message_id;
    public String push_message_content;
    public String push_message_createtime;
}
