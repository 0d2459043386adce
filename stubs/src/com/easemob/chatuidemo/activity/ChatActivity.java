// Stands in for the Easemob sample UI's chat screen: a plain screen showing whom the chat is with.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Extras: "userId" (one user), or "chatType" 2 with "groupId" (a group). */
public class ChatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView with = new TextView(this);
		with.setText(getIntent().getIntExtra("chatType", 1) == 2 ? getIntent().getStringExtra("groupId")
				: getIntent().getStringExtra("userId"));
		setContentView(with);
	}
}
