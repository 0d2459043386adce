/*
 * Serializable entry in a hot-content list that can point to a community, an activity or a post,
 * chosen by content_type.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class HotContentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int CONTENT_TYPE_COMMUNITY = 1;   //社区
    public static final int CONTENT_TYPE_ACTIVITY = 2;    //活动
    public static final int CONTENT_TYPE_POST = 3;        //贴子


    public String content_id;
    public String content_name;
    public String content_cover_url;
    public int content_community_type;      //社区的类型
    /**
     * Numbering starts at 1, so an unset default of 0 matches no CONTENT_TYPE_ constant.
     */
    public int content_type;                //1:社区  2:活动  3:贴子
}
