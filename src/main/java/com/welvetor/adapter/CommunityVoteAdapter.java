/*
 * Binds community vote posts into list rows, one recycled row layout per post with up to four vote
 * options, and sends the user's praise and vote actions to the server. getView fills the row from
 * a PostData: publisher info, text, cover, time, counts and the vote block. The vote block shows
 * tappable options or percentage bars depending on vote_post_isvoted. Clicks go to votePost or
 * praisePost, which post a JSON body through the shared FinalHttp and, on a reply, change the same
 * PostData object in place. They then rebind through notifyDataSetChanged, so the list itself
 * holds all UI state. The current user's id, name, account and avatar are read once from
 * preferences and sent with each request or chat command.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.activity.OtherInfoActivity;
import com.welvetor.common.Common;
import com.welvetor.databean.PostData;
import com.welvetor.databean.VotePostOption;
import com.welvetor.response.PublicDataResponData;
import com.welvetor.widgets.RoundedImageView;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * List adapter over a caller-owned list of PostData; the list is held by reference, so edits made
 * by the request callbacks show on the next rebind.
 */
public class CommunityVoteAdapter extends BaseAdapter {
	/**
	 * Backing list, replaced only by changeData; getCount and getView read it directly, so it must
	 * stay non-null.
	 */
	private ArrayList<PostData> dataLinkedList;
	Context mContext;

	/**
	 * Separate loader options so avatars and covers each fall back to their own placeholder while
	 * loading, on empty URI and on failure.
	 */
	private DisplayImageOptions headOptions, coverOptions;
	/**
	 * Shared HTTP client passed in by the caller; both vote and praise requests go through it.
	 */
	private FinalHttp mFinalHttp;

	/**
	 * Gender icons drawn at the left of the city text, prepared once with bounds so each bind can
	 * reuse them.
	 */
	private Drawable man_drawable,woman_drawable;

	/**
	 * Current user's identity, cached at construction; later changes to the stored preferences are
	 * not seen by this adapter instance.
	 */
	private String user_id,user_head_icon,user_name,user_account;

	/**
	 * The "adminInfo" preferences file the user fields are read from.
	 */
	private SharedPreferences sp;

