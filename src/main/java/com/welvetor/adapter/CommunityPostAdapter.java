/*
 * Binds a list of community posts to rows that show the publisher, the post content, an optional
 * cover image, the send time, comment and praise counts, and up to four vote options. getView
 * fills a recycled row from one post and wires three taps: the community name, the avatar, and the
 * praise count. Tapping the praise count calls praisePost, which posts to the server. On success
 * praisePost marks the post praised, calls changeData to redraw the list, and sends a command
 * message to the publisher. The current user's id, name, account and avatar are read from
 * preferences once, in the constructor, and reused by each praise request.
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
 * List adapter whose rows come from home_all_item; each row's views are cached in a ViewHolder,
 * and vote rows are filled from options parsed from each post's JSON.
 */
public class CommunityPostAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load resources and start the activities opened from a row.
	 */
	Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up at the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<PostData> dataLinkedList;// 数据
	private DisplayImageOptions headOptions;// 头像显示
	private DisplayImageOptions coverOptions;// 贴子内图像显示

	/**
	 * Gender icons drawn to the left of the city text; their bounds are set once in the
	 * constructor.
	 */
	private Drawable man_drawable;
	private Drawable woman_drawable;

	/**
	 * Supplied by the caller and used only by praisePost for the praise request.
	 */
	private FinalHttp mFinalHttp;

	/**
	 * Current user's fields from the "adminInfo" preferences, each defaulting to an empty string;
	 * praisePost sends them in the request and the notification.
	 */
	private SharedPreferences sp;
	private String user_id;
	private String user_account;
	private String user_head_icon;
	private String user_name;

	/**
	 * Inflation only happens later in getView; the constructor just loads icons, reads the user
	 * fields and builds the image options.
	 */
	public CommunityPostAdapter(Context mContext,
			ArrayList<PostData> mListItems, FinalHttp finalHttp) {
		super();
		this.mContext = mContext;
		this.dataLinkedList = mListItems;

		this.mFinalHttp = finalHttp;

		// setCompoundDrawables draws a drawable within its own bounds, which start at zero, so
		// each icon is given its minimum size here or it would not appear.
		man_drawable = mContext.getResources().getDrawable(
				R.drawable.man_small);
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),
				man_drawable.getMinimumHeight());
		woman_drawable = mContext.getResources().getDrawable(
				R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),
				woman_drawable.getMinimumHeight());

		// Read once here, so a later change to these preferences does not reach an adapter that
		// already exists.
		sp = mContext.getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		user_name = sp.getString("user_name", "");
		user_account = sp.getString("user_account", "");
		user_head_icon = sp.getString("user_head_icon", "");

		// Avatar options: the default avatar shows while loading, for an empty URI and on failure;
		// images are cached in memory and on disk, honour EXIF orientation, and decode as RGB_565
		// (no alpha, half the memory of ARGB_8888).
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Cover options match the avatar options except for the placeholder shown while loading,
		// for an empty URI and on failure.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Reads the current list each time, so the count follows changeData.
	 */
	@Override
	public int getCount() {
		return dataLinkedList.size();
	}

	@Override
	public PostData getItem(int position) {
		return dataLinkedList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable when posts are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every view a recycled row could have changed for an earlier post, so each branch
	 * below sets both the visible and the hidden state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is inflated and its views are looked up once into a ViewHolder kept as the
		// row's tag; a recycled row takes its holder back from the tag.
		if (convertView == null) {

			// Inflated with no parent, so layout params from the root of the row layout are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_all_item, null);

			viewHolder = new ViewHolder();

			viewHolder.content_source = (TextView) convertView
					.findViewById(R.id.content_source);
			viewHolder.user_head_icon_img = (RoundedImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			viewHolder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);

			viewHolder.user_level = (TextView) convertView
					.findViewById(R.id.user_level);
			viewHolder.user_come_city = (TextView) convertView
					.findViewById(R.id.user_come_city);

			viewHolder.content_item_img = (ImageView) convertView
					.findViewById(R.id.content_item_img);

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);
			viewHolder.content_comment_count = (TextView) convertView
					.findViewById(R.id.content_comment_count);
			viewHolder.content_praise_count = (TextView) convertView
					.findViewById(R.id.content_praise_count);

			viewHolder.vote_option1_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option1_all_layout);
			viewHolder.vote_option1_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option1_layout);

			viewHolder.vote_option1_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_txt);

			viewHolder.vote_option1_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option1_result_layout);

			viewHolder.vote_option1_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option1_result_bar);
			viewHolder.vote_option1_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_result_txt);
			viewHolder.vote_option1_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_progress_txt);

			viewHolder.vote_option2_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option2_all_layout);
			viewHolder.vote_option2_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option2_layout);

			viewHolder.vote_option2_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_txt);

			viewHolder.vote_option2_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option2_result_layout);
			viewHolder.vote_option2_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option2_result_bar);
			viewHolder.vote_option2_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_result_txt);

			viewHolder.vote_option2_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_progress_txt);

			viewHolder.vote_option3_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option3_all_layout);
			viewHolder.vote_option3_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option3_layout);

			viewHolder.vote_option3_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_txt);

			viewHolder.vote_option3_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option3_result_layout);
			viewHolder.vote_option3_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option3_result_bar);
			viewHolder.vote_option3_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_result_txt);

			viewHolder.vote_option3_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_progress_txt);

			viewHolder.vote_option4_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option4_all_layout);
			viewHolder.vote_option4_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option4_layout);

			viewHolder.vote_option4_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_txt);

			viewHolder.vote_option4_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option4_result_layout);
			viewHolder.vote_option4_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option4_result_bar);
			viewHolder.vote_option4_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_result_txt);

			viewHolder.vote_option4_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_progress_txt);
			
			viewHolder.title_line = convertView.findViewById(R.id.title_line);

			convertView.setTag(viewHolder);

		} else {
			// Only rows built by this method reach here, so the tag is always a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on each bind, whatever the post.
		viewHolder.title_line.setVisibility(View.GONE);

		PostData postData = dataLinkedList.get(position);
		// A null sex or "male" gets the man icon; any other value, including an empty string, gets
		// the woman icon.
		if (postData.post_publisher_sex != null
				&& !postData.post_publisher_sex.equals("male")) {
			viewHolder.user_come_city.setCompoundDrawables(woman_drawable, null,
					null, null);
		} else {
			viewHolder.user_come_city.setCompoundDrawables(man_drawable, null,
					null, null);
		}

		viewHolder.content_source
				.setText(postData.post_comefrom_communtity_name);
		// The post is stored on the view and read back in the listener, so a tap acts on the post
		// bound last and not on one captured when the row was first built.
		viewHolder.content_source.setTag(postData);
		// Opens CommunityDetailActivity with the post's community id under "communityid"; a
		// missing tag does nothing.
		viewHolder.content_source.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostData postData = (PostData) v.getTag();
				if (postData != null) {
					Intent intent = new Intent();
					intent.putExtra("communityid",
							postData.post_comefrom_communtity_id);
					intent.setClass(mContext, CommunityDetailActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		viewHolder.user_name.setText(postData.post_publisher_name);

		viewHolder.user_head_icon_img.setTag(postData);
		// Opens OtherInfoActivity for the publisher, passing "user_id" and "user_account" taken
		// from the post in the tag.
		viewHolder.user_head_icon_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostData data = (PostData) v.getTag();

				Intent intent = new Intent();
				intent.setClass(mContext, OtherInfoActivity.class);
				intent.putExtra("user_id", data.post_publisher_id);
				intent.putExtra("user_account", data.post_publisher_account);

				mContext.startActivity(intent);
			}
		});

		// The owner label shows only for posts whose publisher is the community owner; otherwise
		// it is hidden so a recycled row does not keep it.
		if (postData.post_publisher_is_owner) {
			viewHolder.user_level.setVisibility(View.VISIBLE);
			viewHolder.user_level.setText(mContext
					.getString(R.string.communityer));
		} else {
			viewHolder.user_level.setVisibility(View.GONE);
		}

		viewHolder.user_come_city.setText(postData.post_publisher_fight_city);

		// Empty or null content hides the text view. Content containing "face/png" is set as the
		// result of Common.handler. Any other content is set as plain text. The avatar load that
		// follows always joins the fixed host prefix with the relative icon path.
		if (TextUtils.isEmpty(postData.post_content)) {
			viewHolder.content.setVisibility(View.GONE);
		} else if (postData.post_content.contains("face/png")) {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(Common.handler(mContext,
					postData.post_content));
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(postData.post_content);
		}

		// 头像
		ImageLoader.getInstance().displayImage("http://www.campus-community.example"
				+ postData.post_publisher_head_icon_url,
				viewHolder.user_head_icon_img, headOptions);
		
		// The cover loads only when a cropped cover path is present, joined to the same host
		// prefix; otherwise the image view is hidden.
		if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
			viewHolder.content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://www.campus-community.example"
					+ postData.post_cover_url_cropped,
					viewHolder.content_item_img, coverOptions);
		} else {
			viewHolder.content_item_img.setVisibility(View.GONE);
		}

		// The send time must match "yyyy-MM-dd HH:mm:ss"; it is turned into a long and then into
		// text by Common.getBYHTime, and if it fails to parse the raw string is shown instead.
		try {
			long time = Common.stringToLong(postData.post_send_time,
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.send_time.setText(Common.getBYHTime(mContext, time));
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.send_time.setText(postData.post_send_time);
		}

		// The counts are ints, turned into text by joining them with an empty string.
		viewHolder.content_comment_count.setText(postData.post_comment_count
				+ "");
		viewHolder.content_praise_count.setText(postData.post_praise_count + "");

		// A post with post_praise_able set shows the count as selected and disabled. Any other
		// post gets the count enabled and unselected, with the post as its tag and a listener that
		// calls praisePost.
		if (postData.post_praise_able) {
			viewHolder.content_praise_count.setSelected(true);
			viewHolder.content_praise_count.setEnabled(false);
		} else {
			viewHolder.content_praise_count.setEnabled(true);
			viewHolder.content_praise_count.setSelected(false);
			viewHolder.content_praise_count.setTag(postData);
			viewHolder.content_praise_count
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PostData data = (PostData) v.getTag();
							praisePost(data, v);
						}
					});
		}
		// A post the user has voted on shows the four result layouts (bar and percentage) instead
		// of the four choice layouts.
		if (postData.vote_post_isvoted) {
			viewHolder.vote_option1_layout.setVisibility(View.GONE);
			viewHolder.vote_option1_result_layout.setVisibility(View.VISIBLE);

			viewHolder.vote_option2_layout.setVisibility(View.GONE);
			viewHolder.vote_option2_result_layout.setVisibility(View.VISIBLE);

			viewHolder.vote_option3_layout.setVisibility(View.GONE);
			viewHolder.vote_option3_result_layout.setVisibility(View.VISIBLE);

			viewHolder.vote_option4_layout.setVisibility(View.GONE);
			viewHolder.vote_option4_result_layout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vote_option1_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option1_result_layout.setVisibility(View.GONE);

			viewHolder.vote_option2_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option2_result_layout.setVisibility(View.GONE);

			viewHolder.vote_option3_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option3_result_layout.setVisibility(View.GONE);

			viewHolder.vote_option4_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option4_result_layout.setVisibility(View.GONE);
		}
		// Everything from parsing to filling the bars is inside this try, so any exception in it
		// hides all four option rows, as the catch below does.
		try {
			// Options are parsed from vote_post_item_data only when the cached list is null or
			// empty, and the result is stored back on the post, so later binds reuse it.
			if (postData.votePostOptions == null || postData.votePostOptions.size() == 0) {
				Type listType = new TypeToken<ArrayList<VotePostOption>>() {
				}.getType();
				Gson gson = new Gson();
				postData.votePostOptions = gson.fromJson(postData.vote_post_item_data, listType);
			}
			
			// The list size picks how many of the four option rows are shown: zero hides them all,
			// one to four show that many from the top.
			if (postData.votePostOptions.size() == 0) {
				viewHolder.vote_option1_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option2_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option3_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
			} else if (postData.votePostOptions.size() == 1) {
				viewHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option2_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option3_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				viewHolder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);
	
				// With a single option, any nonzero count fills the bar to 100% and a zero count
				// leaves it at 0%, since that option holds every vote.
				if (postData.votePostOptions.get(0).vote_post_item_votecount != 0) {
					viewHolder.vote_option1_result_bar.setProgress(100);
					viewHolder.vote_option1_progress_txt.setText("100%");
				} else {
					viewHolder.vote_option1_result_bar.setProgress(0);
					viewHolder.vote_option1_progress_txt.setText("0%");
				}
	
			} else if (postData.votePostOptions.size() == 2) {
				viewHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option3_all_layout.setVisibility(View.GONE);
				viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
	
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
	
				viewHolder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);
	
				viewHolder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);
	
				// Each share is count / sum * 100 in float, cut down to an int. For example,
				// counts 1 and 2 give a sum of 3, so the shares are 33 and 66, which add to 99,
				// not 100. When both counts are zero, 0 / 0f is NaN and the int cast gives 0, so
				// each bar reads 0%.
				int sumVote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount;
	
				int progress1 = (int) (votePostOption1.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress2 = (int) (votePostOption2.vote_post_item_votecount
						/ (float) sumVote * 100);
	
				viewHolder.vote_option1_result_bar.setProgress(progress1);
				viewHolder.vote_option1_progress_txt.setText(progress1 + "%");
	
				viewHolder.vote_option2_result_bar.setProgress(progress2);
				viewHolder.vote_option2_progress_txt.setText(progress2 + "%");
	
			} else if (postData.votePostOptions.size() == 3) {
				viewHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
	
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);
	
				viewHolder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);
	
				viewHolder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);
	
				viewHolder.vote_option3_txt
						.setText(votePostOption3.vote_post_item_content);
				viewHolder.vote_option3_result_txt
						.setText(votePostOption3.vote_post_item_content);
	
				// Same rule with three options: counts 1, 1 and 1 give 33% each, which add to 99.
				int sumVote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount;
	
				int progress1 = (int) (votePostOption1.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress2 = (int) (votePostOption2.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress3 = (int) (votePostOption3.vote_post_item_votecount
						/ (float) sumVote * 100);
	
				viewHolder.vote_option1_result_bar.setProgress(progress1);
				viewHolder.vote_option1_progress_txt.setText(progress1 + "%");
	
				viewHolder.vote_option2_result_bar.setProgress(progress2);
				viewHolder.vote_option2_progress_txt.setText(progress2 + "%");
	
				viewHolder.vote_option3_result_bar.setProgress(progress3);
				viewHolder.vote_option3_progress_txt.setText(progress3 + "%");
	
			} else if (postData.votePostOptions.size() == 4) {
				viewHolder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				viewHolder.vote_option4_all_layout.setVisibility(View.VISIBLE);
	
				VotePostOption votePostOption1 = postData.votePostOptions.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions.get(1);
				VotePostOption votePostOption3 = postData.votePostOptions.get(2);
				VotePostOption votePostOption4 = postData.votePostOptions.get(3);
	
				viewHolder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);
	
				viewHolder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);
	
				viewHolder.vote_option3_txt
						.setText(votePostOption3.vote_post_item_content);
				viewHolder.vote_option3_result_txt
						.setText(votePostOption3.vote_post_item_content);
	
				viewHolder.vote_option4_txt
						.setText(votePostOption4.vote_post_item_content);
				viewHolder.vote_option4_result_txt
						.setText(votePostOption4.vote_post_item_content);
	
				// Same rule with four options: counts 1, 1, 1 and 0 give 33, 33, 33 and 0.
				int sumVote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount
						+ votePostOption4.vote_post_item_votecount;
	
				int progress1 = (int) (votePostOption1.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress2 = (int) (votePostOption2.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress3 = (int) (votePostOption3.vote_post_item_votecount
						/ (float) sumVote * 100);
				int progress4 = (int) (votePostOption4.vote_post_item_votecount
						/ (float) sumVote * 100);
	
				viewHolder.vote_option1_result_bar.setProgress(progress1);
				viewHolder.vote_option1_progress_txt.setText(progress1 + "%");
	
				viewHolder.vote_option2_result_bar.setProgress(progress2);
				viewHolder.vote_option2_progress_txt.setText(progress2 + "%");
	
				viewHolder.vote_option3_result_bar.setProgress(progress3);
				viewHolder.vote_option3_progress_txt.setText(progress3 + "%");
	
				viewHolder.vote_option4_result_bar.setProgress(progress4);
				viewHolder.vote_option4_progress_txt.setText(progress4 + "%");
			}
		} catch (Exception e) {
			// Reached when the options could not be used, for instance when the parse fails or
			// leaves the list null; the post is then shown with no vote rows.
			viewHolder.vote_option1_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option2_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option3_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
		}
		// The same recycled view is returned and reused for later posts.
		return convertView;
	}

	/**
	 * Sends one praise request for the given post. v is the tapped count view; it stays disabled
	 * while the request is in flight, which blocks repeat taps.
	 */
	private void praisePost(final PostData postData, final View v) {
		// Every exit path enables v again: success, failure, and the encoding error below.
		v.setEnabled(false);

		// The request body is a JSON object with op "praisepost", the current user's id and the
		// post id.
		Map<String, Object> dataItem = new HashMap<>();
		dataItem.put("op", "praisepost");
		dataItem.put("user_id", user_id);// 当前用户ID
		dataItem.put("post_id", postData.post_id);// 贴子ID

		// Logs the outgoing JSON under the "water" tag at error level.
		Log.e("water", "json = " + new Gson().toJson(dataItem));

		// The body is sent as a UTF-8 string entity with no extra headers; the callback runs when
		// the request finishes.
		try {
			mFinalHttp.post("http://www.campus-community.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(dataItem), "UTF-8"),
					null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							// v is enabled here. On success changeData below rebinds the row; because
							// the post is then marked praised, that rebind disables the count again.
							super.onSuccess(t);
							v.setEnabled(true);
							// The response is parsed by Gson into PublicDataResponData. Output
							// that is not valid JSON would throw inside this callback rather than
							// be treated as a refusal.
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData publicDataResponData = new Gson()
									.fromJson(result,
											PublicDataResponData.class);

							// Only a success (not a refusal, nor an empty body) marks the local post
							// praised, bumps its count and notifies the publisher.
							if (publicDataResponData != null && publicDataResponData.result) {
								// The praised flag and the count change on the shared PostData
								// object, so the redraw below shows the new count with the count
								// view selected and disabled.
								postData.post_praise_able = true;
								postData.post_praise_count++;
								// Passes the list the adapter already holds, so this only triggers
								// notifyDataSetChanged.
								changeData(dataLinkedList);
								// 通知发帖人被点赞
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								// A command message with the praise-notification action, addressed
								// to the publisher's account.
								String action = MainTabActivity.ACTION_NOTIFY_PRAISE;
								CmdMessageBody cmdBody = new CmdMessageBody(action);
								// 目标人
								String toUsername = postData.post_publisher_account;
								cmdMsg.setReceipt(toUsername);

								// Carries the post id, content and cropped cover, so the receiver
								// can describe the post that was praised.
								cmdMsg.setAttribute("post_id",
										postData.post_id);
								cmdMsg.setAttribute("post_name",
										postData.post_content);
								cmdMsg.setAttribute("post_cover",
										postData.post_cover_url_cropped);
								
								// Identifies the current user as the one who praised, using the
								// fields read from preferences in the constructor.
								cmdMsg.setAttribute("user_name",
										user_name);
								cmdMsg.setAttribute("user_head_icon",
										user_head_icon);
								cmdMsg.setAttribute("user_id", user_id);
								cmdMsg.setAttribute("user_account",
										user_account);
								
								// The publisher's account goes both in the receipt and in the
								// "to_user" attribute.
								cmdMsg.setAttribute("to_user",postData.post_publisher_account);

								cmdMsg.addBody(cmdBody);
								// The send result is ignored: all three callbacks are empty, so a
								// failed notification does not touch the praise that was already
								// applied.
								EMChatManager.getInstance().sendMessage(cmdMsg,
										new EMCallBack() {

											@Override
											public void onSuccess() {
											}

											@Override
											public void onProgress(
													int progress,
													String status) {
											}

											@Override
											public void onError(int code,
													String message) {
											}
										});
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// On a failed request nothing changes locally; the count is enabled
							// again so the user can retry.
							v.setEnabled(true);
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			// Raised if the StringEntity cannot be built with UTF-8; no request is sent and the
			// count is enabled again.
			v.setEnabled(true);
			e1.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter's list by reference and asks the view to redraw every visible row
	 * through getView.
	 */
	public void changeData(ArrayList<PostData> datas) {
		dataLinkedList = datas;
		notifyDataSetChanged();
	}

	/**
	 * Caches each row's views, so the findViewById lookups run once per inflated row.
	 */
	static class ViewHolder {
		TextView content_source;
		RoundedImageView user_head_icon_img;
		TextView user_name;
		TextView user_level;
		TextView user_come_city;
		TextView content;
		ImageView content_item_img;

		TextView send_time;
		TextView content_comment_count;
		TextView content_praise_count;

		/**
		 * For each option slot: the all_layout wraps both states, the option_layout holds the
		 * choice text, and the result_layout holds the bar, the option text and the percentage.
		 */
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
		
		/**
		 * Looked up like the other views, and hidden on each bind.
		 */
		View title_line;
	}

}
