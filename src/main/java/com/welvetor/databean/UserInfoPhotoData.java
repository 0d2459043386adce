/*
 * Serializable single user photo string with the errCode, errMsg and result status fields.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class UserInfoPhotoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user_photo;
    public Integer errCode;
    public String errMsg;
    public boolean result;
}
