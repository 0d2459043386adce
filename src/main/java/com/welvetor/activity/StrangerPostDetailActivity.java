/*
 * Shows one stranger-community post passed in as a serialized PostStrangerData. onCreate wires
 * back to finish, fills the content text, the people count and the cover image. Content that holds
 * face image paths goes through Common.handler, and plain content is set as it is.
 */
package com.welvetor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.PostStrangerData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

// Shows the post of a stranger community handed over as "postStrangerData"
public class StrangerPostDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strangerdetail);
		// The intent must carry extras holding this key; nothing here checks for their absence.
		PostStrangerData postData = (PostStrangerData) getIntent().getExtras().getSerializable("postStrangerData");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView content = (TextView) findViewById(R.id.content);
		// A null content skips the handler, and setText(null) then shows an empty field.
		if (postData.post_content != null && postData.post_content.contains("face/png"))
			content.setText(Common.handler(this, postData.post_content));
		else
			content.setText(postData.post_content);
		((TextView) findViewById(R.id.content_comment_count)).setText(postData.post_people_count + "");
		// The placeholder shows while loading, for an empty uri and on failure; RGB_565 stores 2
		// bytes per pixel instead of 4.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage("http://www.service.example" + postData.post_cover_url,
				(ImageView) findViewById(R.id.content_item_img), coverOptions);
	}
}
