/*
 * Binds a list of PostData posts to the rows of a feed list. getView inflates or recycles a row,
 * caches its views in a ViewHolder, then fills in the publisher details, text, cover image, send
 * time, counts and up to four vote options. Taps on the community name and the avatar open detail
 * screens, using the post stored in the tapped view's tag. A tap on the praise count calls
 * praisePost, which posts to the server through the shared FinalHttp. On success it updates the
 * post in place, redraws through changeData and sends a CMD chat message to the publisher.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.activity.CommunityDetailActivity;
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
 * 帖子适配器
 */
public class HomeFriendsAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The posts backing the rows, indexed by list position; changeData replaces this reference,
	 * and praisePost mutates its elements in place.
	 */
	private ArrayList<PostData> dataLinkedList;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions coverOptions;
	/**
	 * Gender icons shown at the left of the city text; both are loaded and given bounds once here
	 * and reused for every row.
	 */
	private Drawable man_drawable;
	private Drawable woman_drawable;
	
	/**
	 * Identity of the current user, read once from SharedPreferences; each falls back to an empty
	 * string when the key is missing. These values go into the praise request and the praise
	 * notification message.
	 */
	private String user_id;
	private String user_name;
	private String user_account;
	private String user_head_icon;
	/**
	 * Shared HTTP client passed in by the caller; praisePost uses it for the praise request.
	 */
	private FinalHttp mFinalHttp;
	
	public HomeFriendsAdapter(Context mContext,
			ArrayList<PostData> mHomeAllDatas, SharedPreferences sp, FinalHttp mFinalHttp) {
		this.mContext = mContext;
		this.dataLinkedList = mHomeAllDatas;
		
		// setCompoundDrawables draws a drawable only within its bounds, so each icon's bounds are
		// set here to its minimum size; without this the icon would draw at zero size.
		this.man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
		this.man_drawable.setBounds(0, 0,
				man_drawable.getMinimumWidth(), man_drawable.getMinimumHeight());
		
		this.woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
		this.woman_drawable.setBounds(0, 0,
				woman_drawable.getMinimumWidth(), woman_drawable.getMinimumHeight());
		
		this.mFinalHttp = mFinalHttp;
		this.user_id = sp.getString("user_id", "");
		this.user_name = sp.getString("user_name", "");
		this.user_account = sp.getString("user_account", "");
		this.user_head_icon = sp.getString("user_head_icon", "");

		// Avatar loading falls back to the default avatar while loading, for an empty URI and on
		// failure. RGB_565 uses two bytes per pixel instead of four, and images are cached in
		// memory and on disk.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Same loading policy as the avatar options, but with the person cover placeholder for
		// post cover images.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// One row per post; the list must not be null when the list view asks for the count.
		return dataLinkedList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their post straight from dataLinkedList by position, so this always returns
		// null and the adapter does not hand out posts through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every call rebinds every field of the row, because a recycled convertView still shows the
	 * previous post's values and visibilities.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; the holder stored as the tag lets
		// recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_all_item, null);
			holder = new ViewHolder();
			holder.content_source = (TextView) convertView
					.findViewById(R.id.content_source);
			holder.user_head_icon_img = (RoundedImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_level = (TextView) convertView
					.findViewById(R.id.user_level);
			holder.user_come_city = (TextView) convertView
					.findViewById(R.id.user_come_city);
			holder.content_item_img = (ImageView) convertView
					.findViewById(R.id.content_item_img);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);
			holder.content_comment_count = (TextView) convertView
					.findViewById(R.id.content_comment_count);
			holder.content_praise_count = (TextView) convertView
					.findViewById(R.id.content_praise_count);
			
			holder.vote_option1_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option1_all_layout);
			holder.vote_option1_layout = (LinearLayout) convertView.findViewById(R.id.vote_option1_layout);
			holder.vote_option1_txt = (TextView) convertView.findViewById(R.id.vote_option1_txt);
			holder.vote_option1_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option1_result_layout);
			holder.vote_option1_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option1_result_bar);
			holder.vote_option1_result_txt = (TextView) convertView.findViewById(R.id.vote_option1_result_txt);
			holder.vote_option1_progress_txt = (TextView) convertView.findViewById(R.id.vote_option1_progress_txt);
			
			holder.vote_option2_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option2_all_layout);
			holder.vote_option2_layout = (LinearLayout) convertView.findViewById(R.id.vote_option2_layout);
			holder.vote_option2_txt = (TextView) convertView.findViewById(R.id.vote_option2_txt);
			holder.vote_option2_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option2_result_layout);
			holder.vote_option2_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option2_result_bar);
			holder.vote_option2_result_txt = (TextView) convertView.findViewById(R.id.vote_option2_result_txt);
			holder.vote_option2_progress_txt = (TextView) convertView.findViewById(R.id.vote_option2_progress_txt);
			
			holder.vote_option3_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option3_all_layout);
			holder.vote_option3_layout = (LinearLayout) convertView.findViewById(R.id.vote_option3_layout);
			holder.vote_option3_txt = (TextView) convertView.findViewById(R.id.vote_option3_txt);
			holder.vote_option3_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option3_result_layout);
			holder.vote_option3_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option3_result_bar);
			holder.vote_option3_result_txt = (TextView) convertView.findViewById(R.id.vote_option3_result_txt);
			holder.vote_option3_progress_txt = (TextView) convertView.findViewById(R.id.vote_option3_progress_txt);
			
			holder.vote_option4_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option4_all_layout);
			holder.vote_option4_layout = (LinearLayout) convertView.findViewById(R.id.vote_option4_layout);
			holder.vote_option4_txt = (TextView) convertView.findViewById(R.id.vote_option4_txt);
			holder.vote_option4_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option4_result_layout);
			holder.vote_option4_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option4_result_bar);
			holder.vote_option4_result_txt = (TextView) convertView.findViewById(R.id.vote_option4_result_txt);
			holder.vote_option4_progress_txt = (TextView) convertView.findViewById(R.id.vote_option4_progress_txt);
			
			holder.title_line = convertView.findViewById(R.id.title_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title_line.setVisibility(View.GONE);// 顶部线不显示
		// Sex null or exactly "male" selects the man icon; any other value, such as "female" or an
		// empty string, selects the woman icon.
		final PostData postData = dataLinkedList.get(position);
		if (postData.post_publisher_sex == null
				|| postData.post_publisher_sex.equals("male")) {
			holder.user_come_city.setCompoundDrawables(
					this.man_drawable, null, null, null);
		}else{
			holder.user_come_city.setCompoundDrawables(
					this.woman_drawable, null, null, null);
		}
		
		holder.content_source.setText(postData.post_comefrom_communtity_name);
		// The click handler reads the post back from the view's tag set on this bind, so a
		// recycled row opens the community of the post it now shows. It passes
		// post_comefrom_communtity_id as "communityid".
		holder.content_source.setTag(postData);
		holder.content_source.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostData postData = (PostData)v.getTag();
				if (postData != null) {
					Intent intent = new Intent();  
					intent.putExtra("communityid", postData.post_comefrom_communtity_id);
					intent.setClass(mContext, CommunityDetailActivity.class);  
					mContext.startActivity(intent);
				}
			}
		});
		
		holder.user_name.setText(postData.post_publisher_name);
		// As with the community name, the avatar's tag carries the current post, and the handler
		// sends its publisher id and account to OtherInfoActivity.
		holder.user_head_icon_img.setTag(postData);
		holder.user_head_icon_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostData postData = (PostData)v.getTag();
				Intent intent = new Intent();  
				intent.setClass(mContext, OtherInfoActivity.class);  
				intent.putExtra("user_id", postData.post_publisher_id);
				intent.putExtra("user_account", postData.post_publisher_account);
				mContext.startActivity(intent);  
			}
		});
		// The owner label is shown only for a post whose publisher is flagged as owner; otherwise
		// it is hidden so that a recycled row does not keep it.
		if (postData.post_publisher_is_owner) {
			holder.user_level.setVisibility(View.VISIBLE);
			holder.user_level.setText(mContext
					.getString(R.string.communityer));
		} else {
			holder.user_level.setVisibility(View.GONE);
		}
		
		holder.user_come_city.setText(postData.post_publisher_fight_city);
		// Null or empty content hides the text view. Content containing "face/png" is passed
		// through Common.handler before display, and other content is shown as plain text.
		if (TextUtils.isEmpty(postData.post_content)) {
			holder.content.setVisibility(View.GONE);
		} else {
			if (postData.post_content.contains("face/png")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(Common.handler(mContext, postData.post_content));
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(postData.post_content);
			}
		}

		// 异步加载头像
		ImageLoader.getInstance().displayImage(
				"http://www.server.example" + postData.post_publisher_head_icon_url,
				holder.user_head_icon_img, headOptions);

		// The relative avatar and cover paths are appended to a fixed server base. A post with no
		// cropped cover hides the image view instead of loading a placeholder.
		if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
			holder.content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance()
					.displayImage(
							"http://www.server.example"
									+ postData.post_cover_url_cropped,
							holder.content_item_img, coverOptions);
		} else {
			holder.content_item_img.setVisibility(View.GONE);
		}

		// The send time must match "yyyy-MM-dd HH:mm:ss" to be converted to milliseconds and
		// formatted by Common.getBYHTime.
		try {
			long time = Common.stringToLong(postData.post_send_time,
					"yyyy-MM-dd HH:mm:ss");
			holder.send_time.setText(Common.getBYHTime(mContext, time));
		} catch (ParseException e) {
			e.printStackTrace();
			// When parsing fails, the raw time string is shown unchanged.
			holder.send_time.setText(postData.post_send_time);
		}
		// Counts are concatenated with "" to get a String; passing a bare int to setText would be
		// taken as a string resource id.
		holder.content_comment_count.setText(postData.post_comment_count + "");
		holder.content_praise_count.setText(postData.post_praise_count + "");
		
		// post_praise_able true is treated as already praised: the count shows as selected and is
		// disabled, so it ignores taps. Otherwise it is enabled and given a listener that calls
		// praisePost.
		if (postData.post_praise_able) {
			holder.content_praise_count.setSelected(true);
			holder.content_praise_count.setEnabled(false);
		} else {
			holder.content_praise_count.setEnabled(true);
			holder.content_praise_count.setSelected(false);
			
			// The tag lets the listener pick up the post this row shows at tap time, not the one
			// it showed when the listener was attached.
			holder.content_praise_count.setTag(postData);
			holder.content_praise_count.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PostData postData = (PostData)v.getTag();
					praisePost(postData, v);
				}
			});
		}
		
		// For each of the four slots, either the result layout or the option layout is shown,
		// never both: results once the post is marked voted, choices before that.
		if (postData.vote_post_isvoted) {
			//投票结果
			holder.vote_option1_layout.setVisibility(View.GONE);
			holder.vote_option1_result_layout.setVisibility(View.VISIBLE);
			
			holder.vote_option2_layout.setVisibility(View.GONE);
			holder.vote_option2_result_layout.setVisibility(View.VISIBLE);
			
			holder.vote_option3_layout.setVisibility(View.GONE);
			holder.vote_option3_result_layout.setVisibility(View.VISIBLE);
			
			holder.vote_option4_layout.setVisibility(View.GONE);
			holder.vote_option4_result_layout.setVisibility(View.VISIBLE);
		}else {
			//投票选项
			holder.vote_option1_layout.setVisibility(View.VISIBLE);
			holder.vote_option1_result_layout.setVisibility(View.GONE);
			
			holder.vote_option2_layout.setVisibility(View.VISIBLE);
			holder.vote_option2_result_layout.setVisibility(View.GONE);
			
			holder.vote_option3_layout.setVisibility(View.VISIBLE);
			holder.vote_option3_result_layout.setVisibility(View.GONE);
			
			holder.vote_option4_layout.setVisibility(View.VISIBLE);
			holder.vote_option4_result_layout.setVisibility(View.GONE);
		}
		
		try {
			// Options are parsed from the vote_post_item_data JSON only when not yet cached, and
			// the list is stored back on the post so later binds of the same post skip parsing.
			if (postData.votePostOptions == null || postData.votePostOptions.size() == 0) {
				 Type listType = new TypeToken<ArrayList<VotePostOption>>(){}.getType();  
				 Gson gson = new Gson();  
				 postData.votePostOptions = gson.fromJson(postData.vote_post_item_data, listType); 
			}
			
			// Any exception while parsing or reading the options, including a null result, lands
			// in the catch below, which hides all four option blocks.
			if (postData.votePostOptions.size() == 0) {
				//全隐藏
				holder.vote_option1_all_layout.setVisibility(View.GONE);
				
				holder.vote_option2_all_layout.setVisibility(View.GONE);
				
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				
				holder.vote_option4_all_layout.setVisibility(View.GONE);
			} else if (postData.votePostOptions.size() == 1) {
				//只显示一个选项
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option2_all_layout.setVisibility(View.GONE);
				
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				
				holder.vote_option4_all_layout.setVisibility(View.GONE);
				
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				holder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				
				// With a single option the share is all or nothing: 100% if it has any votes,
				// otherwise 0%.
				if (postData.votePostOptions.get(0).vote_post_item_votecount != 0) {
					holder.vote_option1_result_bar.setProgress(100);
					holder.vote_option1_progress_txt.setText("100%");
				} else {
					holder.vote_option1_result_bar.setProgress(0);
					holder.vote_option1_progress_txt.setText("0%");
				}
				
			} else if (postData.votePostOptions.size() == 2) {
				//显示两个投票选项
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				
				holder.vote_option4_all_layout.setVisibility(View.GONE);
				
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				
				holder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				
				holder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);
				
				// Each percentage is the option's count over the total, with the fraction
				// truncated by the int cast. For example, counts 1 and 2 give 33% and 66%, which
				// sums to 99.
				int totalVoteCount = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount;
				// Float division keeps the fraction before scaling. When the total is 0, 0/0f is
				// NaN, and casting NaN to int gives 0, so the bars show 0%.
				int option1 = (int) (votePostOption1.vote_post_item_votecount / (float) totalVoteCount * 100); 
				int option2 = (int) (votePostOption2.vote_post_item_votecount / (float) totalVoteCount * 100);
				
				holder.vote_option1_result_bar.setProgress(option1);
				holder.vote_option1_progress_txt.setText(option1 + "%");
				
				holder.vote_option2_result_bar.setProgress(option2);
				holder.vote_option2_progress_txt.setText(option2 + "%");
			} else if (postData.votePostOptions.size() == 3) {
				//显示三个投票选项
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option4_all_layout.setVisibility(View.GONE);
				
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);
				
				holder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				
				holder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);
				
				holder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				holder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);
				
				// Same truncated share as the two-option case over three counts. For example,
				// counts 1, 1 and 1 give 33% each.
				int totalVoteCount = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount + votePostOption3.vote_post_item_votecount;
				int option1 = (int) (votePostOption1.vote_post_item_votecount / (float) totalVoteCount * 100); 
				int option2 = (int) (votePostOption2.vote_post_item_votecount / (float) totalVoteCount * 100);
				int option3 = (int) (votePostOption3.vote_post_item_votecount / (float) totalVoteCount * 100);
				
				holder.vote_option1_result_bar.setProgress(option1);
				holder.vote_option1_progress_txt.setText(option1 + "%");
				
				holder.vote_option2_result_bar.setProgress(option2);
				holder.vote_option2_progress_txt.setText(option2 + "%");
				
				holder.vote_option3_result_bar.setProgress(option3);
				holder.vote_option3_progress_txt.setText(option3 + "%");
			} else if (postData.votePostOptions.size() == 4) {
				//显示四个投票选项
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				
				holder.vote_option4_all_layout.setVisibility(View.VISIBLE);
				
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);
				VotePostOption votePostOption4 = postData.votePostOptions.get(3);
				
				holder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				
				holder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);
				
				holder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				holder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);
				
				holder.vote_option4_txt.setText(votePostOption4.vote_post_item_content);
				holder.vote_option4_result_txt.setText(votePostOption4.vote_post_item_content);

				// Four counts are summed the same way. For example, counts 1, 1, 1 and 2 give 20%,
				// 20%, 20% and 40%.
				int totalVoteCount = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount + votePostOption3.vote_post_item_votecount + votePostOption4.vote_post_item_votecount;
				int option1 = (int) (votePostOption1.vote_post_item_votecount / (float) totalVoteCount * 100); 
				int option2 = (int) (votePostOption2.vote_post_item_votecount / (float) totalVoteCount * 100);
				int option3 = (int) (votePostOption3.vote_post_item_votecount / (float) totalVoteCount * 100);
				int option4 = (int) (votePostOption4.vote_post_item_votecount / (float) totalVoteCount * 100);
				
				
				holder.vote_option1_result_bar.setProgress(option1);
				holder.vote_option1_progress_txt.setText(option1 + "%");
				
				holder.vote_option2_result_bar.setProgress(option2);
				holder.vote_option2_progress_txt.setText(option2 + "%");
				
				holder.vote_option3_result_bar.setProgress(option3);
				holder.vote_option3_progress_txt.setText(option3 + "%");
				
				holder.vote_option4_result_bar.setProgress(option4);
				holder.vote_option4_progress_txt.setText(option4 + "%");
			}
			
		} catch (Exception e) {
			//投票帖的内容出错
			holder.vote_option1_all_layout.setVisibility(View.GONE);
			holder.vote_option2_all_layout.setVisibility(View.GONE);
			holder.vote_option3_all_layout.setVisibility(View.GONE);
			holder.vote_option4_all_layout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 点赞
	 * @param postData
	 */
	private void praisePost(final PostData postData, final View v) {
		// The praise view is disabled until the request ends, so repeated taps cannot send
		// duplicate requests. Each exit path (success, failure, encoding error) re-enables it.
		v.setEnabled(false);
		
			// The request body is a JSON object with op "praisepost", the current user's id and
			// the post id, sent as a UTF-8 string entity to the server's write endpoint.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("op", "praisepost");
			map.put("user_id", user_id);
			map.put("post_id", postData.post_id);

			Gson gson = new Gson();
			String json = gson.toJson(map);
			Log.e("water", "json = " + json);

			try {
				mFinalHttp.post("http://www.server.example/Home/OpenWrite",
						new StringEntity(json, "UTF-8"), null, new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// The view is re-enabled before the result is checked. On success
								// the redraw through changeData then marks it selected and
								// disabled, because post_praise_able becomes true.
								v.setEnabled(true);
								Gson gson = new Gson();
								String result = t.toString();
								Log.e("water", "result = " + result);

								PublicDataResponData publicDataResponData = gson
										.fromJson(result,
												PublicDataResponData.class);
								
								// Only when the server reports success is the praise shown (the
								// praised state and the incremented count, redrawn by changeData)
								// and the publisher notified: a CMD message carrying the praiser's
								// identity and a summary of the post is sent to the publisher's
								// account. Send errors are ignored by the empty callback.
								if (publicDataResponData != null && publicDataResponData.result) {
									postData.post_praise_able = true;
									postData.post_praise_count = postData.post_praise_count + 1;
									changeData(dataLinkedList);
				                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
				                    String action = MainTabActivity.ACTION_NOTIFY_PRAISE;
				                    CmdMessageBody cmdBody = new CmdMessageBody(action);
				                    String toUsername = postData.post_publisher_account;
				                    cmdMsg.setReceipt(toUsername);
				                    
				                    cmdMsg.setAttribute("post_id", postData.post_id);
				                    cmdMsg.setAttribute("post_name", postData.post_content);
				                    cmdMsg.setAttribute("post_cover", postData.post_cover_url_cropped);
				                    cmdMsg.setAttribute("user_name", user_name);
				                    cmdMsg.setAttribute("user_head_icon", user_head_icon);
				                    cmdMsg.setAttribute("user_id", user_id);
				                    cmdMsg.setAttribute("user_account", user_account);
				                    cmdMsg.setAttribute("to_user", postData.post_publisher_account);
				                    
				                    cmdMsg.addBody(cmdBody);
				                    EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
				                        public void onSuccess() {
				                        }
				                        public void onProgress(int progress, String status) {
				                        }
				                        public void onError(int code, String error) {
				                        }
				                    });
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// On failure the post is left unchanged, so the count stays
								// tappable for another try.
								v.setEnabled(true);
								super.onFailure(t, errorNo, strMsg);
							}

						});
			} catch (UnsupportedEncodingException e1) {
				// The StringEntity constructor can throw this for an unknown charset name. The
				// request is then never sent, so the view is re-enabled here.
				v.setEnabled(true);
				e1.printStackTrace();
			}
	}

	/**
	 * Replaces the backing list and asks the list view to rebind its visible rows. praisePost
	 * passes the same list it just changed to force that redraw.
	 */
	public void changeData(ArrayList<PostData> dataLinkedList) {
		this.dataLinkedList = dataLinkedList;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the views of one inflated row, found once and kept in the row's tag. Each vote option
	 * n has an outer block, a layout for choosing, and a result layout with its bar, label and
	 * percentage text.
	 */
	static class ViewHolder {
		RoundedImageView user_head_icon_img;
		ImageView content_item_img;
		View title_line;
		TextView content_source;
		TextView user_name;
		TextView user_level;
		TextView user_come_city;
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
