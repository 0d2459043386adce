/*
 * Shows the message hub screen and opens the matching list for each tapped row. onCreate inflates
 * the layout and gives one shared listener to the back image and the three entry rows. The
 * listener branches on the tapped view's id: it opens the praise, comment or community
 * notification activity, or finishes on back.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvetor.R;

/**
 * Class: NotifyAllActivity
 * Description: 我的消息: the praise, comment and community notification lists
 */
public class NotifyAllActivity extends Activity {

	/**
	 * One instance serves all four views and tells them apart only by id; an id outside the chain
	 * does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.notify_praise_layout) {
				startActivity(new Intent(NotifyAllActivity.this, NotifyPraiseActivity.class));
			} else if (v.getId() == R.id.notify_comment_layout) {
				startActivity(new Intent(NotifyAllActivity.this, NotifyCommentActivity.class));
			} else if (v.getId() == R.id.notify_community_layout) {
				startActivity(new Intent(NotifyAllActivity.this, NotifyCommunityActivity.class));
			} else if (v.getId() == R.id.back_img) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_all);
		findViewById(R.id.back_img).setOnClickListener(onClickListener);
		findViewById(R.id.notify_praise_layout).setOnClickListener(onClickListener);
		findViewById(R.id.notify_comment_layout).setOnClickListener(onClickListener);
		findViewById(R.id.notify_community_layout).setOnClickListener(onClickListener);
	}
}
