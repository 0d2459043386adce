/*
 * Serializable user profile with personal details, school and work, cover and avatar URLs, tags,
 * signature, and friends and praise counts, plus the errCode, errMsg and result status fields.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class UserInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user_account;
    public String user_name;
    public String user_sex;
    public String user_fightcity;
    public String user_hometown;
    public String user_career;
    public String user_constellation;
    public String user_working_direction;
    /**
     * Age and the two counts are ints that default to 0 when unset, while birthday and fight time
     * are strings.
     */
    public int    user_age;
    public String user_school;
    public String user_major;
    public String user_cover_url;
    public int user_friends_count;
    public String user_fighttime;
    public String user_head_icon_url;
    public int user_praise_count;
    public String user_tag;
    public String user_signature;
    public String user_personal_id;
    public String user_birthday;

    public Integer errCode;
    public String errMsg;
    public boolean result;
}
