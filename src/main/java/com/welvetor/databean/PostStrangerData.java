/*
 * Serializable post summary with id, content, cover URL, people count and whether it can be
 * praised.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class PostStrangerData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int post_id;
    public String post_content;
    public String post_cover_url;
    public int post_people_count;
    public boolean post_praise_able;
}
