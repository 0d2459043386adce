/*
 * Shows one profile image at full size. The caller passes a relative path in the "head_icon_url"
 * extra, which is appended to the server's base address and loaded through the shared ImageLoader,
 * with one placeholder drawable for loading, empty-address and failed states.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.welvetor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HeadLargeActivity extends Activity{
	
	private ImageView head_icon_large_img;
	private DisplayImageOptions coverOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headlarge_activity);
		// Images are cached in memory and on disk, and RGB_565 decoding uses two bytes per pixel
		// instead of four.
		coverOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.defalt_person_cover2) // 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.defalt_person_cover2) // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.defalt_person_cover2) // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
        .build();
		head_icon_large_img = (ImageView) findViewById(R.id.head_icon_large_img);
		// getExtras() is used directly, so the starting intent must carry extras.
		String url = getIntent().getExtras().getString("head_icon_url");
		ImageLoader.getInstance().displayImage("http://www.appserver.example" + url, head_icon_large_img, coverOptions);
	}

}
