/*
 * Serializable description of one community: identity, texts, counts, owner details, today's
 * figures, entry permission and the errCode, errMsg and result status fields.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class CommunityData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for community_type run from 0 to 3. They are separate from BeanCommunityData's
     * constants, where 1 means recommend rather than school.
     */
    public final static int COMMUNITY_TYPE_NORMAL = 0;              //普通社区
    public final static int COMMUNITY_TYPE_SCHOOL = 1;              //校园内兴趣社区
    public final static int COMMUNITY_TYPE_VOTE = 2;                //投票(公正,离销,歌神)
    public final static int COMMUNITY_TYPE_STRANGER = 3;            //做最好的自己


    public int community_id;
    public String community_name;
    public String community_des;
    public String community_cover_url;
    /**
     * The people and browser counts are kept as strings, while the report count below is an int.
     */
    public String community_people_count;
    public String community_browser_count;
    public int community_type;                      //类型 0：正常     1：校园内兴趣社区   2:投票（公正，离销，歌神）
    public String community_publisher_account;           //社区所有者帐号
    public String community_publisher_id;           //社区所有者id
    public String community_publisher_name;         //该社区的创建者
    public String community_publisher_head_icon_url;   //创建者头像地址
    public String community_today_add_people_num;   //今天新加入的人数
    public int community_report_post_count;         //今日被举报贴子数
    public boolean community_enter_enable;          //是否可以进入

    public Integer errCode;
    public String errMsg;
    public boolean result;
}
