/*
 * Fills a list whose first row is a header showing the post itself and whose other rows each show
 * one comment. getView sends position 0 to getTopView, which inflates the header once, keeps its
 * widgets in fields and rebinds them all from mPostData on every call; every other position gets a
 * recycled comment row. Taps on the header's praise count and vote options call praisePost and
 * votePost. These post JSON to the server through FinalHttp, change mPostData in place when the
 * server accepts, and call notifyDataSetChanged so the header is redrawn from the new state. The
 * hosting screen hears of comment taps and accepted votes through VotePostInterface, and swaps in
 * new data with changeData, which also drops the cached header.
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
import com.welvetor.activity.PicShowActivity;
import com.welvetor.common.Common;
import com.welvetor.databean.PostCommentData;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class PostCommentAdapter extends BaseAdapter{

	/**
	 * Comments shown under the header. Row n (n >= 1) shows element n-1. The list is kept as
	 * passed, so a caller's changes to it appear on the next notifyDataSetChanged.
	 */
	private ArrayList<PostCommentData> mArrayList;
	private Context mContext;
	private LayoutInflater mInflator;
	/**
	 * Post drawn in the header. votePost and praisePost change its vote state, option counts,
	 * praise flag and praise count directly, and the header reads them back on the next rebind.
	 */
	private PostData mPostData;
	/**
	 * HTTP client supplied by the caller and used for both the vote request and the praise
	 * request.
	 */
	private FinalHttp mFinalHttp;

	/**
	 * Preferences file adminInfo. The four strings below are copied out of it once in the
	 * constructor, so later changes to the file are not seen by this adapter.
	 */
	private SharedPreferences sp;
	private String user_id;
	private String user_name_sp;
	private String user_account;
	private String user_head_icon;

	/**
	 * Gender icons drawn to the left of the city text. Their bounds are set once in the
	 * constructor.
	 */
	private Drawable man_drawable;
	private Drawable woman_drawable;

	/**
	 * Header widgets, looked up once from mTopView in getTopView and reused on every rebind of
	 * position 0.
	 */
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
	 * Each of the four vote rows has an outer frame, a tappable option layout shown before voting,
	 * and a result layout with bar, label and percentage shown after voting.
	 */
	LinearLayout vote_layout;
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
	 * Optional listener. Every call site checks it for null, so leaving it unset only silences
	 * comment taps and vote notices.
	 */
	public VotePostInterface mInterface;

	/**
	 * Header view kept across getView calls. Null means it must be inflated again, which
	 * changeData forces.
	 */
	private View mTopView;

	/**
	 * changeVote runs after the server accepts a vote, before the local counts are raised.
	 * postItemClick runs when a comment's text or text area is tapped.
	 */
	public interface VotePostInterface{
		public void changeVote();
		public void postItemClick(PostCommentData cd);
	}

	/**
	 * Avatars fall back to default_avatar, and covers to defalt_person_cover2, while loading, for
	 * an empty URL and on failure.
	 */
	private DisplayImageOptions headOptions;
	private DisplayImageOptions coverOptions;

	public void setInterface(VotePostInterface mInterface) {
		this.mInterface = mInterface;
	}

	public PostCommentAdapter(Context context,ArrayList<PostCommentData> arrayList,PostData pd,FinalHttp fh){
		mContext = context;
		mInflator = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		mArrayList = arrayList;
		mPostData = pd;
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel, halving
		// bitmap memory. Both caches let a row that scrolls back reuse the image already loaded.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar) // resource or drawable
		.showImageForEmptyUri(R.drawable.default_avatar) // resource or drawable
		.showImageOnFail(R.drawable.default_avatar) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2) // resource or drawable
		.showImageForEmptyUri(R.drawable.defalt_person_cover2) // resource or drawable
		.showImageOnFail(R.drawable.defalt_person_cover2) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mFinalHttp = fh;

		// Missing keys become empty strings, so with no stored login an empty user_id is sent to
		// the server rather than null.
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id","");
		user_name_sp = sp.getString("user_name","");
		user_account = sp.getString("user_account","");
		user_head_icon = sp.getString("user_head_icon", "");

		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
		// minimum size. Without this the icon would have zero size and draw nothing.
		man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(), man_drawable.getMinimumHeight());
		woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(), woman_drawable.getMinimumHeight());
	}

	@Override
	public int getCount() {
		// One extra row for the post header at position 0. An empty comment list still gives a
		// count of 1.
		return mArrayList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed. Comment rows carry their PostCommentData as view tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The header and the first comment both report id 0. Position 3 gives id 2.
		if(position==0){
			return 0;
		}
		return position-1;
	}

	@Override
	public int getItemViewType(int position) {
		// The header is type 1 and comments are type 0. This keeps the list from passing the
		// header as convertView to a comment row, where getTag would find no ViewHolder.
		return position>0?0:1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// convertView is passed to getTopView, but the cached header is returned no matter what
		// was passed.
		if(position == 0){
			view = getTopView(view);
		}else{
			ViewHolder vh;
			// Holder pattern: a new row is inflated and its children looked up once. A recycled
			// row gets them back from its tag.
			if(view == null){
				vh = new ViewHolder();
				view = mInflator.inflate(R.layout.post_comment_item, null);
				vh.user_name = (TextView) view.findViewById(R.id.user_name);
				vh.content = (TextView) view.findViewById(R.id.content);
				vh.comment_publisher_time = (TextView)view.findViewById(R.id.comment_publisher_time);
				vh.user_image = (RoundedImageView) view.findViewById(R.id.user_img);
				vh.content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
				view.setTag(vh);
			}else{
				vh = (ViewHolder) view.getTag();
			}
			// Shifted by one because position 0 is the header.
			PostCommentData pcd = mArrayList.get(position-1);
			vh.user_name.setText(pcd.comment_publisher_name);
			// Null or empty comment text hides the text view. Text containing face/png goes
			// through Common.handler; other text is set as it is.
			if(TextUtils.isEmpty(pcd.comment_content)){
				vh.content.setVisibility(View.GONE);
			}else{
				if(pcd.comment_content.contains("face/png")){
					vh.content.setVisibility(View.VISIBLE);
					vh.content.setText(Common.handler(mContext, 
							pcd.comment_content));
				}else{
					vh.content.setVisibility(View.VISIBLE);
					vh.content.setText(pcd.comment_content);
				}
			}
			// The avatar path in the data is relative and is prefixed with the server host here.
			// headOptions supplies the default avatar while loading or on failure.
			ImageLoader.getInstance().displayImage("http://www.forum-host.example" + pcd.comment_publisher_head_icon_url, vh.user_image,headOptions);
			// Times arrive as yyyy-MM-dd HH:mm:ss text and are formatted by Common.getBYHTime
			// after parsing. A string that fails to parse is shown unchanged.
			try {
				long time 
				= Common.stringToLong(pcd.comment_publisher_time,
						"yyyy-MM-dd HH:mm:ss");
				vh.comment_publisher_time.setText(Common
						.getBYHTime(mContext, time));
			} catch (ParseException e) {
				e.printStackTrace();
				vh.comment_publisher_time.setText(pcd.comment_publisher_time);
			}
			// Listeners read the comment from the view's tag, which is reset on every bind. A
			// recycled row therefore acts on the comment it shows now, not the one it was first
			// built for.
			vh.user_image.setTag(pcd);
			vh.user_image.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					PostCommentData pcd = (PostCommentData) v.getTag();
					Intent intent = new Intent();
					// Opens the commenter's profile, passing their id and account as extras.
					intent.setClass(mContext, OtherInfoActivity.class);
					intent.putExtra("user_id", pcd.comment_publisher_id);
					intent.putExtra("user_account", pcd.comment_publisher_account);
					mContext.startActivity(intent);
				}
			});
			vh.content_layout.setTag(pcd);
			// The text area and the text itself both forward to postItemClick, so a tap anywhere
			// on the comment body reaches the listener.
			vh.content_layout.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(mInterface != null){
						PostCommentData pcd = (PostCommentData) v.getTag();
						mInterface.postItemClick(pcd);
					}
				}
			});
			vh.content.setTag(pcd);
			vh.content.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(mInterface != null){
						PostCommentData pcd = (PostCommentData) v.getTag();
						mInterface.postItemClick(pcd);
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * Child views of one comment row, stored as that row's tag.
	 */
	static class ViewHolder{
		TextView user_name;
		TextView content;
		TextView comment_publisher_time;
		RoundedImageView user_image;
		LinearLayout content_layout;
	}
	
	/**
	 * Widget lookups happen only on the first call after construction or changeData. Every widget
	 * is still rebound from mPostData on each call, so in-place changes to the post show after
	 * notifyDataSetChanged.
	 */
	private View getTopView(View convertView){
		if(mTopView == null){
			mTopView = LayoutInflater.from(mContext).inflate(R.layout.post_detail_top_layout, null);
			content_source = (TextView) mTopView.findViewById(R.id.content_source);
			user_head_icon_img = (RoundedImageView) mTopView.findViewById(R.id.user_head_icon_img);
			user_name = (TextView) mTopView.findViewById(R.id.user_name);
			user_level = (TextView) mTopView.findViewById(R.id.user_level);
			user_come_city = (TextView) mTopView.findViewById(R.id.user_come_city);
			content_item_img = (ImageView) mTopView.findViewById(R.id.content_item_img);
			content = (TextView) mTopView.findViewById(R.id.content);
			send_time = (TextView) mTopView.findViewById(R.id.send_time);
			content_comment_count = (TextView) mTopView.findViewById(R.id.content_comment_count);
			content_praise_count = (TextView) mTopView.findViewById(R.id.content_praise_count);
			vote_layout = (LinearLayout) mTopView.findViewById(R.id.vote_layout);
			vote_option1_all_layout = (FrameLayout) mTopView.findViewById(R.id.vote_option1_all_layout);
			vote_option1_layout = (LinearLayout) mTopView.findViewById(R.id.vote_option1_layout);
			vote_option1_txt = (TextView) mTopView.findViewById(R.id.vote_option1_txt);
			vote_option1_result_layout = (RelativeLayout) mTopView.findViewById(R.id.vote_option1_result_layout);
			vote_option1_result_bar = (ProgressBar) mTopView.findViewById(R.id.vote_option1_result_bar);
			vote_option1_result_txt = (TextView) mTopView.findViewById(R.id.vote_option1_result_txt);
			vote_option1_progress_txt = (TextView) mTopView.findViewById(R.id.vote_option1_progress_txt);
			vote_option2_all_layout = (FrameLayout) mTopView.findViewById(R.id.vote_option2_all_layout);
			vote_option2_layout = (LinearLayout) mTopView.findViewById(R.id.vote_option2_layout);
			vote_option2_txt = (TextView) mTopView.findViewById(R.id.vote_option2_txt);
			vote_option2_result_layout = (RelativeLayout) mTopView.findViewById(R.id.vote_option2_result_layout);
			vote_option2_result_bar = (ProgressBar) mTopView.findViewById(R.id.vote_option2_result_bar);
			vote_option2_result_txt = (TextView) mTopView.findViewById(R.id.vote_option2_result_txt);
			vote_option2_progress_txt = (TextView) mTopView.findViewById(R.id.vote_option2_progress_txt);
			vote_option3_all_layout = (FrameLayout) mTopView.findViewById(R.id.vote_option3_all_layout);
			vote_option3_layout = (LinearLayout) mTopView.findViewById(R.id.vote_option3_layout);
			vote_option3_txt = (TextView) mTopView.findViewById(R.id.vote_option3_txt);
			vote_option3_result_layout = (RelativeLayout) mTopView.findViewById(R.id.vote_option3_result_layout);
			vote_option3_result_bar = (ProgressBar) mTopView.findViewById(R.id.vote_option3_result_bar);
			vote_option3_result_txt = (TextView) mTopView.findViewById(R.id.vote_option3_result_txt);
			vote_option3_progress_txt = (TextView) mTopView.findViewById(R.id.vote_option3_progress_txt);
			vote_option4_all_layout = (FrameLayout) mTopView.findViewById(R.id.vote_option4_all_layout);
			vote_option4_layout = (LinearLayout) mTopView.findViewById(R.id.vote_option4_layout);
			vote_option4_txt = (TextView) mTopView.findViewById(R.id.vote_option4_txt);
			vote_option4_result_layout = (RelativeLayout) mTopView.findViewById(R.id.vote_option4_result_layout);
			vote_option4_result_bar = (ProgressBar) mTopView.findViewById(R.id.vote_option4_result_bar);
			vote_option4_result_txt = (TextView) mTopView.findViewById(R.id.vote_option4_result_txt);
			vote_option4_progress_txt = (TextView) mTopView.findViewById(R.id.vote_option4_progress_txt);
		}
		// Tapping the community name opens CommunityDetailActivity with the post's community id,
		// and does nothing when the tag holds null.
		content_source.setText(mPostData.post_comefrom_communtity_name);
		content_source.setTag(mPostData);
		content_source.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostData pd = (PostData) v.getTag();
				if(pd != null){
					Intent intent = new Intent();
					intent.putExtra("communityid", pd.post_comefrom_communtity_id);
					intent.setClass(mContext, CommunityDetailActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		user_name.setText(mPostData.post_publisher_name);
		user_head_icon_img.setTag(mPostData);
		user_head_icon_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostData pd = (PostData) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, OtherInfoActivity.class);
				intent.putExtra("user_id", pd.post_publisher_id);
				intent.putExtra("user_account", pd.post_publisher_account);
				mContext.startActivity(intent);
			}
		});
		// The level label is shown, with the communityer string, only when the publisher is
		// flagged as owner.
		if(mPostData.post_publisher_is_owner){
			user_level.setVisibility(View.VISIBLE);
			user_level.setText(mContext
					.getString(R.string.communityer));
		}else{
			user_level.setVisibility(View.GONE);
		}
		user_come_city.setText(mPostData.post_publisher_fight_city);
		// A null sex or "male" gets the man icon. Any other value, including an empty string, gets
		// the woman icon.
		if(mPostData.post_publisher_sex == null
				|| mPostData.post_publisher_sex.equals("male")){
			user_come_city.setCompoundDrawables(man_drawable, null, null, null);
		}else{
			user_come_city.setCompoundDrawables(woman_drawable, null, null, null);
		}
		if(TextUtils.isEmpty(mPostData.post_content)){
			content.setVisibility(View.GONE);
		}else{
			if(mPostData.post_content.contains("face/png")){
				content.setVisibility(View.VISIBLE);
				content.setText(Common.handler(mContext, 
						mPostData.post_content));
			}else{
				content.setVisibility(View.VISIBLE);
				content.setText(mPostData.post_content);
			}
		}
		ImageLoader.getInstance().displayImage("http://www.forum-host.example" + mPostData.post_publisher_head_icon_url, user_head_icon_img,headOptions);
		// The cover is shown from the cropped URL. A tap splits post_cover_url_base on & with
		// Common.getSubString and opens PicShowActivity with that URL list; it does nothing when
		// the base field is empty.
		if(!TextUtils.isEmpty(mPostData.post_cover_url_cropped)){
			content_item_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://www.forum-host.example" + mPostData.post_cover_url_cropped,
					content_item_img,coverOptions);
			content_item_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(mPostData.post_cover_url_base)){
						ArrayList<String> sl = new ArrayList<String>();
						String[] images = Common.getSubString(mPostData.post_cover_url_base, "&");
						sl.addAll(Arrays.asList(images));
						Intent intent = new Intent();
						intent.setClass(mContext, PicShowActivity.class);
						intent.putExtra("imageurls",sl);
						mContext.startActivity(intent);
					}
				}
			});
		}else{
			content_item_img.setVisibility(View.GONE);
		}
		try {
			long time = Common.stringToLong(mPostData.post_send_time,"yyyy-MM-dd HH:mm:ss" );
			send_time.setText(Common.getBYHTime(mContext, time));
		} catch (ParseException e) {
			e.printStackTrace();
			send_time.setText(mPostData.post_send_time);
		}
		// Counts are joined to an empty string so setText gets text. An int passed to setText
		// would be taken as a resource id.
		content_comment_count.setText(mPostData.post_comment_count + "");
		content_praise_count.setText(mPostData.post_praise_count + "");
		// When post_praise_able is true, the count is shown selected and disabled, which is the
		// state praisePost sets after a successful praise. Otherwise it is enabled and a tap calls
		// praisePost. A listener left from an earlier bind stays in place in the true branch, but
		// a disabled view ignores taps.
		if(mPostData.post_praise_able){
			content_praise_count.setSelected(true);
			content_praise_count.setEnabled(false);
		}else{
			content_praise_count.setEnabled(true);
			content_praise_count.setSelected(false);
			content_praise_count.setTag(mPostData);
			content_praise_count.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PostData pd = (PostData) v.getTag();
					praisePost(pd, v);
				}
			});
		}
		// A null vote_post_item_data marks a post with no poll and hides the whole vote block.
		if(mPostData.vote_post_item_data == null){

			vote_layout.setVisibility(View.GONE);
		}else{
			vote_layout.setVisibility(View.VISIBLE);
			// After voting, each row shows its result layout instead of its tappable option
			// layout.
			if(mPostData.vote_post_isvoted){
				vote_option1_layout.setVisibility(View.GONE);
				vote_option1_result_layout.setVisibility(View.VISIBLE);
				vote_option2_layout.setVisibility(View.GONE);
				vote_option2_result_layout.setVisibility(View.VISIBLE);
				vote_option3_layout.setVisibility(View.GONE);
				vote_option3_result_layout.setVisibility(View.VISIBLE);
				vote_option4_layout.setVisibility(View.GONE);
				vote_option4_result_layout.setVisibility(View.VISIBLE);
			}else{
				vote_option1_layout.setVisibility(View.VISIBLE);
				vote_option1_result_layout.setVisibility(View.GONE);
				vote_option2_layout.setVisibility(View.VISIBLE);
				vote_option2_result_layout.setVisibility(View.GONE);
				vote_option3_layout.setVisibility(View.VISIBLE);
				vote_option3_result_layout.setVisibility(View.GONE);
				vote_option4_layout.setVisibility(View.VISIBLE);
				vote_option4_result_layout.setVisibility(View.GONE);
			}
			try {
				// The JSON options are parsed only when none are cached, then stored on mPostData.
				// Later rebinds reuse the same objects whose counts votePost raises; parsing again
				// would lose those increments.
				if(mPostData.votePostOptions == null || mPostData.votePostOptions.size() == 0){
					Type mType = new TypeToken<ArrayList<VotePostOption>>(){}.getType();
					Gson gson = new Gson();
					mPostData.votePostOptions = gson.fromJson(mPostData.vote_post_item_data, mType);
				}				
				// Options fill rows 1 to N and the rest are hidden. Each branch sets the text on
				// both the option view and the result view, so either state reads correctly.
				if(mPostData.votePostOptions.size()==0){
					vote_option1_all_layout.setVisibility(View.GONE);
					vote_option2_all_layout.setVisibility(View.GONE);
					vote_option3_all_layout.setVisibility(View.GONE);
					vote_option4_all_layout.setVisibility(View.GONE);
				}else if(mPostData.votePostOptions.size()==1){
					vote_option1_all_layout.setVisibility(View.VISIBLE);
					vote_option2_all_layout.setVisibility(View.GONE);
					vote_option3_all_layout.setVisibility(View.GONE);
					vote_option4_all_layout.setVisibility(View.GONE);
					final VotePostOption vpo0 = mPostData.votePostOptions.get(0);
					vote_option1_txt.setText(vpo0.vote_post_item_content);
					vote_option1_result_txt.setText(vpo0.vote_post_item_content);
					// With one option the bar is all or nothing: 100% when it has any votes, else
					// 0%.
					if(mPostData.votePostOptions.get(0).vote_post_item_votecount != 0){
						vote_option1_result_bar.setProgress(100);
						vote_option1_progress_txt.setText("100%");
					}else{
						vote_option1_result_bar.setProgress(0);
						vote_option1_progress_txt.setText("0%");
					}
					// The option object travels on the tag, so the listener votes for whichever
					// option this bind put on the row.
					vote_option1_txt.setTag(vpo0);
					vote_option1_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
				}else if(mPostData.votePostOptions.size()==2){
					vote_option1_all_layout.setVisibility(View.VISIBLE);
					vote_option2_all_layout.setVisibility(View.VISIBLE);
					vote_option3_all_layout.setVisibility(View.GONE);
					vote_option4_all_layout.setVisibility(View.GONE);
					final VotePostOption vpo0 = mPostData.votePostOptions.get(0);
					final VotePostOption vpo1 = mPostData.votePostOptions.get(1);
					vote_option1_txt.setText(vpo0.vote_post_item_content);
					vote_option1_result_txt.setText(vpo0.vote_post_item_content);
					vote_option2_txt.setText(vpo1.vote_post_item_content);
					vote_option2_result_txt.setText(vpo1.vote_post_item_content);
					// Percentages are cut off, not rounded. Counts 1 and 2 give a total of 3:
					// 1/3*100 = 33.3 becomes 33 and 2/3*100 = 66.7 becomes 66, which sum to 99.
					// With a zero total, 0f/0f is NaN, and NaN cast to int is 0, so every row
					// reads 0%.
					final int totalCount = vpo0.vote_post_item_votecount
							+ vpo1.vote_post_item_votecount;
					int pro0 = (int) ((float)vpo0.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro1 = (int) ((float)vpo1.vote_post_item_votecount
							/(float)totalCount * 100);
					vote_option1_result_bar.setProgress(pro0);
					vote_option1_progress_txt.setText(pro0+"%");
					vote_option2_result_bar.setProgress(pro1);
					vote_option2_progress_txt.setText(pro1+"%");
					vote_option1_txt.setTag(vpo0);
					vote_option1_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option2_txt.setTag(vpo1);
					vote_option2_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
				}else if(mPostData.votePostOptions.size()==3){
					vote_option1_all_layout.setVisibility(View.VISIBLE);
					vote_option2_all_layout.setVisibility(View.VISIBLE);
					vote_option3_all_layout.setVisibility(View.VISIBLE);
					vote_option4_all_layout.setVisibility(View.GONE);
					final VotePostOption vpo0 = mPostData.votePostOptions.get(0);
					final VotePostOption vpo1 = mPostData.votePostOptions.get(1);
					final VotePostOption vpo2 = mPostData.votePostOptions.get(2);
					vote_option1_txt.setText(vpo0.vote_post_item_content);
					vote_option1_result_txt.setText(vpo0.vote_post_item_content);
					vote_option2_txt.setText(vpo1.vote_post_item_content);
					vote_option2_result_txt.setText(vpo1.vote_post_item_content);
					vote_option3_txt.setText(vpo2.vote_post_item_content);
					vote_option3_result_txt.setText(vpo2.vote_post_item_content);
					// Same truncation: counts 1, 1 and 1 give 33% each, 99% in total.
					final int totalCount = vpo0.vote_post_item_votecount
							+ vpo1.vote_post_item_votecount
							+ vpo2.vote_post_item_votecount;
					int pro0 = (int) ((float)vpo0.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro1 = (int) ((float)vpo1.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro2 = (int) ((float)vpo2.vote_post_item_votecount
							/(float)totalCount * 100);
					vote_option1_result_bar.setProgress(pro0);
					vote_option1_progress_txt.setText(pro0+"%");
					vote_option2_result_bar.setProgress(pro1);
					vote_option2_progress_txt.setText(pro1+"%");
					vote_option3_result_bar.setProgress(pro2);
					vote_option3_progress_txt.setText(pro2+"%");
					vote_option1_txt.setTag(vpo0);
					vote_option1_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option2_txt.setTag(vpo1);
					vote_option2_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option3_txt.setTag(vpo2);
					vote_option3_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
				}else if(mPostData.votePostOptions.size()==4){
					vote_option1_all_layout.setVisibility(View.VISIBLE);
					vote_option2_all_layout.setVisibility(View.VISIBLE);
					vote_option3_all_layout.setVisibility(View.VISIBLE);
					vote_option4_all_layout.setVisibility(View.VISIBLE);
					final VotePostOption vpo0 = mPostData.votePostOptions.get(0);
					final VotePostOption vpo1 = mPostData.votePostOptions.get(1);
					final VotePostOption vpo2 = mPostData.votePostOptions.get(2);
					final VotePostOption vpo3 = mPostData.votePostOptions.get(3);
					vote_option1_txt.setText(vpo0.vote_post_item_content);
					vote_option1_result_txt.setText(vpo0.vote_post_item_content);
					vote_option2_txt.setText(vpo1.vote_post_item_content);
					vote_option2_result_txt.setText(vpo1.vote_post_item_content);
					vote_option3_txt.setText(vpo2.vote_post_item_content);
					vote_option3_result_txt.setText(vpo2.vote_post_item_content);
					vote_option4_txt.setText(vpo3.vote_post_item_content);
					vote_option4_result_txt.setText(vpo3.vote_post_item_content);
					// Counts 1, 1, 1 and 0 give 33%, 33%, 33% and 0%.
					final int totalCount = vpo0.vote_post_item_votecount
							+ vpo1.vote_post_item_votecount
							+ vpo2.vote_post_item_votecount
							+ vpo3.vote_post_item_votecount;
					int pro0 = (int) ((float)vpo0.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro1 = (int) ((float)vpo1.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro2 = (int) ((float)vpo2.vote_post_item_votecount
							/(float)totalCount * 100);
					int pro3 = (int) ((float)vpo3.vote_post_item_votecount
							/(float)totalCount * 100);
					vote_option1_result_bar.setProgress(pro0);
					vote_option1_progress_txt.setText(pro0+"%");
					vote_option2_result_bar.setProgress(pro1);
					vote_option2_progress_txt.setText(pro1+"%");
					vote_option3_result_bar.setProgress(pro2);
					vote_option3_progress_txt.setText(pro2+"%");
					vote_option4_result_bar.setProgress(pro3);
					vote_option4_progress_txt.setText(pro3+"%");
					vote_option1_txt.setTag(vpo0);
					vote_option1_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option2_txt.setTag(vpo1);
					vote_option2_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option3_txt.setTag(vpo2);
					vote_option3_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
					vote_option4_txt.setTag(vpo3);
					vote_option4_txt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VotePostOption vo = (VotePostOption) v.getTag();
							votePost(vo,v);
						}
					});
				}
			} catch (Exception e) {
				// Any exception while parsing or binding the options, such as malformed JSON from
				// Gson, hides all four rows but leaves the vote block itself visible.
				vote_option1_all_layout.setVisibility(View.GONE);
				vote_option2_all_layout.setVisibility(View.GONE);
				vote_option3_all_layout.setVisibility(View.GONE);
				vote_option4_all_layout.setVisibility(View.GONE);
			}
		}
		return mTopView;
	}

	/**
	 * Sends one vote for the given option unless the post is already marked voted. v is disabled
	 * for the round trip, so repeated taps send nothing until a reply or error enables it again.
	 */
	private void votePost(final VotePostOption option,final View v){
		if(!mPostData.vote_post_isvoted){
			v.setEnabled(false);
			// The body is a JSON object with op voteoneoption, the user id, the post id and the
			// option letter, posted as a UTF-8 string entity.
			Map<String,Object> msgMap = new HashMap<String,Object>();
			msgMap.put("op", "voteoneoption");
			msgMap.put("user_id",user_id);
			msgMap.put("vote_post_id", mPostData.post_id);
			msgMap.put("vote_post_item_letter", option.vote_post_item_letter);
			Log.e("water", "json = " + new Gson().toJson(msgMap));
			try {
				mFinalHttp.post("http://www.forum-host.example/Home/OpenWrite",
						new StringEntity(new Gson().toJson(msgMap), "UTF-8"), null,
						new AjaxCallBack<Object>(){

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						v.setEnabled(true);
						String result = t.toString();
						Log.e("water", "result = " + result);
						PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
						// On acceptance the listener is told first. Then the post is marked voted
						// and the matching option's count is raised by one, so the redraw shows
						// result bars that include this vote without fetching again. The match
						// uses equals against the clicked option, whose tag holds an element taken
						// from votePostOptions itself.
						if(publicDataResponData.result){
							if(mInterface != null){
								mInterface.changeVote();
							}
							mPostData.vote_post_isvoted = true;
							for(int i=0;i<mPostData.votePostOptions.size();i++){
								VotePostOption vOption 
								= mPostData.votePostOptions.get(i);
								if(vOption.equals(option)){
									vOption.vote_post_item_votecount += 1;
									break;
								}
							}
							// Rebinds position 0 through getTopView, which now takes the voted
							// branch.
							notifyDataSetChanged();
						}else{
							Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A network or HTTP failure enables the option again and shows the
						// vote_failed toast. The post stays unvoted, so the user can tap again.
						v.setEnabled(true);
						Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} catch (UnsupportedEncodingException e) {
				// The StringEntity constructor declares UnsupportedEncodingException. If it is
				// thrown, no request was sent, so the view is enabled again and the failure toast
				// shown.
				v.setEnabled(true);
				Common.showToast(mContext, R.string.vote_failed, Gravity.CENTER);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has no already-praised check of its own. The header keeps the count disabled once
	 * post_praise_able is true, so this is only reached while that flag is false.
	 */
	private void praisePost(final PostData pd,final View v){
		v.setEnabled(false);
		// The body is op praisepost with the user id and post id, as UTF-8 JSON.
		Map<String,Object> msgMap = new HashMap<String,Object>();
		msgMap.put("op", "praisepost");
		msgMap.put("user_id",user_id);
		msgMap.put("post_id", pd.post_id);
		Log.e("water", "json = " + new Gson().toJson(msgMap));
		try {
			mFinalHttp.post("http://www.forum-host.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(msgMap), "UTF-8"), null,
					new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The view is enabled here first. On success, notifyDataSetChanged then
					// rebinds the header with post_praise_able true, which disables the count
					// again.
					v.setEnabled(true);
					String result = t.toString();
					Log.e("water", "result = " + result);
					PublicDataResponData pdr 
					= new Gson().fromJson(result, PublicDataResponData.class);
					// A null parse result or a false result leaves the post unchanged, shows
					// nothing, and leaves the view enabled for another try.
					if(pdr != null && pdr.result){
						pd.post_praise_able = true;
						pd.post_praise_count += 1;
						notifyDataSetChanged();
						// After the local update, a command message with action
						// ACTION_NOTIFY_PRAISE goes through the chat SDK to the publisher's
						// account. It carries the post id, the post text as post_name, the cropped
						// cover, and the current user's name, avatar, id and account.
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						String action = MainTabActivity.ACTION_NOTIFY_PRAISE;
						CmdMessageBody cmdBody = new CmdMessageBody(action);
						String toUsername = pd.post_publisher_account;
						cmdMsg.setReceipt(toUsername);
						cmdMsg.setAttribute("post_id", pd.post_id);
						cmdMsg.setAttribute("post_name", pd.post_content);
						cmdMsg.setAttribute("post_cover", pd.post_cover_url_cropped);
						cmdMsg.setAttribute("user_name", user_name_sp);
						cmdMsg.setAttribute("user_head_icon", user_head_icon);
						cmdMsg.setAttribute("user_id", user_id);
						cmdMsg.setAttribute("user_account", user_account);
						cmdMsg.setAttribute("to_user", pd.post_publisher_account);
						cmdMsg.addBody(cmdBody);
						// The send callbacks are empty, so a failed notification does not affect
						// the praise already recorded.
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
					// On failure the view is enabled again with no toast, and the post's praise
					// state is unchanged.
					v.setEnabled(true);
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			v.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the comments and the post. Clearing mTopView makes the next getView for position 0
	 * inflate a fresh header and look up its widgets again. A PostData with no cached options
	 * parses its own JSON on that first bind.
	 */
	public void changeData(ArrayList<PostCommentData> arrayList,PostData pd){
		mArrayList = arrayList;
		mPostData = pd;
		mTopView = null;
		notifyDataSetChanged();
	}
}
