/*
 * Binds a list of PostData posts to list rows, each showing the publisher, source community, text,
 * optional cover image, relative send time, comment and praise counts, and up to four vote options
 * as either choices or result bars. getView reuses row views through a ViewHolder and re-sets
 * every widget on each bind. It stores the bound post in view tags so click handlers can open the
 * community or publisher screens, or praise the post. praisePost sends JSON through the shared
 * FinalHttp client, and on a true result it updates the post in place, redraws through changeData
 * and sends a command message to the publisher. The signed-in user's details come from the
 * "adminInfo" preferences, read once in the constructor.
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

public class HomeAllAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference rather than copied; getCount and getView read it directly,
	 * and changeData swaps it out.
	 */
	private ArrayList<PostData> dataLinkedList;
	/**
	 * Used to inflate rows, load resources and strings, and start the community and profile
	 * activities from click handlers.
	 */
	Context mContext;
	/**
	 * Small gender icons shown to the left of the city text; their bounds are set once in the
	 * constructor and reused for every row.
	 */
	private Drawable man_drawable, woman_drawable;

	/**
	 * Image loader options: headOptions falls back to the default avatar, coverOptions to the
	 * default cover, while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions headOptions,coverOptions;

	/**
	 * Client supplied by the caller and shared with it; praisePost uses it for the praise request.
	 */
	private FinalHttp mFinalHttp;// 网络操作类

	public HomeAllAdapter(Context context, ArrayList<PostData> mListItems,
			FinalHttp mFinalHttp) {
		// The context is stored first because every resource lookup below goes through it.
		mContext = context;
		this.dataLinkedList = mListItems;
		this.mFinalHttp=mFinalHttp;
		man_drawable = mContext.getResources().getDrawable(
				R.drawable.man_small);
		// setCompoundDrawables draws a drawable within the bounds already set on it, so each icon
		// gets bounds equal to its intrinsic minimum size here, once, rather than on every bind.
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),
				man_drawable.getMinimumHeight());

		woman_drawable = mContext.getResources().getDrawable(
				R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),
				woman_drawable.getMinimumHeight());
		sp = context.getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		// The user fields are read once here, with "" when a key is missing, so later changes to
		// these preferences are not seen by this adapter instance; praisePost sends them in the
		// request and the notification message.
		user_id = sp.getString("user_id", "");
		user_name = sp.getString("user_name", "");
		user_account = sp.getString("user_account", "");
		user_head_icon = sp.getString("user_head_icon", "");
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Preferences file "adminInfo", opened in the constructor and used only to read the four user
	 * fields below.
	 */
	private SharedPreferences sp;
	private String user_id;
	private String user_name;
	private String user_account;
	private String user_head_icon;

	@Override
	public int getCount() {

		// The row count follows the current backing list, so after changeData the list view asks
		// again and gets the new size.
		return dataLinkedList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Row ids are positions, so an id changes when items shift in the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its child views looked up only when no recycled view is
		// offered; otherwise the holder cached in the view's tag is reused, which is why every
		// widget below must be set on every bind.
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
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);
			holder.content_comment_count = (TextView) convertView
					.findViewById(R.id.content_comment_count);

			holder.content_praise_count = (TextView) convertView
					.findViewById(R.id.content_praise_count);

			holder.vote_option1_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option1_all_layout);
			holder.vote_option1_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option1_layout);

			holder.vote_option1_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_txt);
			holder.vote_option1_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option1_result_layout);
			holder.vote_option1_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option1_result_bar);
			holder.vote_option1_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_result_txt);
			holder.vote_option1_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option1_progress_txt);

			holder.vote_option2_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option2_all_layout);
			holder.vote_option2_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option2_layout);
			holder.vote_option2_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_txt);
			holder.vote_option2_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option2_result_layout);
			holder.vote_option2_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option2_result_bar);
			holder.vote_option2_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_result_txt);
			holder.vote_option2_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option2_progress_txt);

			holder.vote_option3_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option3_all_layout);
			holder.vote_option3_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option3_layout);
			holder.vote_option3_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_txt);
			holder.vote_option3_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option3_result_layout);
			holder.vote_option3_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option3_result_bar);
			holder.vote_option3_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_result_txt);
			holder.vote_option3_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option3_progress_txt);

			holder.vote_option4_all_layout = (FrameLayout) convertView
					.findViewById(R.id.vote_option4_all_layout);
			holder.vote_option4_layout = (LinearLayout) convertView
					.findViewById(R.id.vote_option4_layout);
			holder.vote_option4_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_txt);
			holder.vote_option4_result_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_option4_result_layout);
			holder.vote_option4_result_bar = (ProgressBar) convertView
					.findViewById(R.id.vote_option4_result_bar);
			holder.vote_option4_result_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_result_txt);
			holder.vote_option4_progress_txt = (TextView) convertView
					.findViewById(R.id.vote_option4_progress_txt);
			holder.title_line = convertView.findViewById(R.id.title_line);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title line is hidden on every bind, so a recycled row never shows it.
		holder.title_line.setVisibility(View.GONE);
		final PostData postData = dataLinkedList.get(position);

		// A null sex or exactly "male" gets the man icon; any other non-null value, including "",
		// gets the woman icon.
		if (postData.post_publisher_sex != null
				&& !postData.post_publisher_sex.equals("male")) {
			holder.user_come_city.setCompoundDrawables(woman_drawable, null,
					null, null);
		} else {
			holder.user_come_city.setCompoundDrawables(man_drawable, null,
					null, null);
		}

		holder.content_source.setText(postData.post_comefrom_communtity_name);
		// The post goes into the view's tag on every bind, so the click reads the post this row
		// shows now and not one bound to it earlier.
		holder.content_source.setTag(postData);
		
		holder.content_source.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostData data=(PostData)v.getTag();

				// If the tag is null nothing is opened; otherwise the community id is passed as
				// the "communityid" extra.
				if (data!=null) {
					Intent intent=new Intent();
					intent.putExtra("communityid", data.post_comefrom_communtity_id);
					intent.setClass(mContext, CommunityDetailActivity.class);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		holder.user_name.setText(postData.post_publisher_name);
		// The same tag pattern as the source text: the click opens the publisher's profile with
		// their id and account as extras.
		holder.user_head_icon_img.setTag(postData);
		holder.user_head_icon_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostData data=(PostData)v.getTag();
				Intent intent=new Intent();
				intent.setClass(mContext, OtherInfoActivity.class);
				intent.putExtra("user_id", data.post_publisher_id);
				intent.putExtra("user_account", data.post_publisher_account);
				mContext.startActivity(intent);
			}
		});

		// The owner label appears only for publishers flagged as community owners; otherwise it is
		// hidden so a recycled row does not keep it.
		if (postData.post_publisher_is_owner) {
			holder.user_level.setVisibility(View.VISIBLE);
			holder.user_level.setText(mContext.getString(R.string.communityer));
		} else {
			holder.user_level.setVisibility(View.GONE);
		}
		holder.user_come_city.setText(postData.post_publisher_fight_city);
		// Empty or null text hides the text view. Text containing "face/png" goes through
		// Common.handler before display, and any other text is set as it is.
		if (TextUtils.isEmpty(postData.post_content)) {
			holder.content.setVisibility(View.GONE);
		} else if (postData.post_content.contains("face/png")) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(Common.handler(mContext,
					postData.post_content));
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(postData.post_content);
		}

		// Avatar and cover paths are relative, so the server host is prefixed; the loader shows
		// the default images from the options while loading or on failure.
		ImageLoader.getInstance().displayImage("http://www.postserver.example" + postData.post_publisher_head_icon_url,
				holder.user_head_icon_img, headOptions);
		
		// The cover view is shown only when a cropped cover path exists and is hidden otherwise,
		// again so recycled rows do not keep an old image.
		if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
			holder.content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://www.postserver.example" + postData.post_cover_url_cropped,
					holder.content_item_img, coverOptions);
		}else{
			holder.content_item_img.setVisibility(View.GONE);
		}

		// The send time is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown through
		// Common.getBYHTime; if parsing throws ParseException the raw string is shown instead.
		try {
			long millis = Common.stringToLong(
					postData.post_send_time, "yyyy-MM-dd HH:mm:ss");
			holder.send_time.setText(Common.getBYHTime(mContext, millis));
		} catch (ParseException e) {
			e.printStackTrace();

			holder.send_time
					.setText(postData.post_send_time);
		}
		// The counts are ints, and appending "" turns them into text; passing an int to setText
		// would be read as a string resource id.
		holder.content_comment_count
				.setText(postData.post_comment_count + "");
		holder.content_praise_count
				.setText(postData.post_praise_count + "");

		// When the flag is true (praisePost sets it after a successful praise), the count is drawn
		// selected and disabled, so taps are ignored. Otherwise the row is enabled, tagged with
		// its post, and a tap calls praisePost.
		if (postData.post_praise_able) {
			holder.content_praise_count.setSelected(true);
			holder.content_praise_count.setEnabled(false);
		} else {
			holder.content_praise_count.setEnabled(true);
			holder.content_praise_count.setSelected(false);
			holder.content_praise_count.setTag(postData);
			holder.content_praise_count.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PostData data=(PostData)v.getTag();
					praisePost(data, v);
				}
			});
		}

		// Voted posts show each option's result layout in place of its choice layout, and unvoted
		// posts the reverse; all four pairs are set even if fewer options exist, since the
		// all_layout visibility below hides the unused ones.
		if (postData.vote_post_isvoted) {
			holder.vote_option1_layout.setVisibility(View.GONE);
			holder.vote_option1_result_layout.setVisibility(View.VISIBLE);

			holder.vote_option2_layout.setVisibility(View.GONE);
			holder.vote_option2_result_layout.setVisibility(View.VISIBLE);

			holder.vote_option3_layout.setVisibility(View.GONE);
			holder.vote_option3_result_layout.setVisibility(View.VISIBLE);

			holder.vote_option4_layout.setVisibility(View.GONE);
			holder.vote_option4_result_layout.setVisibility(View.VISIBLE);
		} else {
			holder.vote_option1_layout.setVisibility(View.VISIBLE);
			holder.vote_option1_result_layout.setVisibility(View.GONE);

			holder.vote_option2_layout.setVisibility(View.VISIBLE);
			holder.vote_option2_result_layout.setVisibility(View.GONE);

			holder.vote_option3_layout.setVisibility(View.VISIBLE);
			holder.vote_option3_result_layout.setVisibility(View.GONE);

			holder.vote_option4_layout.setVisibility(View.VISIBLE);
			holder.vote_option4_result_layout.setVisibility(View.GONE);
		}

		// Options are parsed from the JSON in vote_post_item_data only when the cached list is
		// null or empty, and the result is stored back on the post, so later binds reuse it. Gson
		// returns null for null input, so the size check below then throws and falls into the
		// catch.
		try {
			if (postData.votePostOptions == null
					|| postData.votePostOptions.size() == 0) {
				Type listType = new TypeToken<ArrayList<VotePostOption>>() {
				}.getType();
				Gson gson = new Gson();
				postData.votePostOptions = gson.fromJson(
						postData.vote_post_item_data, listType);
			}

			// With no options, all four option blocks are hidden, so the post shows no vote area.
			if (postData.votePostOptions.size() == 0) {
				holder.vote_option1_all_layout.setVisibility(View.GONE);
				holder.vote_option2_all_layout.setVisibility(View.GONE);
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				holder.vote_option4_all_layout.setVisibility(View.GONE);
			} else if (postData.votePostOptions.size() == 1) {
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option2_all_layout.setVisibility(View.GONE);
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				holder.vote_option4_all_layout.setVisibility(View.GONE);

				VotePostOption votePostOption1 = postData.votePostOptions
						.get(0);

				holder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);
				// With one option, the bar is 100% when it has any votes and 0% when it has none;
				// no division is done.
				if (postData.votePostOptions.get(0).vote_post_item_votecount != 0) {
					holder.vote_option1_result_bar.setProgress(100);
					holder.vote_option1_progress_txt
							.setText("100%");
				}else {
					holder.vote_option1_result_bar.setProgress(0);
					holder.vote_option1_progress_txt
							.setText("0%");
				}

			} else if (postData.votePostOptions.size() == 2) {
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option3_all_layout.setVisibility(View.GONE);
				holder.vote_option4_all_layout.setVisibility(View.GONE);

				VotePostOption votePostOption1 = postData.votePostOptions
						.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions
						.get(1);

				holder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);

				holder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);

				// Each share is count / total * 100 in float, truncated by the int cast. For
				// counts 3 and 1 the total is 4, giving 75% and 25%. When both are 0, 0f / 0f is
				// NaN and casting NaN to int gives 0, so both bars show 0%.
				int totalvote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount;

				int vote1Progress = (int) (((float) votePostOption1.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote2Progress = (int) (((float) votePostOption2.vote_post_item_votecount / (float) totalvote) * 100f);

				holder.vote_option1_result_bar.setProgress(vote1Progress);
				holder.vote_option1_progress_txt.setText(vote1Progress + "%");

				holder.vote_option2_result_bar.setProgress(vote2Progress);
				holder.vote_option2_progress_txt.setText(vote2Progress + "%");

			} else if (postData.votePostOptions.size() == 3) {
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option4_all_layout.setVisibility(View.GONE);

				VotePostOption votePostOption1 = postData.votePostOptions
						.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions
						.get(1);

				VotePostOption votePostOption3 = postData.votePostOptions
						.get(2);

				holder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);

				holder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);

				holder.vote_option3_txt
						.setText(votePostOption3.vote_post_item_content);
				holder.vote_option3_result_txt
						.setText(votePostOption3.vote_post_item_content);

				// The same truncating formula over three options: counts 1, 1, 1 give 33% each, so
				// the shown percentages add to 99 rather than 100.
				int totalvote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount;

				int vote1Progress = (int) (((float) votePostOption1.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote2Progress = (int) (((float) votePostOption2.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote3Progress = (int) (((float) votePostOption3.vote_post_item_votecount / (float) totalvote) * 100f);

				holder.vote_option1_result_bar.setProgress(vote1Progress);
				holder.vote_option1_progress_txt.setText(vote1Progress + "%");

				holder.vote_option2_result_bar.setProgress(vote2Progress);
				holder.vote_option2_progress_txt.setText(vote2Progress + "%");

				holder.vote_option3_result_bar.setProgress(vote3Progress);
				holder.vote_option3_progress_txt.setText(vote3Progress + "%");

			} else if (postData.votePostOptions.size() == 4) {
				holder.vote_option1_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option2_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option3_all_layout.setVisibility(View.VISIBLE);
				holder.vote_option4_all_layout.setVisibility(View.VISIBLE);

				VotePostOption votePostOption1 = postData.votePostOptions
						.get(0);
				VotePostOption votePostOption2 = postData.votePostOptions
						.get(1);

				VotePostOption votePostOption3 = postData.votePostOptions
						.get(2);
				VotePostOption votePostOption4 = postData.votePostOptions
						.get(3);

				holder.vote_option1_txt
						.setText(votePostOption1.vote_post_item_content);
				holder.vote_option1_result_txt
						.setText(votePostOption1.vote_post_item_content);

				holder.vote_option2_txt
						.setText(votePostOption2.vote_post_item_content);
				holder.vote_option2_result_txt
						.setText(votePostOption2.vote_post_item_content);

				holder.vote_option3_txt
						.setText(votePostOption3.vote_post_item_content);
				holder.vote_option3_result_txt
						.setText(votePostOption3.vote_post_item_content);

				holder.vote_option4_txt
						.setText(votePostOption4.vote_post_item_content);
				holder.vote_option4_result_txt
						.setText(votePostOption4.vote_post_item_content);

				// Four options use the same formula; counts 5, 3, 2, 0 give a total of 10 and
				// shares of 50%, 30%, 20% and 0%.
				int totalvote = votePostOption1.vote_post_item_votecount
						+ votePostOption2.vote_post_item_votecount
						+ votePostOption3.vote_post_item_votecount
						+ votePostOption4.vote_post_item_votecount;

				int vote1Progress = (int) (((float) votePostOption1.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote2Progress = (int) (((float) votePostOption2.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote3Progress = (int) (((float) votePostOption3.vote_post_item_votecount / (float) totalvote) * 100f);
				int vote4Progress = (int) (((float) votePostOption4.vote_post_item_votecount / (float) totalvote) * 100f);

				holder.vote_option1_result_bar.setProgress(vote1Progress);
				holder.vote_option1_progress_txt.setText(vote1Progress + "%");

				holder.vote_option2_result_bar.setProgress(vote2Progress);
				holder.vote_option2_progress_txt.setText(vote2Progress + "%");

				holder.vote_option3_result_bar.setProgress(vote3Progress);
				holder.vote_option3_progress_txt.setText(vote3Progress + "%");

				holder.vote_option4_result_bar.setProgress(vote4Progress);
				holder.vote_option4_progress_txt.setText(vote4Progress + "%");
			}

		} catch (Exception e) {
			// Any exception while parsing or binding options, such as malformed JSON or a null
			// list, hides all four option blocks so the row still renders without a vote area.
			holder.vote_option1_all_layout.setVisibility(View.GONE);
			holder.vote_option2_all_layout.setVisibility(View.GONE);
			holder.vote_option3_all_layout.setVisibility(View.GONE);
			holder.vote_option4_all_layout.setVisibility(View.GONE);
			
		}

		return convertView;
	}

	/**
	 * The tapped view is disabled at once so repeated taps cannot start a second request while one
	 * is in flight; every outcome below enables it again.
	 */
	private void praisePost(final PostData postData, final View v) {

		v.setEnabled(false);

		// The request body is JSON built from this map, of the form
		// {"op":"praisepost","user_id":...,"post_id":...}; HashMap does not fix the key order in
		// that JSON.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "praisepost");
		map.put("user_id", user_id);
		map.put("post_id", postData.post_id);

		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			// The JSON body is wrapped in a UTF-8 StringEntity; that constructor can throw
			// UnsupportedEncodingException, handled at the end of this method.
			mFinalHttp.post("http://www.postserver.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);

							// The view is enabled again before the reply is checked; a false or
							// null result leaves the post unchanged and only restores the button.
							v.setEnabled(true);
							String result = t.toString();
							Log.e("water", "result = " + result);

							PublicDataResponData responData = new Gson()
									.fromJson(result,
											PublicDataResponData.class);

							// On success the post object in the backing list is changed in place,
							// so passing the same list to changeData redraws the row with the new
							// count, and the rebind disables the praise count.
							if (responData != null && responData.result) {
								postData.post_praise_able = true;
								postData.post_praise_count = postData.post_praise_count + 1;
								changeData(dataLinkedList);
								// A command message, not a chat message, goes to the publisher's
								// account. It carries the praise action and, as attributes, the
								// post's id, text and cover plus the praising user's name, avatar,
								// id and account.
								EMMessage cmdMsg = EMMessage
										.createSendMessage(EMMessage.Type.CMD);
								String action = MainTabActivity.ACTION_NOTIFY_PRAISE;
								CmdMessageBody cmdBody = new CmdMessageBody(
										action);
								String toUsername = postData.post_publisher_account; // 发送给某个人
								cmdMsg.setReceipt(toUsername);
								cmdMsg.setAttribute("post_id",
										postData.post_id);
								cmdMsg.setAttribute("post_name",
										postData.post_content);
								cmdMsg.setAttribute("post_cover",
										postData.post_cover_url_cropped);
								cmdMsg.setAttribute("user_name", user_name);
								cmdMsg.setAttribute("user_head_icon",
										user_head_icon);
								cmdMsg.setAttribute("user_id", user_id);
								cmdMsg.setAttribute("user_account",
										user_account);
								cmdMsg.setAttribute("to_user", postData.post_publisher_account);
								cmdMsg.addBody(cmdBody);

								// All three send callbacks are empty, so a failed notification
								// does not affect the praise already applied to the post.
								EMChatManager.getInstance().sendMessage(cmdMsg,
										new EMCallBack() {// 回调
											@Override
											public void onSuccess() {

											}

											@Override
											public void onProgress(int progress,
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
							// On an HTTP failure only the view is enabled again; the post and its
							// count stay as they were.
							v.setEnabled(true);
							super.onFailure(t, errorNo, strMsg);
						}
					});

		} catch (UnsupportedEncodingException e1) {
			// If the body could not be encoded, no request is sent and the view is enabled again.
			v.setEnabled(true);
			e1.printStackTrace();
		}
	}

	/**
	 * Replaces the backing list, which is not copied, and tells the list view to rebind every
	 * visible row.
	 */
	public void changeData(ArrayList<PostData> datas) {
		this.dataLinkedList = datas;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views after the first lookup. Each of the four vote options has a
	 * wrapper for the whole block (all_layout), a layout for choosing (layout, with txt), and a
	 * layout for results (result_layout, with the bar, result text and percentage text).
	 */
	static class ViewHolder {
		View title_line;
		TextView content_source;
		TextView user_come_city;
		TextView user_level;
		TextView user_name;
		RoundedImageView user_head_icon_img;

		TextView send_time;
		TextView content;
		ImageView content_item_img;
		TextView content_comment_count;
		TextView content_praise_count;

		TextView vote_option1_txt;
		LinearLayout vote_option1_layout;
		RelativeLayout vote_option1_result_layout;
		ProgressBar vote_option1_result_bar;
		TextView vote_option1_result_txt;
		TextView vote_option1_progress_txt;
		FrameLayout vote_option1_all_layout;

		TextView vote_option2_txt;
		LinearLayout vote_option2_layout;
		RelativeLayout vote_option2_result_layout;
		ProgressBar vote_option2_result_bar;
		TextView vote_option2_result_txt;
		TextView vote_option2_progress_txt;
		FrameLayout vote_option2_all_layout;

		TextView vote_option3_txt;
		LinearLayout vote_option3_layout;
		RelativeLayout vote_option3_result_layout;
		ProgressBar vote_option3_result_bar;
		TextView vote_option3_result_txt;
		TextView vote_option3_progress_txt;
		FrameLayout vote_option3_all_layout;

		TextView vote_option4_txt;
		LinearLayout vote_option4_layout;
		RelativeLayout vote_option4_result_layout;
		ProgressBar vote_option4_result_bar;
		TextView vote_option4_result_txt;
		TextView vote_option4_progress_txt;
		FrameLayout vote_option4_all_layout;

	}
}
