/*
 * Shows an admin screen for the community passed in the "communitydata" extra: today's new
 * members, total members and the reported post count. Two rows lead onward. The report row opens
 * the report list with only the community id. The edit row opens the description editor with the
 * whole community object. Views are looked up and wired only when the extra deserializes to a
 * non-null object. Otherwise the layout is shown without data or click handlers.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.CommunityData;

public class CommunityAdminActivity extends BaseActivity {
	
	private ImageView backImageView;
	private CommunityData communityData;
	private TextView all_add_txt, new_add_txt, report_content_count;
	private RelativeLayout report_layout, edit_community_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_admin);
		
		// getExtras() returns null for an intent with no extras, so this screen must always be
		// started with a bundle; a missing "communitydata" key yields null and skips initView.
		communityData = (CommunityData) getIntent().getExtras().getSerializable("communitydata");
		
		if (communityData != null)
		{
			initView();
		}
	}
	
	private void initView()
	{		
		backImageView = (ImageView) findViewById(R.id.back_img);
		new_add_txt = (TextView) findViewById(R.id.new_add_txt);
		new_add_txt.setText(communityData.community_today_add_people_num);
		all_add_txt = (TextView) findViewById(R.id.all_add_txt);
		all_add_txt.setText(communityData.community_people_count);
		report_content_count = (TextView) findViewById(R.id.report_content_count);
		// Appending "" turns the count into a String, so setText takes its CharSequence form
		// instead of the int form that looks up a string resource.
		report_content_count.setText(communityData.community_report_post_count+"");
		report_layout = (RelativeLayout) findViewById(R.id.report_layout);
		edit_community_layout = (RelativeLayout) findViewById(R.id.edit_community_layout);
		
		backImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		report_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommunityAdminActivity.this, CommunityReportActivity.class);
				intent.putExtra("community_id", communityData.community_id);
				startActivity(intent);
			}
		});
		
		edit_community_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommunityAdminActivity.this, CommunityEditDesActivity.class);
				intent.putExtra("communitydata", communityData);
				startActivity(intent);
			}
		});
	}
}