	/**
	 * Loads the drawables, the stored user fields and the image options up front, so getView does
	 * no resource or preference lookups per row.
	 */
	public CommunityVoteAdapter(Context context, ArrayList<PostData> mListItems,FinalHttp finalHttp) {
		this.mContext = context;
		dataLinkedList = mListItems;
		mFinalHttp=finalHttp;
		man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
		// setCompoundDrawables draws a drawable within its own bounds, so without these bounds the
		// icon would have zero size and not appear.
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(), man_drawable
				.getMinimumHeight());
		woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(), woman_drawable
				.getMinimumHeight());
		sp=context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);

		// Each field falls back to an empty string when the key is absent, so requests then carry
		// "" instead of null.
		user_id=sp.getString("user_id", "");
		user_name=sp.getString("user_name", "");
		user_account=sp.getString("user_account", "");
		user_head_icon=sp.getString("user_head_icon", "");

		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory at the cost
		// of alpha; memory and disk caching avoid refetching as rows scroll back.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return dataLinkedList.size();
	}

	@Override
	public PostData getItem(int position) {
		return dataLinkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id is not stable when the list changes order.
		return position;
	}

	/**
	 * Builds or reuses a row view and binds every part of it for the post at position; every
	 * visibility is set on both branches because a recycled view keeps the state of the post it
	 * showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A new row is inflated and its child views are looked up once into a ViewHolder, so a
		// recycled row skips every findViewById call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.community_vote_item, null);
			vHolder = new ViewHolder();
			vHolder.content_source = (TextView) convertView.findViewById(R.id.content_source);
			vHolder.user_head_icon_img = (RoundedImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			vHolder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			vHolder.user_level = (TextView) convertView
					.findViewById(R.id.user_level);
			vHolder.user_come_city = (TextView) convertView
					.findViewById(R.id.user_come_city);
			vHolder.content_item_img = (ImageView) convertView
					.findViewById(R.id.content_item_img);

			vHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			vHolder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);

			vHolder.content_comment_count = (TextView) convertView
					.findViewById(R.id.content_comment_count);
			vHolder.content_praise_count = (TextView) convertView
					.findViewById(R.id.content_praise_count);

			vHolder.vote_option1_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option1_all_layout);
			vHolder.vote_option1_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option1_layout);
			vHolder.vote_option1_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_txt);
			vHolder.vote_option1_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option1_result_layout);
			vHolder.vote_option1_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option1_result_bar);
			vHolder.vote_option1_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_result_txt);
			vHolder.vote_option1_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_progress_txt);
			
			vHolder.vote_option2_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option2_all_layout);
			vHolder.vote_option2_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option2_layout);
			vHolder.vote_option2_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_txt);
			vHolder.vote_option2_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option2_result_layout);
			vHolder.vote_option2_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option2_result_bar);
			vHolder.vote_option2_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_result_txt);
			vHolder.vote_option2_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_progress_txt);
			
			vHolder.vote_option3_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option3_all_layout);
			vHolder.vote_option3_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option3_layout);
			vHolder.vote_option3_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_txt);
			vHolder.vote_option3_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option3_result_layout);
			vHolder.vote_option3_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option3_result_bar);
			vHolder.vote_option3_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_result_txt);
			vHolder.vote_option3_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_progress_txt);
			
			vHolder.vote_option4_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option4_all_layout);
			vHolder.vote_option4_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option4_layout);
			vHolder.vote_option4_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_txt);
			vHolder.vote_option4_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option4_result_layout);
			vHolder.vote_option4_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option4_result_bar);
			vHolder.vote_option4_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_result_txt);
			vHolder.vote_option4_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_progress_txt);
			
			
			// The holder travels with the view as its tag; the else branch reads it back for
			// recycled views.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// The row binds straight from the list element, and the vote and praise listeners below
		// capture this same object, so edits they make show on the next rebind.
		final PostData postData = dataLinkedList.get(position);
		
		// A null sex or "male" picks the man icon; any other value, including an empty string,
		// picks the woman icon.
		if (postData.post_publisher_sex==null||postData.post_publisher_sex.equals("male")) {
			vHolder.user_come_city.setCompoundDrawables(man_drawable, null, null, null);
		}else {
			vHolder.user_come_city.setCompoundDrawables(woman_drawable, null, null, null);
		}
		
		// The source label is hidden for every row in this adapter.
		vHolder.content_source.setVisibility(View.GONE);
		
		vHolder.user_name.setText(postData.post_publisher_name);
		// The avatar click reads its post from the view tag, not the enclosing variable, then
		// opens OtherInfoActivity with the publisher's id and account as extras.
		vHolder.user_head_icon_img.setTag(postData);
		vHolder.user_head_icon_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostData post=(PostData) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, OtherInfoActivity.class);
				intent.putExtra("user_id", post.post_publisher_id);
				intent.putExtra("user_account", post.post_publisher_account);
				mContext.startActivity(intent);
			}
		});
		
		// The owner label shows only for posts whose publisher is flagged as owner, with text from
		// R.string.communityer.
		if (postData.post_publisher_is_owner) {
			vHolder.user_level.setVisibility(View.VISIBLE);
			vHolder.user_level.setText(mContext.getString(R.string.communityer));
		}else {
			vHolder.user_level.setVisibility(View.GONE);
		}
		
		vHolder.user_come_city.setText(postData.post_publisher_fight_city);
		// Empty or null text hides the content view; text containing "face/png" goes through
		// Common.handler with the context, and any other text is set as is.
		if (TextUtils.isEmpty(postData.post_content)) {
			vHolder.content.setVisibility(View.GONE);
		}else if (postData.post_content.contains("face/png")) {
			vHolder.content.setVisibility(View.VISIBLE);
			vHolder.content.setText(Common.handler(mContext, postData.post_content));
		}else {
			vHolder.content.setVisibility(View.VISIBLE);
			vHolder.content.setText(postData.post_content);
		}
		
		// The stored avatar path is relative and is appended to a fixed server base address; an
		// empty path gives just the base address.
		ImageLoader.getInstance().displayImage("http://www.campus-app.example"+postData.post_publisher_head_icon_url, 
				vHolder.user_head_icon_img, headOptions);
		
		// The cover view is shown only when a cropped cover path exists; otherwise it is hidden so
		// the row collapses.
		if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
			vHolder.content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://www.campus-app.example"+postData.post_cover_url_cropped, 
					vHolder.content_item_img, coverOptions);
		}else {
			vHolder.content_item_img.setVisibility(View.GONE);
		}

		// The send time is parsed with the "yyyy-MM-dd HH:mm:ss" pattern into a long and formatted
		// by Common.getBYHTime; on a ParseException the raw string is shown instead.
		try {
			long time = Common.stringToLong(postData.post_send_time,
					"yyyy-MM-dd HH:mm:ss");
			vHolder.send_time.setText(Common.getBYHTime(mContext, time));
		} catch (ParseException e) {
			e.printStackTrace();
			vHolder.send_time.setText(postData.post_send_time);
		}

		vHolder.content_comment_count.setText(postData.post_comment_count+"");
		vHolder.content_praise_count.setText(postData.post_praise_count+"");

		//点赞的逻辑
		if (postData.post_praise_able) {
			// A set post_praise_able marks a post as already praised here: the count shows
			// selected and disabled, so a second tap does nothing.
			vHolder.content_praise_count.setSelected(true);
			vHolder.content_praise_count.setEnabled(false);
		}else {
			// Not praised yet: the count is re-enabled and cleared, since a recycled row may carry
			// the disabled state of another post, and the post goes in the tag for praisePost.
			vHolder.content_praise_count.setEnabled(true);
			vHolder.content_praise_count.setSelected(false);
			vHolder.content_praise_count.setTag(postData);
			vHolder.content_praise_count.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PostData post=(PostData) v.getTag();
					praisePost(post,v);
				}
			});
		}
		
		//设置投票的控件
		if (postData.vote_post_isvoted) {//投过票的话这个值就是true的就直接把票字显示出来
			// Voted posts hide each option's tappable layout and show its result layout with the
			// bar and percentage.
			vHolder.vote_option1_layout.setVisibility(View.GONE);
			vHolder.vote_option1_result_layout.setVisibility(View.VISIBLE);
			
			vHolder.vote_option2_layout.setVisibility(View.GONE);
			vHolder.vote_option2_result_layout.setVisibility(View.VISIBLE);
			
			vHolder.vote_option3_layout.setVisibility(View.GONE);
			vHolder.vote_option3_result_layout.setVisibility(View.VISIBLE);
			
			vHolder.vote_option4_layout.setVisibility(View.GONE);
			vHolder.vote_option4_result_layout.setVisibility(View.VISIBLE);
		}else {//没投过票的话就显示可点击的部分
			// Unvoted posts show the tappable option text and hide the results, with all four
			// pairs reset for recycling.
			vHolder.vote_option1_layout.setVisibility(View.VISIBLE);
			vHolder.vote_option1_result_layout.setVisibility(View.GONE);
			
			vHolder.vote_option2_layout.setVisibility(View.VISIBLE);
			vHolder.vote_option2_result_layout.setVisibility(View.GONE);
			
			vHolder.vote_option3_layout.setVisibility(View.VISIBLE);
			vHolder.vote_option3_result_layout.setVisibility(View.GONE);
			
			vHolder.vote_option4_layout.setVisibility(View.VISIBLE);
			vHolder.vote_option4_result_layout.setVisibility(View.GONE);
		}
		
		try {
			// The options JSON is parsed only when no parsed list is cached on the post, so vote
			// counts raised locally in votePost survive a rebind. A null vote_post_item_data makes
			// Gson return null, and the size call below then throws into the catch.
			if (null==postData.votePostOptions||0==postData.votePostOptions.size()) {
				Type type=new TypeToken<ArrayList<VotePostOption>>(){}.getType();
				postData.votePostOptions=new Gson().fromJson(postData.vote_post_item_data,type);
			}
			
			// The number of parsed options picks how many of the four option frames are visible;
			// each branch also sets the text, result text, bar, percentage and click listener of
			// every option it shows.
			if (0==postData.votePostOptions.size()) {
				vHolder.vote_option1_all_layout.setVisibility(View.GONE);
				vHolder.vote_option2_all_layout.setVisibility(View.GONE);
				vHolder.vote_option3_all_layout.setVisibility(View.GONE);
				vHolder.vote_option4_all_layout.setVisibility(View.GONE);
			}else if(1==postData.votePostOptions.size()){
				vHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option2_all_layout.setVisibility(View.GONE);
				vHolder.vote_option3_all_layout.setVisibility(View.GONE);
				vHolder.vote_option4_all_layout.setVisibility(View.GONE);
				
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				vHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				vHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				// With one option the share is all or nothing: any non-zero count shows 100%, zero
				// shows 0%.
				if (postData.votePostOptions.get(0).vote_post_item_votecount!=0) {
					vHolder.vote_option1_result_bar.setProgress(100);
					vHolder.vote_option1_progress_txt.setText("100%");
				}else {
					vHolder.vote_option1_result_bar.setProgress(0);
					vHolder.vote_option1_progress_txt.setText("0%");
				}
				
				vHolder.vote_option1_txt.setTag(votePostOption1);
				vHolder.vote_option1_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
			}else if(2==postData.votePostOptions.size()){
				vHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option3_all_layout.setVisibility(View.GONE);
				vHolder.vote_option4_all_layout.setVisibility(View.GONE);

				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);

				vHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				vHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);

				vHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				vHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);

				// Percentages are each option's share of the summed counts, truncated by the int
				// cast; votes of 1 and 2 give 33% and 66%, which sum to 99. When every count is 0,
				// 0f/0 is NaN and the int cast gives 0, so both bars show 0%.
				int allCount=votePostOption1.vote_post_item_votecount
						+votePostOption2.vote_post_item_votecount;
				int percent1=(int) (((float)votePostOption1.vote_post_item_votecount/allCount)*100);
				int percent2=(int) (((float)votePostOption2.vote_post_item_votecount/allCount)*100);
				vHolder.vote_option1_result_bar.setProgress(percent1);
				vHolder.vote_option1_progress_txt.setText(percent1+"%");
				
				vHolder.vote_option2_result_bar.setProgress(percent2);
				vHolder.vote_option2_progress_txt.setText(percent2+"%");
				
				// Each option's text carries its VotePostOption as the tag, and the listener
				// passes that tag together with the captured post to votePost.
				vHolder.vote_option1_txt.setTag(votePostOption1);
				vHolder.vote_option1_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option2_txt.setTag(votePostOption2);
				vHolder.vote_option2_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
			}else if(3==postData.votePostOptions.size()){
				vHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option4_all_layout.setVisibility(View.GONE);

				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);

				vHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				vHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);

				vHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				vHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);

				vHolder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				vHolder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);

				// The three-option branch repeats the same share rule; counts 2, 1, 1 give 50%,
				// 25%, 25%.
				int allCount=votePostOption1.vote_post_item_votecount
						+votePostOption2.vote_post_item_votecount
						+votePostOption3.vote_post_item_votecount;
				int percent1=(int) (((float)votePostOption1.vote_post_item_votecount/allCount)*100);
				int percent2=(int) (((float)votePostOption2.vote_post_item_votecount/allCount)*100);
				int percent3=(int) (((float)votePostOption3.vote_post_item_votecount/allCount)*100);
				
				vHolder.vote_option1_result_bar.setProgress(percent1);
				vHolder.vote_option1_progress_txt.setText(percent1+"%");
				
				vHolder.vote_option2_result_bar.setProgress(percent2);
				vHolder.vote_option2_progress_txt.setText(percent2+"%");
				
				vHolder.vote_option3_result_bar.setProgress(percent3);
				vHolder.vote_option3_progress_txt.setText(percent3+"%");
				
				vHolder.vote_option1_txt.setTag(votePostOption1);
				vHolder.vote_option1_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option2_txt.setTag(votePostOption2);
				vHolder.vote_option2_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option3_txt.setTag(votePostOption3);
				vHolder.vote_option3_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
			}else if(4==postData.votePostOptions.size()){
				vHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				vHolder.vote_option4_all_layout.setVisibility(View.VISIBLE);

				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);
				VotePostOption votePostOption4 = postData.votePostOptions.get(3);

				vHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				vHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);

				vHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				vHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);

				vHolder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				vHolder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);

				vHolder.vote_option4_txt.setText(votePostOption4.vote_post_item_content);
				vHolder.vote_option4_result_txt.setText(votePostOption4.vote_post_item_content);
				
				// The four-option branch repeats it too; counts 1, 1, 1, 0 give 33%, 33%, 33% and
				// 0% after truncation.
				int allCount=votePostOption1.vote_post_item_votecount
						+votePostOption2.vote_post_item_votecount
						+votePostOption3.vote_post_item_votecount
						+votePostOption4.vote_post_item_votecount;
				int percent1=(int) (((float)votePostOption1.vote_post_item_votecount/allCount)*100);
				int percent2=(int) (((float)votePostOption2.vote_post_item_votecount/allCount)*100);
				int percent3=(int) (((float)votePostOption3.vote_post_item_votecount/allCount)*100);
				int percent4=(int) (((float)votePostOption4.vote_post_item_votecount/allCount)*100);
				
				vHolder.vote_option1_result_bar.setProgress(percent1);
				vHolder.vote_option1_progress_txt.setText(percent1+"%");
				
				vHolder.vote_option2_result_bar.setProgress(percent2);
				vHolder.vote_option2_progress_txt.setText(percent2+"%");
				
				vHolder.vote_option3_result_bar.setProgress(percent3);
				vHolder.vote_option3_progress_txt.setText(percent3+"%");
				
				vHolder.vote_option4_result_bar.setProgress(percent4);
				vHolder.vote_option4_progress_txt.setText(percent4+"%");
				
				vHolder.vote_option1_txt.setTag(votePostOption1);
				vHolder.vote_option1_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option2_txt.setTag(votePostOption2);
				vHolder.vote_option2_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option3_txt.setTag(votePostOption3);
				vHolder.vote_option3_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
				
				vHolder.vote_option4_txt.setTag(votePostOption4);
				vHolder.vote_option4_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VotePostOption votePostOption =(VotePostOption) v.getTag();
						votePost(postData, votePostOption,v);
					}
				});
			}
		} catch (Exception e) {
			// Any failure while parsing or binding options, such as malformed JSON or a null
			// parsed list, hides the whole vote block rather than failing the row.
			vHolder.vote_option1_all_layout.setVisibility(View.GONE);
			vHolder.vote_option2_all_layout.setVisibility(View.GONE);
			vHolder.vote_option3_all_layout.setVisibility(View.GONE);
			vHolder.vote_option4_all_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Sends one vote for the chosen option; on a true result it marks the post voted and raises
	 * that option's count by one locally, so the rebind shows results without refetching.
	 */
	private void votePost(final PostData postData,final VotePostOption votePostOption,final View v) {
		// An already voted post returns without any request.
		if (postData.vote_post_isvoted) {//投过票了就不能再投
			
		}else {
			// The tapped option is disabled while the request runs so repeat taps can't send
			// duplicate votes; each outcome path below enables it again.
			v.setEnabled(false);
			//链接进去投票
			Map<String, Object>map=new HashMap<String, Object>();
			// The request body is a JSON object with op "voteoneoption", the user id, the post id
			// and the option's letter.
			map.put("op", "voteoneoption");
			map.put("user_id", user_id);
			map.put("vote_post_id", postData.post_id);
			map.put("vote_post_item_letter", votePostOption.vote_post_item_letter);
			
			Log.e("water", "json = "+ new Gson().toJson(map));
			try {
				// StringEntity encodes the JSON body as UTF-8; its constructor can throw
				// UnsupportedEncodingException, handled below.
				mFinalHttp.post("http://www.campus-app.example/Home/OpenWrite",
						new StringEntity(
								new Gson().toJson(map),
								"UTF-8"), null, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The reply text is parsed into PublicDataResponData, and only its result
						// flag decides success.
						v.setEnabled(true);
						String result = t.toString();
						Log.e("water", "result = "+result);
						PublicDataResponData publicDataResponData = new Gson().fromJson(result,
								PublicDataResponData.class);
						// A true result flips vote_post_isvoted, so this post's rows switch to
						// result bars and later taps stop at the check at the top.
						if (publicDataResponData.result) {
							postData.vote_post_isvoted=true;
							// The clicked option is the same object taken from this post's list,
							// so the loop finds it and raises only that count, then stops.
							for (int i = 0; i < postData.votePostOptions.size(); i++) {
								VotePostOption vOption = postData.votePostOptions.get(i);
								if (vOption.equals(votePostOption)) {
									vOption.vote_post_item_votecount=vOption.vote_post_item_votecount+1;
									break;
								}
							}
							// Rebinding reads the changed counts; the cached votePostOptions is
							// not re-parsed, so the increment stays.
							notifyDataSetChanged();
						}else {
							Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure re-enables the option and shows the vote-failed toast;
						// no local state changes, so the user can retry.
						v.setEnabled(true);
						Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} catch (UnsupportedEncodingException e1) {
				// If the body can't be encoded no request is sent, and the option is re-enabled
				// with the same toast.
				v.setEnabled(true);
				Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
				e1.printStackTrace();
			}
		}
	} 
	/**
	 * Sends a praise for the post, then updates the local count and, on a true result, sends a
	 * chat command message to the publisher's account.
	 */
	private void praisePost(final PostData postData,final View v) {
		// The count view is disabled during the request; once the post is marked praised the
		// rebind keeps it disabled.
		v.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "praisepost");
		map.put("user_id", user_id);
		map.put("post_id", postData.post_id);

		Log.e("water", "json = "+ new Gson().toJson(map));
		try {
			mFinalHttp.post("http://www.campus-app.example/Home/OpenWrite",
					new StringEntity(
							new Gson().toJson(map),
							"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					v.setEnabled(true);
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result,
							PublicDataResponData.class);
					//无论是否有结果都更新点赞的数字显示
					postData.post_praise_able=true;
					// The praise flag and count change whatever the result flag says, so one reply
					// of any kind raises the shown count by one; 5 becomes 6.
					postData.post_praise_count=postData.post_praise_count+1;
					// Passing the same list back only triggers notifyDataSetChanged, which rebinds
					// rows with the new count and disabled state.
					changeData(dataLinkedList);
					// Only a true result sends the command message.
					if (publicDataResponData.result) {
						// The CMD message has action MainTabActivity.ACTION_NOTIFY_PRAISE and is
						// addressed to the publisher's account. It carries the post id, text and
						// cover plus the sender's cached name, avatar, id and account as
						// attributes.
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);

						String action=MainTabActivity.ACTION_NOTIFY_PRAISE;//action可以自定义
						CmdMessageBody cmdBody = new CmdMessageBody(action);
						//接收者
						String toUsername = postData.post_publisher_account;
						cmdMsg.setReceipt(toUsername);//发给谁
						cmdMsg.setAttribute("post_id", postData.post_id);
						cmdMsg.setAttribute("post_name", postData.post_content);
						cmdMsg.setAttribute("post_cover", postData.post_cover_url_cropped);
						cmdMsg.setAttribute("user_name", user_name);
						cmdMsg.setAttribute("user_head_icon", user_head_icon);
						cmdMsg.setAttribute("user_id", user_id);
						cmdMsg.setAttribute("user_account", user_account);
						cmdMsg.setAttribute("to_user",postData.post_publisher_account);
						cmdMsg.addBody(cmdBody);

						// The send callbacks are all empty, so whether the chat command is
						// delivered doesn't change anything here.
						EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, String message) {
							}
						});
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On a network failure the view is only re-enabled; no toast is shown and the
					// count stays as it was.
					v.setEnabled(true);
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e1) {
			v.setEnabled(true);
			e1.printStackTrace();
		}
	} 

	/**
	 * Swaps in a new backing list and rebinds; the caller must pass a non-null list because
	 * getCount reads it directly.
	 */
	public void changeData(ArrayList<PostData> datas) {
		this.dataLinkedList = datas;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's child views: the publisher header, the content and count views, then four
	 * matching groups of seven views, one group per vote option.
	 */
	static class ViewHolder {
		TextView content_source;
		RoundedImageView user_head_icon_img;
		TextView user_name;
		TextView user_level;
		TextView user_come_city;
		ImageView content_item_img;
		
		TextView content;
		TextView send_time;

		TextView content_comment_count;
		TextView content_praise_count;
		
		FrameLayout vote_option1_all_layout;
		LinearLayout vote_option1_layout;
		TextView vote_option1_txt;
		RelativeLayout vote_option1_result_layout;
		ProgressBar vote_option1_result_bar;
		TextView vote_option1_result_txt;
		TextView vote_option1_progress_txt;
		
		FrameLayout vote_option2_all_layout;
		LinearLayout vote_option2_layout;
		TextView vote_option2_txt;
		RelativeLayout vote_option2_result_layout;
		ProgressBar vote_option2_result_bar;
		TextView vote_option2_result_txt;
		TextView vote_option2_progress_txt;
		
		
		FrameLayout vote_option3_all_layout;
		LinearLayout vote_option3_layout;
		TextView vote_option3_txt;
		RelativeLayout vote_option3_result_layout;
		ProgressBar vote_option3_result_bar;
		TextView vote_option3_result_txt;
		TextView vote_option3_progress_txt;
		
		
		FrameLayout vote_option4_all_layout;
		LinearLayout vote_option4_layout;
		TextView vote_option4_txt;
		RelativeLayout vote_option4_result_layout;
		ProgressBar vote_option4_result_bar;
		TextView vote_option4_result_txt;
		TextView vote_option4_progress_txt;
	}
}
