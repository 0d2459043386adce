// Stands in for the Easemob sample UI's InviteMessgeDao: the stand-in keeps no invitations, so nothing is deleted.
package com.easemob.chatuidemo.db;

import android.content.Context;

public class InviteMessgeDao {
	public InviteMessgeDao(Context context) {
	}

	public void deleteMessage(String from) {
	}
}
