/*
 * Serializable basic user identity: id, account, name and avatar, plus the errCode, errMsg and
 * result status fields.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class UserIdInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user_id;
    public String user_account;
    public String user_name;
    public String user_head_icon;

    public Integer errCode;
    public String errMsg;
    public boolean result;
}
