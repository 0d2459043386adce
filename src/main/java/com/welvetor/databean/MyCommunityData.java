/*
 * A my-communities list row: either a section title or a community in communityData.
 */
package com.welvetor.databean;

public class MyCommunityData {
    public static final int TYPE_CREATE_COMMUNITY_TITLE = 0;
    public static final int TYPE_ENTER_COMMUNITY_TITLE = 1;
    public static final int TYPE_MY_COMMUNITY_DATA = 2;

    public int type;                     //0:创建的标题    1:加入的标题    2:内容
    public CommunityData communityData;

    public MyCommunityData() {
        // -1 matches no TYPE_ constant, while the default 0 would equal
        // TYPE_CREATE_COMMUNITY_TITLE.
        type = -1;
    }
}
