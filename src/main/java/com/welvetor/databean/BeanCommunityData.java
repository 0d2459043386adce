/*
 * Serializable list-row wrapper. Its type says which kind of community row this is, using the
 * COMMUNITY_TYPE_ constants, and communityData carries the community itself.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class BeanCommunityData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static int COMMUNITY_TYPE_DATA = 0;            //社区数据
    public static int COMMUNITY_TYPE_RECOMMEND = 1;       //推荐
    public static int COMMUNITY_TYPE_GOOD = 2;            //优秀
    public static int COMMUNITY_TYPE_NEWEST = 3;          //最新
    public static int COMMUNITY_TYPE_MYCREATE = 4;        //[我的]中的[我创建的]
    public static int COMMUNITY_TYPE_MYENTER = 5;         //[我的]中的[我加入的]

    /**
     * With no constructor this defaults to 0, which equals COMMUNITY_TYPE_DATA.
     */
    public int type;


    public CommunityData communityData;
}
