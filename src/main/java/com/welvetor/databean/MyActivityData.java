/*
 * A my-activities list row: either a section title or an activity in activityData.
 */
package com.welvetor.databean;

public class MyActivityData {
    public static final int TYPE_CREATE_ACTIVITY_TITLE = 0;       //创建的活动标题
    public static final int TYPE_ENTER_ACTIVITY_TITLE = 1;        //加入的活动标题
    public static final int TYPE_MY_ACTIVITY_DATA = 2;            //我的活动内容

    public int type;                     //0:创建的活动标题    1:加入的活动标题    2:内容
    public ActivityData activityData;

    public MyActivityData() {
        // Set to -1 so a fresh row matches no TYPE_ constant; the int default 0 would equal
        // TYPE_CREATE_ACTIVITY_TITLE.
        type = -1;
    }
}
