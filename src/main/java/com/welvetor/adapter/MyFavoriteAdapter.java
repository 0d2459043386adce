/*
 * Shows a list of PostData posts as rows of the home_all_item layout: publisher details, text,
 * cover image, send time, comment and praise counts, and up to four vote options drawn either as
 * choices or as percentage bars. getView builds or reuses a ViewHolder for each row and fills it
 * from the post at that position, and the row's click listeners read their post back from the view
 * tag. Tapping an unpraised count runs praisePost, which posts a JSON request and, on a positive
 * result, updates the post in place, redraws through changeData and sends a command message to the
 * publisher.
 */
package com.welvetor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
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
 * Keeps the current user's identity, read from preferences once in the constructor, so praisePost
 * can send it without reading preferences again; later changes to those preferences are not seen
 * by an existing adapter.
 */
public class MyFavoriteAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Stored by reference, not copied, so the caller's list and this adapter share the same
	 * PostData objects; praisePost edits those objects directly.
	 */
	private ArrayList<PostData> dataLinkedList;
	/**
	 * HTTP client supplied by the caller and used only by praisePost to send praise requests.
	 */
	private FinalHttp mFinalHttp;
	/**
	 * Gender icons sized once here and reused on every row as the left drawable of user_come_city.
	 */
	private Drawable man_drawable;
	private Drawable woman_drawable;
	private SharedPreferences sp;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions coverOptions;

	/**
	 * Sender details attached to each praise request and praise command message; each is empty
	 * when its preference key is missing.
	 */
	private String user_id;
	private String user_name;
	private String user_account;
	private String user_head_icon;

	public MyFavoriteAdapter(Context context, ArrayList<PostData> mListItems, FinalHttp finalHttp) {
		this.mContext = context;
		this.dataLinkedList = mListItems;
		mFinalHttp = finalHttp;

		// setCompoundDrawables draws a drawable only within the bounds already set on it, so each
		// icon gets its intrinsic minimum size here; without setBounds the icons would have zero
		// size and would not appear.
		man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(), man_drawable.getMinimumHeight());
		woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(), woman_drawable.getMinimumHeight());

		// Private preferences file "adminInfo" supplies the logged-in user's id, name, account and
		// head icon.
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		user_name = sp.getString("user_name", "");
		user_account = sp.getString("user_account", "");
		user_head_icon = sp.getString("user_head_icon", "");

		// Avatar options use default_avatar while loading, for an empty URI and on failure, and
		// cache in memory and on disk; RGB_565 uses two bytes per pixel instead of the four of
		// ARGB_8888.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Cover options work like the avatar options but use defalt_person_cover2 as the
		// placeholder.
		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Row count follows the current list, so it changes when changeData swaps in a new list.
		return dataLinkedList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in the list.
		return position;
	}

	/**
	 * The layout is inflated with a null parent, which is why the InflateParams lint warning is
	 * suppressed.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// ViewHolder pattern: the view lookups happen only when a row view is first inflated;
		// recycled views get their holder back from the tag, so every field below must be reset on
		// each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_all_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content_source = (TextView) convertView.findViewById(R.id.content_source);
			viewHolder.user_head_icon_img = (RoundedImageView) convertView.findViewById(R.id.user_head_icon_img);
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.user_level = (TextView) convertView.findViewById(R.id.user_level);
			viewHolder.user_come_city = (TextView) convertView.findViewById(R.id.user_come_city);
			viewHolder.content_item_img = (ImageView) convertView.findViewById(R.id.content_item_img);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);
			viewHolder.content_comment_count = (TextView) convertView.findViewById(R.id.content_comment_count);
			viewHolder.content_praise_count = (TextView) convertView.findViewById(R.id.content_praise_count);
			viewHolder.vote_option1_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option1_all_layout);
			viewHolder.vote_option1_layout = (LinearLayout) convertView.findViewById(R.id.vote_option1_layout);
			viewHolder.vote_option1_txt = (TextView) convertView.findViewById(R.id.vote_option1_txt);
			viewHolder.vote_option1_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option1_result_layout);
			viewHolder.vote_option1_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option1_result_bar);
			viewHolder.vote_option1_result_txt = (TextView) convertView.findViewById(R.id.vote_option1_result_txt);
			viewHolder.vote_option1_progress_txt = (TextView) convertView.findViewById(R.id.vote_option1_progress_txt);
			viewHolder.vote_option2_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option2_all_layout);
			viewHolder.vote_option2_layout = (LinearLayout) convertView.findViewById(R.id.vote_option2_layout);
			viewHolder.vote_option2_txt = (TextView) convertView.findViewById(R.id.vote_option2_txt);
			viewHolder.vote_option2_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option2_result_layout);
			viewHolder.vote_option2_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option2_result_bar);
			viewHolder.vote_option2_result_txt = (TextView) convertView.findViewById(R.id.vote_option2_result_txt);
			viewHolder.vote_option2_progress_txt = (TextView) convertView.findViewById(R.id.vote_option2_progress_txt);
			viewHolder.vote_option3_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option3_all_layout);
			viewHolder.vote_option3_layout = (LinearLayout) convertView.findViewById(R.id.vote_option3_layout);
			viewHolder.vote_option3_txt = (TextView) convertView.findViewById(R.id.vote_option3_txt);
			viewHolder.vote_option3_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option3_result_layout);
			viewHolder.vote_option3_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option3_result_bar);
			viewHolder.vote_option3_result_txt = (TextView) convertView.findViewById(R.id.vote_option3_result_txt);
			viewHolder.vote_option3_progress_txt = (TextView) convertView.findViewById(R.id.vote_option3_progress_txt);
			viewHolder.vote_option4_all_layout = (FrameLayout) convertView.findViewById(R.id.vote_option4_all_layout);
			viewHolder.vote_option4_layout = (LinearLayout) convertView.findViewById(R.id.vote_option4_layout);
			viewHolder.vote_option4_txt = (TextView) convertView.findViewById(R.id.vote_option4_txt);
			viewHolder.vote_option4_result_layout = (RelativeLayout) convertView.findViewById(R.id.vote_option4_result_layout);
			viewHolder.vote_option4_result_bar = (ProgressBar) convertView.findViewById(R.id.vote_option4_result_bar);
			viewHolder.vote_option4_result_txt = (TextView) convertView.findViewById(R.id.vote_option4_result_txt);
			viewHolder.vote_option4_progress_txt = (TextView) convertView.findViewById(R.id.vote_option4_progress_txt);
			viewHolder.title_line = convertView.findViewById(R.id.title_line);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// The title divider is hidden on every row of this list.
		viewHolder.title_line.setVisibility(View.GONE);
		PostData postData = dataLinkedList.get(position);

		// A null sex or exactly "male" shows the man icon; any other value, including an empty
		// string, shows the woman icon.
		if (postData.post_publisher_sex != null && !postData.post_publisher_sex.equals("male"))
			viewHolder.user_come_city.setCompoundDrawables(woman_drawable, null, null, null);
		else
			viewHolder.user_come_city.setCompoundDrawables(man_drawable, null, null, null);

		viewHolder.content_source.setText(postData.post_comefrom_communtity_name);
		// The post goes into the view's tag on each bind, so when a recycled view is clicked the
		// listener reads the post now shown in that row, not the one from an earlier bind.
		viewHolder.content_source.setTag(postData);
		viewHolder.content_source.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the community detail screen for the community the post came from, passing
				// its id under "communityid".
				PostData postData = (PostData) v.getTag();
				if (postData != null) {
					Intent intent = new Intent();
					intent.putExtra("communityid", postData.post_comefrom_communtity_id);
					intent.setClass(mContext, CommunityDetailActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		viewHolder.user_name.setText(postData.post_publisher_name);
		viewHolder.user_head_icon_img.setTag(postData);
		viewHolder.user_head_icon_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the publisher's profile screen, passing both the publisher id and account.
				PostData data = (PostData) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, OtherInfoActivity.class);
				intent.putExtra("user_id", data.post_publisher_id);
				intent.putExtra("user_account", data.post_publisher_account);
				mContext.startActivity(intent);
			}
		});
		// The community owner label is shown only when the publisher owns the community; it is
		// hidden otherwise so a recycled row does not keep an older label.
		if (postData.post_publisher_is_owner) {
			viewHolder.user_level.setVisibility(View.VISIBLE);
			viewHolder.user_level.setText(mContext.getString(R.string.communityer));
		} else
			viewHolder.user_level.setVisibility(View.GONE);

		viewHolder.user_come_city.setText(postData.post_publisher_fight_city);
		// Empty or null content hides the text. Content containing "face/png" is passed through
		// Common.handler before display, and any other text is shown as it is.
		if (TextUtils.isEmpty(postData.post_content))
			viewHolder.content.setVisibility(View.GONE);
		else if (postData.post_content.contains("face/png")) {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(Common.handler(mContext, postData.post_content));
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(postData.post_content);
		}

		// The avatar URL is the fixed server host followed by the relative path from the post;
		// with an empty path the loader shows the avatar placeholder.
		ImageLoader.getInstance().displayImage("http://www.postboard.example" + postData.post_publisher_head_icon_url, viewHolder.user_head_icon_img,
				headOptions);
		// The cover image shows only when a cropped cover path exists; otherwise the view is
		// hidden and the image row collapses.
		if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
			viewHolder.content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://www.postboard.example" + postData.post_cover_url_cropped, viewHolder.content_item_img,
					coverOptions);
		} else
			viewHolder.content_item_img.setVisibility(View.GONE);

		// The send time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and then formatted by
		// Common.getBYHTime; if parsing throws ParseException, the raw string is shown unchanged.
		try {
			long time = Common.stringToLong(postData.post_send_time, "yyyy-MM-dd HH:mm:ss");
			viewHolder.send_time.setText(Common.getBYHTime(mContext, time));
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.send_time.setText(postData.post_send_time);
		}

		// Appending an empty string turns the int counts into text, so setText does not treat the
		// number as a string resource id.
		viewHolder.content_comment_count.setText(postData.post_comment_count + "");
		viewHolder.content_praise_count.setText(postData.post_praise_count + "");
		// A true post_praise_able marks the post as already praised: the count is drawn selected
		// and disabled so it cannot be tapped again. praisePost sets this flag after the server
		// reports success.
		if (postData.post_praise_able) {
			viewHolder.content_praise_count.setSelected(true);
			viewHolder.content_praise_count.setEnabled(false);
		} else {
			// Unpraised rows get an enabled count with the post in its tag, and a tap sends the
			// praise for that post.
			viewHolder.content_praise_count.setEnabled(true);
			viewHolder.content_praise_count.setSelected(false);
			viewHolder.content_praise_count.setTag(postData);
			viewHolder.content_praise_count.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PostData data = (PostData) v.getTag();
					praisePost(data, v);

				}
			});
		}
		
		// Voted posts show the result layouts with bars for all four slots and hide the choice
		// layouts; unvoted posts show the reverse. How many slots appear at all is decided by the
		// option count below.
		if(postData.vote_post_isvoted){
			viewHolder.vote_option1_layout.setVisibility(View.GONE);
			viewHolder.vote_option1_result_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option2_layout.setVisibility(View.GONE);
			viewHolder.vote_option2_result_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option3_layout.setVisibility(View.GONE);
			viewHolder.vote_option3_result_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option4_layout.setVisibility(View.GONE);
			viewHolder.vote_option4_result_layout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.vote_option1_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option1_result_layout.setVisibility(View.GONE);
			viewHolder.vote_option2_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option2_result_layout.setVisibility(View.GONE);
			viewHolder.vote_option3_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option3_result_layout.setVisibility(View.GONE);
			viewHolder.vote_option4_layout.setVisibility(View.VISIBLE);
			viewHolder.vote_option4_result_layout.setVisibility(View.GONE);
		}

		try {
			// The parsed options are stored on the PostData, so the JSON in vote_post_item_data is
			// parsed only on the first bind, or again while the stored list is empty.
			if (postData.votePostOptions == null || postData.votePostOptions.size() == 0) {
				Type listType = new TypeToken<ArrayList<VotePostOption>>() {
				}.getType();
				postData.votePostOptions = new Gson().fromJson(postData.vote_post_item_data, listType);
			}
			// Shows as many option slots as there are options and hides the rest. A null options
			// list throws inside this try, and any exception here hides all four slots.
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

				viewHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				// With a single option, the bar shows 100% if that option has any votes and 0% if
				// it has none.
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

				viewHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);

				// Each percentage is count divided by total, times 100, cut down to an int. With
				// counts 3 and 1: total 4, giving 75 and 25. When both counts are 0, 0f/0f is NaN,
				// and casting NaN to int gives 0, so both show 0%.
				int all = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount;
				int progress1 = (int) ((float) votePostOption1.vote_post_item_votecount / (float) all * 100);
				int progress2 = (int) ((float) votePostOption2.vote_post_item_votecount / (float) all * 100);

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

				viewHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				viewHolder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);

				// Same calculation over three options. With counts 1, 1 and 1, each gives (int)
				// 33.33 = 33, so the shown percentages can add up to less than 100.
				int all = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount;
				int progress1 = (int) ((float) votePostOption1.vote_post_item_votecount / (float) all * 100);
				int progress2 = (int) ((float) votePostOption2.vote_post_item_votecount / (float) all * 100);
				int progress3 = (int) ((float) votePostOption3.vote_post_item_votecount / (float) all * 100);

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

				viewHolder.vote_option1_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option1_result_txt.setText(votePostOption1.vote_post_item_content);
				viewHolder.vote_option2_txt.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option2_result_txt.setText(votePostOption2.vote_post_item_content);
				viewHolder.vote_option3_txt.setText(votePostOption3.vote_post_item_content);
				viewHolder.vote_option3_result_txt.setText(votePostOption3.vote_post_item_content);
				viewHolder.vote_option4_txt.setText(votePostOption4.vote_post_item_content);
				viewHolder.vote_option4_result_txt.setText(votePostOption4.vote_post_item_content);

				// Same calculation over four options. With counts 5, 3, 1 and 1, the total is 10,
				// giving 50, 30, 10 and 10.
				int all = votePostOption1.vote_post_item_votecount + votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount + votePostOption4.vote_post_item_votecount;
				int progress1 = (int) ((float) votePostOption1.vote_post_item_votecount / (float) all * 100);
				int progress2 = (int) ((float) votePostOption2.vote_post_item_votecount / (float) all * 100);
				int progress3 = (int) ((float) votePostOption3.vote_post_item_votecount / (float) all * 100);
				int progress4 = (int) ((float) votePostOption4.vote_post_item_votecount / (float) all * 100);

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
			viewHolder.vote_option1_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option2_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option3_all_layout.setVisibility(View.GONE);
			viewHolder.vote_option4_all_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so that recycled rows skip findViewById. Each
	 * vote slot has an outer frame, a choice layout with its text, and a result layout with a bar,
	 * a label and a percentage text.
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

		/**
		 * Outer frame of the first vote slot; it is hidden when the post has no options.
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

		View title_line;
	}

	/**
	 * 点赞
	 * 
	 * @param postData
	 */
	private void praisePost(final PostData postData, final View v) {
		// The tapped count is disabled while the request is pending so repeated taps cannot send
		// duplicate praises; every path below, including success, failure and the encoding error,
		// enables it again.
		v.setEnabled(false);
		// The request body is a JSON object with op "praisepost", the current user id and the post
		// id, posted as a UTF-8 string entity.
		Map<String, Object> map = new HashMap<>();
		map.put("op", "praisepost");
		map.put("user_id", user_id);
		map.put("post_id", postData.post_id);
		Log.e("water", "json = " + new Gson().toJson(map));

		try {
			// The StringEntity constructor declares UnsupportedEncodingException for the charset
			// name, which is why the request is wrapped in this try.
			mFinalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"),
					null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The view is enabled here before the redraw; after changeData, getView
					// disables it again for a post whose praise succeeded.
					v.setEnabled(true);
					String result = t.toString();
					Log.e("water", "result = " + result);
					// The response is parsed as PublicDataResponData. Only a non-null response
					// whose result is true counts as success, and any other reply just leaves the
					// post unchanged.
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					// 点赞消息
					if (publicDataResponData != null && publicDataResponData.result) {
						// Marks the post as praised and increments its count in place in the
						// shared list, then changeData redraws the rows so this one shows the
						// selected, disabled state and the new count.
						postData.post_praise_able = true;
						postData.post_praise_count = postData.post_praise_count + 1;
						changeData(dataLinkedList);
						// Builds a command message with the action
						// MainTabActivity.ACTION_NOTIFY_PRAISE, addressed to the publisher's
						// account. Its attributes carry the post id, content and cover path, plus
						// the praising user's name, head icon, id and account, so the receiver can
						// describe who praised which post.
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
						// The send result is ignored: the success, progress and error callbacks
						// are empty, so the praise stands even if the message fails.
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
					// On a network or server failure the count is enabled again and the post stays
					// unpraised, so the user can tap once more.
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
	 * Replaces the list reference and tells the attached list view to rebind every visible row;
	 * praisePost passes the same list after editing a post in place.
	 */
	public void changeData(ArrayList<PostData> datas) {
		this.dataLinkedList = datas;
		notifyDataSetChanged();
	}
}
