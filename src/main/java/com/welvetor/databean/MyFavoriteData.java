/*
 * One favorites row: type holds one of four constants, starting at -1, which matches none, next to
 * optional post and activity data.
 */
package com.welvetor.databean;

public class MyFavoriteData {
	public static final int TYPE_FAVORITE_POST_TITLE = 0;

	public static final int TYPE_FAVORITE_POST_DATA = 1;

	public static final int TYPE_FAVORITE_ACTIVITY_TITLE = 2;

	public static final int TYPE_FAVORITE_ACTIVITY_DATA = 3;

	public int type = -1;

	public PostData postData;

	public ActivityData activityData;

}
