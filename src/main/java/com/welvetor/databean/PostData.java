/*
 * Serializable post record holding the publisher profile, content, cover URLs, vote data,
 * counters, source community, flags, report type and status fields. Java serialization goes
 * through Gson: writeObject stores the whole object as one JSON string, readObject keeps that
 * string, and readResolve returns a new instance parsed from it.
 */
package com.welvetor.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;

public class PostData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int post_id;
    public String post_publisher_id;
    public String post_publisher_account;
    public String post_publisher_name;
    public String post_publisher_head_icon_url;
    public String post_send_time;
    public String post_content;
    public String post_cover_url_base;
    public String post_cover_url_cropped;
    public String post_share_url;
    public boolean vote_post_isvoted;
    /**
     * votePostOptions holds typed entries beside this raw array, and both travel only inside the
     * JSON string.
     */
    public JsonArray vote_post_item_data;
    public ArrayList<VotePostOption> votePostOptions;
    public String post_publisher_sex;
    public String post_publisher_fight_city;
    public int post_publisher_age;
    public int post_comment_count;
    public int post_praise_count;
    public int post_browser_count;
    public int post_comefrom_communtity_id;
    public String post_comefrom_communtity_name;
    public boolean post_publisher_is_owner;
    public boolean post_praise_able;

    public int post_report_type;

    public final static int REPORT_TYPE_OTHER = 0;        //其他
    public final static int REPORT_TYPE_SEXY  = 1;        //色情
    public final static int REPORT_TYPE_HARASS= 2;        //骚扰
    public final static int REPORT_TYPE_SPAM  = 3;        //垃圾信息

    public Integer errCode;
    public String errMsg;
    public boolean result;

    // Gson's JsonArray is not Serializable, so the extra travels as this object's JSON.
    private transient String json;
    /**
     * Writes no default fields, only the JSON. Gson leaves out the transient json field and all
     * static fields.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException { out.writeObject(new com.google.gson.Gson().toJson(this)); }
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException { json = (String) in.readObject(); }
    /**
     * Returned in place of the instance that readObject filled, whose other fields stay at their
     * defaults.
     */
    private Object readResolve() { return new com.google.gson.Gson().fromJson(json, PostData.class); }
}
