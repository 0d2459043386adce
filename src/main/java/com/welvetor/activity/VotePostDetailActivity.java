/*
 * Shows one vote post with its paged comment list, and lets the signed-in user comment, reply with
 * emoji faces, delete their own comments or post, favorite, report and share. onCreate reads the
 * user identity from shared preferences and the post from the intent, then builds the views. It
 * then either shows the passed post and loads comments, or fetches the post first and loads
 * comments from that request's success callback. Every server action posts a JSON map keyed by
 * "op" through the one shared FinalHttp and parses the reply with Gson in its callback. Reply
 * state lives in has_reply plus the target comment stored as the edit box's tag, and is cleared
 * after a sent comment or when the keyboard closes on an empty box.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvetor.R;
import com.welvetor.adapter.FaceGVAdapter;
import com.welvetor.adapter.FaceVPAdapter;
import com.welvetor.adapter.PostCommentAdapter;
import com.welvetor.adapter.PostCommentAdapter.VotePostInterface;
import com.welvetor.common.Common;
import com.welvetor.databean.PostCommentData;
import com.welvetor.databean.PostData;
import com.welvetor.response.PublicCommentDataResponData;
import com.welvetor.response.PublicDataResponData;
import com.welvetor.response.PublicResponData;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.ReportTypeDialog;
import kankan.wheel.widget.ReportTypeDialog.ReportInterface;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class VotePostDetailActivity extends BaseActivity implements OnLayoutChangeListener {
	
	/**
	 * Created in onCreate only when a nonzero post id exists, and handed to every
	 * ReportTypeDialog; the type the user picks goes straight to reportPost.
	 */
	private ReportTypeDialog.ReportInterface reportInterface;
	/**
	 * Preferences named "adminInfo"; the four user fields below are read from it once in onCreate
	 * and are not refreshed while the activity lives.
	 */
	private SharedPreferences sp;
	
	public static final int POST_CHANGE_REQUEST_CODE = 101;
	private ImageView backimg,moreimg,face_img;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * May be replaced by a new list object on a fresh load, so the adapter is always given the
	 * current reference again through changeData or its constructor.
	 */
	private ArrayList<PostCommentData> postCommentDatas = new ArrayList<PostCommentData>();
	private PostCommentAdapter postCommentAdapter;
	private EditText send_comment_edit;
	private FinalHttp finalHttp;
	private Button send_btn;
	private LinearLayout moreLayout,delete_layout,loading_layout;
	private TextView shareTextView,reportTextView,favoriteTextView,delete_txt;
	private String user_id,user_name,user_head_icon,user_account;
	/**
	 * postid 0 means no post was given. columns and rows size the emoji grid: each page holds
	 * columns * rows - 1 = 23 faces plus one delete cell.
	 */
	private int postid,columns = 6,rows = 4;
	private PostData postData;
	private View activityRootView;
	/**
	 * keyHeight is one third of the display height, e.g. 1920 gives 640; onLayoutChange treats a
	 * root bottom change larger than that as the keyboard opening or closing.
	 */
	private int screenHeight = 0;
    private int keyHeight=0;
    /**
     * True while the user is replying to someone else's comment; the comment being answered is
     * kept as the tag of send_comment_edit.
     */
    private boolean has_reply = false;
    /**
     * no_deleteable comes from the intent and hides the delete option even for the owner;
     * is_change is set when the adapter reports a vote change and makes leaving return RESULT_OK.
     */
    private boolean no_deleteable,is_change;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votedetail);
		activityRootView = findViewById(R.id.root_layout);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		keyHeight = screenHeight / 3;
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		user_name = sp.getString("user_name", "");
		user_head_icon = sp.getString("user_head_icon", "");
		user_account = sp.getString("user_account", "");
		// getExtras() is used without a null check, so the launching intent must carry extras
		// holding either "postdata" or an int "postid".
		postData = (PostData) getIntent().getExtras().getSerializable("postdata");
		no_deleteable = getIntent().getExtras().getBoolean("no_deleteable",false);
		if (postData!=null) {
			postid = postData.post_id;
		} else {
			postid = getIntent().getExtras().getInt("postid");
		}
		// When neither source gives a nonzero id, the report callback, views, listeners and
		// requests are never set up, and the screen stays as the bare layout.
		if (postid!=0) {
			
			reportInterface = new ReportInterface() {
				
				@Override
				public void reportType(int type) {
					reportPost(type);
				}
			}; 
			
			// Order matters: initView builds the emoji pager from staticFacesList, so the faces
			// must be listed first, and updateView needs delete_layout, which initView finds.
			initStaticFaces();
			initView();
			
			// With a post already in hand it is shown at once and page 1 of comments loads with
			// the spinner; otherwise getPostData fetches the post and starts the comment load
			// itself.
			if (postData!=null) {
				updateView();
				getPostContent(postid,true,true);
			}else {
				getPostData(postid);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here so onLayoutChange sees the root layout shrink and grow as the soft
		// keyboard appears and disappears.
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	private List<String> staticFacesList;
	/**
	 * Lists the asset file names under face/png and drops the delete icon, so it is not counted as
	 * a face; viewPagerItem appends it to each page instead. The list is created before listing,
	 * so on an exception it stays as filled so far.
	 */
	private void initStaticFaces() {
		try {
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");
			//将Assets中的表情名称转为字符串一一添加进staticFacesList
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			//去掉删除图片
			staticFacesList.remove("emotion_del_normal.png");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LinearLayout chat_face_container,mDotsLayout;
	private List<View> views = new ArrayList<View>();
	private ViewPager mViewPager;
	
	/**
	 * Builds one grid page and one 16x16 dot per page; the first dot is selected because the pager
	 * starts on page 0.
	 */
	private void initViewPager() {
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			LayoutParams params = new LayoutParams(16,16);
			mDotsLayout.addView(dotsItem(i),params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		mDotsLayout.getChildAt(0).setSelected(true);
	}
	
	/**
	 * The dot's id is set to its page index.
	 */
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * Keeps exactly one dot selected, the one whose index equals the page now shown.
	 */
	class PageChange implements OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}
	}
	
	/**
	 * Ceiling division by the 23 faces a page holds: 50 faces gives 50 % 23 = 4, not 0, so 50 / 23
	 * + 1 = 3 pages; 46 faces gives exactly 2.
	 */
	private int getPagerCount() {
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
				: count / (columns * rows - 1) + 1;
	}
	
	/**
	 * Page position takes faces from position * 23 up to the smaller of (position + 1) * 23 and
	 * the list size; with 50 faces, page 2 takes indices 46 to 50, which is 4 faces plus the
	 * delete cell.
	 */
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		/**
		 * 注：因为每一页末尾都有一个减号按钮，所以每一页实际表情数为columns * rows – 1
		 */
		List<String> subList = new ArrayList<String>();
		subList.addAll(staticFacesList
				.subList(position * (columns * rows - 1),
						(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
								.size() : (columns * rows - 1)
								* (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, VotePostDetailActivity.this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The asset name is read from the clicked cell's second child TextView, so
					// this depends on the cell layout FaceGVAdapter builds; a wrong cast is caught
					// and only printed.
					String png = ((TextView) ((LinearLayout) view)
							.getChildAt(1)).getText().toString();
					if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
						insert(getFace(png));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}
	
	// 向输入框里添加表情
	private void insert(CharSequence text) {
		// If text is selected it is removed first, then the face is inserted at the collapsed
		// cursor, so a face replaces the selection as typing would.
		int iCursorStart = Selection.getSelectionStart(send_comment_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd(send_comment_edit.getText());
		if (iCursorStart != iCursorEnd) {
			send_comment_edit.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(send_comment_edit.getText());
		send_comment_edit.getText().insert(iCursor, text);
	}

	// 删除图标执行事件
	private void delete() {
		// Acts as backspace. A selection is removed whole. At a plain cursor, a face token ending
		// at the cursor is removed as one 29-character unit, otherwise one character. A cursor at
		// 0 removes nothing.
		if (send_comment_edit.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd(send_comment_edit.getText());
			int iCursorStart = Selection.getSelectionStart(send_comment_edit.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						// Only the length of this sample token, 29 characters, is used here.
						String st = "#[face/png/f_static_000.png]#";
						send_comment_edit.getText().delete(iCursorEnd - st.length(), iCursorEnd);
					} else {
						send_comment_edit.getText().delete(iCursorEnd - 1, iCursorEnd);
					}
				} else {
					send_comment_edit.getText().delete(iCursorStart, iCursorEnd);
				}
			}
		}
	}

	// 查找表情
	private boolean isDeletePng(int cursor) {
		String st = "#[face/png/f_static_000.png]#";
		// Takes the text before the cursor and tests whether its last 29 characters form a face
		// token with a three-digit number; text shorter than 29 characters cannot end in one, so
		// it gives false.
		String content = send_comment_edit.getText().toString().substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(content.length() - st.length(),content.length());
			String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}
	
	/**
	 * Wraps the asset name as "#[name]#" and lays an ImageSpan of the decoded asset bitmap over
	 * the whole token. The box shows the picture while getText().toString(), which sendComment
	 * sends, keeps the token text. If opening or decoding fails, the builder is returned with the
	 * bare token or empty.
	 */
	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			InputStream face = getAssets().open(png);
			sb.setSpan(new ImageSpan(VotePostDetailActivity.this, BitmapFactory
					.decodeStream(face)), sb.length()
					- tempText.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			face.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
	
	private void initView() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The loading overlay stays hidden until a request shows it.
		loading_layout.setVisibility(View.GONE);
		backimg = (ImageView) findViewById(R.id.back_img);
		moreimg = (ImageView) findViewById(R.id.detail_more_img);
		backimg.setOnClickListener(onClickListener);
		moreimg.setOnClickListener(onClickListener);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.post_detail_comment_listview);
		face_img = (ImageView) findViewById(R.id.face_img);
		send_comment_edit = (EditText) findViewById(R.id.send_comment_edit);
		send_btn = (Button) findViewById(R.id.send_btn);
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);
		favoriteTextView = (TextView) findViewById(R.id.favorite_txt);
		shareTextView = (TextView) findViewById(R.id.share_txt);
		reportTextView = (TextView) findViewById(R.id.report_txt);
		delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
		delete_txt = (TextView) findViewById(R.id.delete_txt);
		// The more menu starts collapsed and is toggled by detail_more_img.
		moreLayout.setVisibility(View.GONE);
		favoriteTextView.setOnClickListener(onClickListener);
		shareTextView.setOnClickListener(onClickListener);
		reportTextView.setOnClickListener(onClickListener);
		delete_txt.setOnClickListener(onClickListener);
		face_img.setOnClickListener(onClickListener);
		send_btn.setOnClickListener(onClickListener);
		send_comment_edit.setOnClickListener(onClickListener);
		
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		initViewPager();
		
	}
	
	/**
	 * The delete option shows only when no_deleteable is false and the post's publisher id equals
	 * the current user id; with postData null the layout's visibility is left unchanged.
	 */
	private void updateView() {
		if (no_deleteable) {
			delete_layout.setVisibility(View.GONE);
		}else {
			if (postData!=null) {
				if (postData.post_publisher_id.equals(user_id)) {
					delete_layout.setVisibility(View.VISIBLE);
				}else {
					delete_layout.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Fetches the post by id and parses the reply directly as PostData, whose result flag decides
	 * success. On success, post_id is set from the requested id before the view is updated and
	 * comments are loaded. On any failure only the overlay is hidden.
	 */
	private void getPostData(final int postid) {
		if (loading_layout!=null) {
			loading_layout.setVisibility(View.VISIBLE);
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "getvotepostdetail");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = "+result);
					
					postData = new Gson().fromJson(result, PostData.class);
					if (postData!=null&&postData.result) {
						postData.post_id = postid;
						
						updateView();
						
						getPostContent(postid,true,true);
					}else {
						if (loading_layout!=null) {
							loading_layout.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (loading_layout!=null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			if (loading_layout!=null) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * pageno is the last requested 1-based comment page; page_size holds the server's
	 * comment_page_size, which pull-up compares with pageno to decide whether more pages exist.
	 */
	private int pageno = 1,page_size = 1;
	
	/**
	 * isfresh restarts at page 1 and replaces the list, otherwise the current pageno is fetched
	 * and appended; hasloading only controls whether a fresh load shows the full-screen overlay.
	 */
	private void getPostContent(final int postid,boolean hasloading,final boolean isfresh) {
		if (isfresh) {
			// Clearing and notifying before the request empties the shown list at once, so old
			// rows are not displayed while the new page is awaited.
			postCommentDatas.clear();
			if (postCommentAdapter != null) {
				postCommentAdapter.notifyDataSetChanged();
			}
			pageno = 1;
			if (loading_layout!=null&&hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "getnormalpostcomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		map.put("page_no", pageno);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (mPullRefreshListView!=null) {
						mPullRefreshListView.onRefreshComplete();
					}
					if (loading_layout!=null) {
						loading_layout.setVisibility(View.GONE);
					}
					String result = t.toString();
					PublicCommentDataResponData publicCommentDataResponData = new Gson().fromJson(result, PublicCommentDataResponData.class);
					// Only a true result changes the list; on false the refresh simply ends,
					// leaving a fresh load's list empty.
					if (publicCommentDataResponData.result) {
						page_size = publicCommentDataResponData.comment_page_size;
						Type listType = new TypeToken<ArrayList<PostCommentData>>() {}.getType();
						if (isfresh) {
							// A fresh load swaps in a new list object; updateListView passes it on
							// to the adapter.
							postCommentDatas = new Gson().fromJson(publicCommentDataResponData.data, listType);
						}else {
							ArrayList<PostCommentData> pageCommentDatas = new Gson().fromJson(publicCommentDataResponData.data, listType);
							postCommentDatas.addAll(pageCommentDatas);
						}
						updateListView();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// the page that failed is asked for again by the next pull-up
					if (!isfresh) {
						pageno--;
					}
					if (mPullRefreshListView!=null) {
						mPullRefreshListView.onRefreshComplete();
					}
					if (loading_layout!=null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			if (mPullRefreshListView!=null) {
				mPullRefreshListView.onRefreshComplete();
			}
			if (loading_layout!=null) {
				loading_layout.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * The first call creates the adapter, binds it to the inner ListView and installs the pull and
	 * item callbacks. Later calls only hand the current list and post to changeData.
	 */
	private void updateListView() {
		if (postCommentAdapter==null) {
			postCommentAdapter = new PostCommentAdapter(VotePostDetailActivity.this, postCommentDatas, postData, finalHttp);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(postCommentAdapter);
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							VotePostDetailActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// 更新显示的Label
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getPostContent(postid,false,true);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							VotePostDetailActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// 更新显示的Label
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// E.g. page_size 3 with pageno 3: no request is made; message 100 is posted
					// 1000 ms later and ends the pull spinner with a no-more-content toast.
					if (pageno>=page_size) {
						Message msg = new Message();
						msg.what = 100;
						mHandler.sendMessageDelayed(msg, 1000);
					}else {
						// pageno is advanced before the request, and a failed append decrements it
						// again.
						pageno++;
						getPostContent(postid,false,false);
					}
					
				}

			});
			postCommentAdapter.setInterface(new VotePostInterface() {
				
				@Override
				public void postItemClick(final PostCommentData data) {
					// Tapping one's own comment offers deletion; tapping anyone else's enters
					// reply mode.
					if (data.comment_publisher_id.equals(user_id)) {
						AlertDialog.Builder builder = new Builder(VotePostDetailActivity.this);  
				        builder.setMessage(R.string.sure_to_delete);  
				        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {  
				  
				            public void onClick(DialogInterface dialog, int whichButton) {   
				                //向服务器请求删除评论的操作
				            	deleteComment(data);
				            }  
				        });  
				  
				        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {  
				  
				            public void onClick(DialogInterface dialog, int whichButton) {  
				                // 点击“取消”后不做任何操作
				            }  
				        }); 
				        builder.show();
					}else {
						Log.e("water", "comment has reply");
						has_reply = true;
						// sendComment reads this tag back both to prefix the content and to pick
						// who receives the reply notification.
						send_comment_edit.setTag(data);
						send_comment_edit.setHint(getString(R.string.replay)+data.comment_publisher_name+":");
						showSoftInputView();
					}
					
				}

				@Override
				public void changeVote() {
					is_change = true;
				}
			});
		}else {
			postCommentAdapter.changeData(postCommentDatas,postData);
		}
	}
	
	/**
	 * After the server confirms, the same comment object is removed from the local list and the
	 * adapter refreshed, without refetching the page.
	 */
	private void deleteComment(final PostCommentData commentData) {
		startProgressDialog(VotePostDetailActivity.this, getString(R.string.waitting));
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "deletecomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		map.put("comment_id", commentData.comment_id);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					stopProgressDialog();
					Log.e("water", "result = "+result);
					PublicResponData publicResponData = new Gson().fromJson(result, PublicResponData.class);
					if (publicResponData.result) {
						postCommentDatas.remove(commentData);
						if (postCommentAdapter!=null) {
							postCommentAdapter.changeData(postCommentDatas,postData);
						}
						Common.showToast(VotePostDetailActivity.this, R.string.delete_comment_success, Gravity.CENTER);
					}else {
						//删除评论失败
						Common.showToast(VotePostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					//删除评论失败
					Common.showToast(VotePostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
					Log.e("water", "获取hot post 失败"+errorNo);
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			//删除评论失败
			Common.showToast(VotePostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
			stopProgressDialog();
		}
	}
	
	/**
	 * Deletes the post with no confirmation step; on success the caller gets RESULT_OK and the
	 * activity finishes.
	 */
	private void deletePost() {
		startProgressDialog(VotePostDetailActivity.this, getString(R.string.waitting));
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "deletepost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					stopProgressDialog();
					Log.e("water", "result = "+result);
					PublicResponData publicResponData = new Gson().fromJson(result, PublicResponData.class);
					if (publicResponData.result) {
						Common.showToast(VotePostDetailActivity.this, R.string.delete_post_success, Gravity.CENTER);
						setResult(RESULT_OK);
						finish();
					}else {
						Common.showToast(VotePostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(VotePostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Common.showToast(VotePostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
			stopProgressDialog();
		}
	}
	
	/**
	 * The send button stays disabled until a response or an encoding error. In reply mode with a
	 * stored comment, the sent content becomes the reply string, the publisher's name and a colon,
	 * followed by the typed text.
	 */
	private void sendComment(final String comment) {
		startProgressDialog(VotePostDetailActivity.this, getString(R.string.waitting));
		send_btn.setEnabled(false);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "sendcomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		if (has_reply) {
			PostCommentData commentData = (PostCommentData) send_comment_edit.getTag();
			if (commentData!=null) {
				map.put("comment_content", getString(R.string.replay)+commentData.comment_publisher_name+":"+comment);
			}else {
				map.put("comment_content", comment);
			}
		}else {
			map.put("comment_content", comment);
		}
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					send_btn.setEnabled(true);
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if (publicDataResponData.result) {
						//发送成功之后 通知被回复的评论者
						if (has_reply) {
							final PostCommentData commentData = (PostCommentData) send_comment_edit.getTag();
							if (commentData!=null&&!commentData.comment_publisher_account.equals(user_account)) {
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
				        		String action = MainTabActivity.ACTION_NOTIFY_COMMENT;
				        		CmdMessageBody cmdBody = new CmdMessageBody(action);
				        		cmdMsg.setReceipt(commentData.comment_publisher_account);
				        		cmdMsg.setAttribute("post_id", postid);
				        		cmdMsg.setAttribute("user_name", user_name);
				        		cmdMsg.setAttribute("user_head_icon", user_head_icon);
				        		cmdMsg.setAttribute("comment", comment);
				        		cmdMsg.setAttribute("to_user", commentData.comment_publisher_account);
				        		
				        		cmdMsg.addBody(cmdBody);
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
						
						// Reply state and the box are reset before the list is reloaded from page
						// 1.
						has_reply = false;
						send_comment_edit.setText("");
						send_comment_edit.setTag(null);
						if (postData!=null) {
							// The local comment count is raised so the postData given to the
							// adapter reflects the new comment without refetching the post.
							postData.post_comment_count = postData.post_comment_count + 1;
						}
						getPostContent(postid,true,true);
						//发送成功之后 通知帖子发布者
						if (postData!=null&&!postData.post_publisher_account.equals(user_account)) {
							EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
			        		String action = MainTabActivity.ACTION_NOTIFY_COMMENT;
			        		CmdMessageBody cmdBody = new CmdMessageBody(action);
			        		cmdMsg.setReceipt(postData.post_publisher_account);
			        		cmdMsg.setAttribute("post_id", postid);
			        		cmdMsg.setAttribute("user_name", user_name);
			        		cmdMsg.setAttribute("user_head_icon", user_head_icon);
			        		cmdMsg.setAttribute("comment", comment);
			        		cmdMsg.setAttribute("to_user", postData.post_publisher_account);
			        		
			        		cmdMsg.addBody(cmdBody);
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
						
						
					}else {
						//发表评论失败
						stopProgressDialog();
						Common.showToast(VotePostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					send_btn.setEnabled(true);
					stopProgressDialog();
					Common.showToast(VotePostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			send_btn.setEnabled(true);
			stopProgressDialog();
			Common.showToast(VotePostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
		}
	}
	
	/**
	 * Needs non-empty post content. Content longer than 30 characters is cut to its first 29 plus
	 * "...", so 45 characters become a 32-character title and text. The cropped cover path, when
	 * present, is appended to the site host, else a default icon is used. The share URL is set
	 * only when the post has one.
	 */
	private void showShare() {
    	if (postData==null) {
    		Common.showToast(VotePostDetailActivity.this, R.string.share_null, Gravity.CENTER);
		}else {
			if (TextUtils.isEmpty(postData.post_content)) {
				Common.showToast(VotePostDetailActivity.this, R.string.share_null, Gravity.CENTER);
			}else {
				String contentString = "";
	    		if (postData.post_content.length()>30) {
	    			contentString = postData.post_content.substring(0, 29)+"...";
				}else {
					contentString = postData.post_content;
				}
	    		ShareSDK.initSDK(VotePostDetailActivity.this);
	    		 OnekeyShare oks = new OnekeyShare();
	    		 //关闭sso授权
	    		 oks.setTheme(OnekeyShareTheme.CLASSIC);
	    		 oks.setDialogMode();
	    		 oks.disableSSOWhenAuthorize(); 
	    		 oks.setTitle(contentString);
	    		 oks.setText(contentString);
	    		 if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
	    			 oks.setImageUrl("http://www.postboard.example"+postData.post_cover_url_cropped);
				 }else {
					 oks.setImageUrl("http://www.postboard.example/Public/pic/common/ic_launcher.png");
				}
	    		 if (!TextUtils.isEmpty(postData.post_share_url)) {
	    			 oks.setUrl(postData.post_share_url);
                 }
                
	    		 oks.show(VotePostDetailActivity.this);
			}
		}
	}
	
	/**
	 * Server result only drives a toast; an encoding error just closes the dialog without a
	 * message.
	 */
	private void favoritePost() {
		startProgressDialog(VotePostDetailActivity.this, getString(R.string.waitting));
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "favoritepost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if (publicDataResponData.result) {
						//收藏成功
						Common.showToast(VotePostDetailActivity.this, R.string.favorite_post_success, Gravity.CENTER);
						
					}else {
						//收藏失败
						Common.showToast(VotePostDetailActivity.this, R.string.favorite_post_fail, Gravity.CENTER);
						
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(VotePostDetailActivity.this, R.string.favorite_post_fail, Gravity.CENTER);
					
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * The type picked in ReportTypeDialog is sent unchanged as report_type.
	 */
	private void reportPost(int type) {
		startProgressDialog(VotePostDetailActivity.this, getString(R.string.waitting));
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("op", "reportpost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		map.put("report_type",type);
		Log.e("water", "json = "+new Gson().toJson(map));
		try {
			finalHttp.post("http://www.postboard.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if (publicDataResponData.result) {
						//举报成功
						Common.showToast(VotePostDetailActivity.this, R.string.report_post_success, Gravity.CENTER);
					}else {
						//举报失败
						Common.showToast(VotePostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
						
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(VotePostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
					
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			Common.showToast(VotePostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
			e.printStackTrace();
		}
	}
	
	/**
	 * One listener serves every clickable view set up in initView and dispatches on the view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				// Same outcome as onBackPressed: RESULT_OK only when a vote changed.
				if (is_change) {
					setResult(RESULT_OK);
					finish();
				}else {
					finish();
				}
				break;
			case R.id.detail_more_img:
				if (moreLayout.getVisibility()==View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
				}else {
					moreLayout.setVisibility(View.VISIBLE);
				}
				
				break;
			case R.id.share_txt:
				//分享
				showShare();
				moreLayout.setVisibility(View.GONE);
				break;
			case R.id.favorite_txt:
				//收藏
				moreLayout.setVisibility(View.GONE);
				favoritePost();
				
				break;
			case R.id.report_txt:
				//举报
				moreLayout.setVisibility(View.GONE);
				ReportTypeDialog dialog = new ReportTypeDialog(VotePostDetailActivity.this);
				dialog.setInterface(reportInterface);
				dialog.show();
				break;
			case R.id.delete_txt:
				deletePost();
				break;
			case R.id.face_img:
				moreLayout.setVisibility(View.GONE);
				// Toggles the emoji panel and always hides the keyboard, so the two are not shown
				// together.
				if (chat_face_container.getVisibility() == View.GONE) {
					chat_face_container.setVisibility(View.VISIBLE);
				} else {
					chat_face_container.setVisibility(View.GONE);
				}
				//只关闭软键盘
				hideSoftInputView();
				break;
			case R.id.send_comment_edit:
				// Tapping the box hides the emoji panel while the keyboard takes its place.
				chat_face_container.setVisibility(View.GONE);
				break;
			case R.id.send_btn:
				moreLayout.setVisibility(View.GONE);
				String comment = send_comment_edit.getText().toString();
				hideSoftInputView();
				chat_face_container.setVisibility(View.GONE);
				// Menu, keyboard and emoji panel are closed even when the text is empty; only
				// non-empty text is sent.
				if (!TextUtils.isEmpty(comment)) {
					sendComment(comment);
				}
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * Only message 100, posted when pull-up finds no further page, is handled.
     */
    private Handler mHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg.what==100) {
    			// Call onRefreshComplete when the list has been refreshed.
    			if (mPullRefreshListView!=null) {
    				mPullRefreshListView.onRefreshComplete();
    			}
    			Common.showToast(VotePostDetailActivity.this, R.string.no_more_content, Gravity.BOTTOM);
    		}
    	}
    	
    };
    
    @Override
	public void onBackPressed() {
    	if (is_change) {
			setResult(RESULT_OK);
			finish();
		}else {
			finish();
		}
	}
    
    /**
     * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or no view has
     * focus; otherwise it hides the keyboard from the focused view's window.
     */
    private void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    /**
     * Same guard as hideSoftInputView, but the keyboard is requested for send_comment_edit
     * whichever view holds focus.
     */
    private void showSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.showSoftInput(send_comment_edit,InputMethodManager.SHOW_IMPLICIT);
		}
	}

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
    		int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    	// Zero bottoms, as on a first layout, are ignored. With keyHeight 640, bottom moving from
    	// 1920 to 1100 is a shrink of 820, so the keyboard opened and nothing is done. Moving back
    	// up means it closed; if the box is then empty, reply mode is cleared so the next send is
    	// a plain comment.
    	if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {
    		// 软键盘弹起，不做处理
    	}else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)) {
    		// 软键盘关闭且输入框为空时，清除回复状态
    		if (TextUtils.isEmpty(send_comment_edit.getText().toString())) {
    			has_reply = false;
    			send_comment_edit.setText("");
    			send_comment_edit.setHint("");
    			send_comment_edit.setTag(null);
			}
    	}
    }
	
}
