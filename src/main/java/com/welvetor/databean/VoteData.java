/*
 * Plain serializable holder for one vote post, with its text, counters, publisher profile, cover
 * and image URLs and user flags, plus result and error fields for a response; every field is
 * public with no checks.
 */
package com.welvetor.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteData implements Serializable {


	/**
	 * Fixed so that instances serialized earlier can still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public int vote_id;
	public String vote_title;
	public String vote_content;
	public int vote_browser_count;
	public String vote_send_time;
	public String vote_publisher_id;
	public String vote_publisher_name;
	public String vote_publisher_level;
	public String vote_publisher_constellation;
	public String vote_publisher_sex;
	public int vote_publisher_age;
	public int vote_publisher_fight_time;
	public String vote_publisher_fight_city;
	public int vote_praise_count;
	public String vote_publisher_account;
	public String vote_publisher_head_icon_url;
	public String vote_cover_url;
	public JsonArray vote_image_url;

	public JsonArray data;
	public ArrayList<VoteCountData> voteCountDatas;
	//resultInfo
	public boolean result;
	/**
	 * Boxed, unlike the int fields, so it can stay null when no code is set.
	 */
	public Integer errCode;
	public String errMsg;

	public String  vote_item;

	public  boolean votecount_praise;

	
}
