/*
 * Pages through a post's images. onCreate builds one ImageView per path in the "imageurls" extra,
 * and the image loader fills each from a fixed host prefix plus that path. The views then go to
 * FaceVPAdapter on the ViewPager, so page order follows list order.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvetor.R;
import com.welvetor.adapter.FaceVPAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**帖子图片浏览：imageurls为不带主机的图片路径
 */
public class PicShowActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picshow);
		// The launching intent must carry this extra, because the loop below iterates it directly.
		ArrayList<String> imageurls = (ArrayList<String>) getIntent().getSerializableExtra("imageurls");
		List<View> views = new ArrayList<View>();
		for (String url : imageurls) {
			ImageView imageView = new ImageView(this);
			ImageLoader.getInstance().displayImage("http://www.forum-host.example" + url, imageView);
			views.add(imageView);
		}
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new FaceVPAdapter(views));
	}
}
