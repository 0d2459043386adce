/*
 * Shows one post with its paged comments and lets the signed-in user comment, reply, delete,
 * favorite, share or report it. Startup reads the user from the adminInfo preferences and the post
 * from the intent; without a post object it first fetches the post, and either way it then loads
 * comment page one, with pull-down reloading and pull-up appending later pages. Every server call
 * posts a Gson-built JSON map with an op name, the user id and the post id, and reads a result
 * flag from the reply. A bottom emoji panel inserts image-span placeholders into the comment box,
 * and shared fields such as has_reply, the edit box tag, pageno and page_size tie the click, send,
 * refresh and keyboard-layout handlers together.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**帖子详情页面
 *
 */
public class PostDetailActivity extends BaseActivity implements View.OnLayoutChangeListener {
	
	/**
	 * Preferences file adminInfo, read once in onCreate for the current user's id, name, head icon
	 * and account; each value defaults to an empty string when absent.
	 */
	private SharedPreferences sp;
	/**
	 * One client serves every request on this screen and is also handed to the comment adapter.
	 */
	private FinalHttp finalHttp;
	private String user_id = "";
	private String user_name = "";
	private String user_head_icon = "";
	private String user_account = "";
	/**
	 * Post being shown; it comes from the intent or is replaced by the parsed reply in
	 * getPostData, so it can be null until that request succeeds. Its comment count is bumped
	 * locally after a successful send.
	 */
	private PostData postData;
	/**
	 * Id used in every request; taken from postData when present, else from the postid extra. A
	 * value of 0 makes onCreate stop before any view is set up.
	 */
	private int postid;
	
	private LinearLayout delete_layout;	//删除布局
	private TextView delete_txt;		//删除按钮
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Comments currently listed. A fresh load replaces this reference with a new list, which is
	 * why updateListView hands it to the adapter again through changeData.
	 */
	private ArrayList<PostCommentData> postCommentDatas = new ArrayList<PostCommentData>();
	private PostCommentAdapter postCommentAdapter;
	
	private ImageView backimg, moreimg;			            //标题栏返回、更多按钮
	private TextView favoriteTextView, shareTextView, reportTextView;	//更多布局三个按钮
	private LinearLayout moreLayout;						//更多布局
	
	private LinearLayout loading_layout;				//正在加载布局
	
	private ImageView face_img;				//表情按钮
	private EditText send_comment_edit;		//编辑框
	private Button send_btn;    		    //发送按钮
	
	private LinearLayout chat_face_container;	//表情布局容器
    private ViewPager mViewPager;				//表情布局
    private LinearLayout mDotsLayout;			//指示小圆点布局
    /**
     * Face file names found under face/png, minus the delete icon; emoji pages slice this list in
     * order.
     */
    private List<String> staticFacesList;		//表情文字
    
    private ReportTypeDialog.ReportInterface reportInterface;
    
    /**
     * The emoji grid is 6 columns by 4 rows, so each page holds 23 faces plus the delete icon in
     * the last cell.
     */
    private int columns = 6;
    private int rows = 4;
    /**
     * One grid view per emoji page, filled by initViewPager and handed to the pager adapter.
     */
    private List<View> views = new ArrayList<View>();
    
    private View activityRootView;
    private int screenHeight = 0;
    /**
     * Height change, a third of the screen, that onLayoutChange treats as the keyboard opening or
     * closing; for a 1920-pixel screen it is 640.
     */
    private int keyHeight = 0;
    
    /**
     * Set when another user's comment is tapped and read by sendComment to prefix the reply; it is
     * cleared after a successful send or when the keyboard closes on an empty box.
     */
    private boolean has_reply = false;			//是否是回复
    
	/**
	 * Last comment page requested, starting at 1; a fresh load resets it, a pull-up increments it
	 * before fetching, and a failed pull-up puts it back.
	 */
	private int pageno = 1;
	/**
	 * Page count taken from the latest comment reply; pull-up stops requesting once pageno reaches
	 * it.
	 */
	private int page_size = 1;
	
	/**
	 * Intent flag that hides the delete-post layout no matter who published the post.
	 */
	private boolean no_deleteable;
	
	public static final int POST_DELETE_REQUEST_CODE = 101;
	
	/**
	 * Handler for message 100, which ends a pull-up when no further page exists: it closes the
	 * refresh indicator and shows a no-more-content toast.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				Common.showToast(PostDetailActivity.this, R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postdetail);
		activityRootView = findViewById(R.id.root_layout);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		user_id =  sp.getString("user_id", "");
		user_name = sp.getString("user_name", "");
		user_head_icon = sp.getString("user_head_icon", "");
		user_account = sp.getString("user_account", "");
		// The intent must carry extras; the post object is optional and is read before the id
		// fallback.
		postData = (PostData) getIntent().getExtras().getSerializable("postdata");
		no_deleteable = getIntent().getExtras().getBoolean("no_deleteable", false);
		if (postData != null) {
			postid = postData.post_id;
		} else {
			postid = getIntent().getExtras().getInt("postid", 0);
		}
		// Without an id the screen keeps only its content view: no listeners, emoji panel or
		// requests are set up.
		if (postid == 0) {
			return;
		}
		
		// Choices from the report dialog go straight to reportPost with the selected type.
		reportInterface = new ReportTypeDialog.ReportInterface() {
			
			@Override
			public void reportType(int type) {
				reportPost(type);
			}
		};
		// Face names must be loaded before initView, because initView builds the emoji pages from
		// them.
		initStaticFaces();
		initView();
		// With a post already passed in, the delete option is decided and comments are fetched at
		// once; otherwise getPostData fetches the post first and starts the comment load from its
		// success callback.
		if (postData != null) {
			updateView();
			getPostContent(postid, true, true);
		} else {
			getPostData(postid);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listening to the root's layout changes lets onLayoutChange notice the keyboard opening
		// or closing.
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	/**初始化表情文件名
	 */
	private void initStaticFaces() {
		try {
		    // The list is created before the asset listing, so a failed listing leaves it empty
		    // rather than null.
		    staticFacesList = new ArrayList<String>();
		    //face/png为自己在assets创建的文件名
			String[] faces =getAssets().list("face/png"); 
			//将Assets中的表情名称转为字符串一一添加进staticFacesList
			for(int i = 0;i < faces.length;i++){
				staticFacesList.add(faces[i]);
			}
			//去掉删除图片
		    staticFacesList.remove("emotion_del_normal.png");
		    
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	}
	
	/**
	 * 初始化表情布局
	 */
	private void initViewPager() {
		
		// Builds one grid page and one indicator dot per page counted by getPagerCount; each dot
		// is added at 16 by 16 pixels.
		for(int i=0;i<getPagerCount();i++){
			views.add(viewPagerItem(i));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16,16);
			mDotsLayout.addView(dotsItem(i),params);
		}
		
		FaceVPAdapter  mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// The first dot starts selected to match page 0; PageChange moves the selection
		// afterwards.
		mDotsLayout.getChildAt(0).setSelected(true);
	}
	
	
	/**
	 * 表情页切换时，底部小圆点
	 * @param position
	 * @return
	 */
	private ImageView dotsItem(int position) {
		LayoutInflater  inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// Each dot's id equals its page index.
		iv.setId(position);
		return iv;
	}
	
	private int getPagerCount() {
		// Rounds the face count up to whole pages of 23 faces: 46 faces give exactly 2 pages,
		// while 50 give 50/23 = 2 plus 1 for the remainder of 4, so 3 pages.
		int count = staticFacesList.size();
		return count%(columns*rows-1)==0 ? count/(columns*rows-1):count/(columns*rows-1)+1;
	}
	
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		/**
		 * 注：因为每一页末尾都有一个删除图标，所以每一页的实际表情columns *  rows　－　1; 空出最后一个位置给删除图标
		 * */
		List<String> subList = new ArrayList<String>();
		// Takes faces from position*23 up to the smaller of (position+1)*23 and the list size;
		// with 50 faces, page 2 gets indices 46 to 49, so only the last page can be short.
		subList.addAll(staticFacesList
				.subList(position * (columns * rows - 1),
						(columns * rows - 1) * (position + 1) > staticFacesList
								.size() ? staticFacesList.size() : (columns * rows - 1)
								* (position + 1)));
		/**
		 * 末尾添加删除图标
		 * */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		// The column count is set here from columns, matching the 23-plus-one slicing above.
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The tapped cell is expected to be a LinearLayout whose second child is a
					// TextView holding the face's file name; any cast or lookup failure is caught
					// and the tap is ignored.
					LinearLayout tv = (LinearLayout) view;
					String png = ((TextView) tv.getChildAt(1)).getText()
							.toString();
					// Any name containing the delete icon's base name acts as backspace; every
					// other cell inserts its face.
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
	
	/** 向输入框里添加表情 */
	private void insert(CharSequence text) {
		// The current selection is replaced first, so a face inserted over selected text
		// overwrites it.
		int iCursorStart = Selection.getSelectionStart(send_comment_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd(send_comment_edit.getText());
		if (iCursorStart != iCursorEnd) {
			send_comment_edit.getText().replace(iCursorStart, iCursorEnd, "");
		}
		// After the replace the selection has collapsed, so its end is the insertion point.
		int iCursor = Selection.getSelectionEnd(send_comment_edit.getText());
		send_comment_edit.getText().insert(iCursor, text);
	}
	
	
	/** 删除图标执行事件
	 * 注：如果删除的是表情，在删除时实际删除的是表情占位符，直到表情全部删完才停止删除
	 */
	private void delete() {
		// Empty text or a cursor at position 0 makes the delete icon do nothing.
		if(send_comment_edit.getText().length() != 0){
			int iCursorEnd = Selection.getSelectionEnd(send_comment_edit.getText());
			int iCursorStart = Selection.getSelectionStart(send_comment_edit.getText());
			if(iCursorEnd > 0){
				if(iCursorEnd == iCursorStart){
					// With no selection, a face placeholder just before the cursor is removed
					// whole, using the 29-character width of the sample placeholder. For text "hi"
					// followed by a placeholder with the cursor at 31, characters 2 to 31 are
					// deleted; otherwise only one character goes.
					if(isDeletePng(iCursorEnd)){
						String st =   "#[face/png/f_static_000.png]#";
						send_comment_edit.getText().delete(iCursorEnd - st.length(), iCursorEnd);
					}else{
						send_comment_edit.getText().delete(iCursorEnd - 1, iCursorEnd);
					}
				}else{
					// A selection is deleted as one range, whether or not it holds faces.
					send_comment_edit.getText().delete(iCursorStart, iCursorEnd);
				}
			} 
		} 	
	}
	
	/**
	 * 判断即将删除的字符串是否是表情占位符
	 * @return
	 */
	private boolean isDeletePng(int cursor){
		String st =   "#[face/png/f_static_000.png]#";
		// Only text before the cursor is examined, and only its last 29 characters, the width of
		// one placeholder.
		String content = send_comment_edit.getText().toString().substring(0, cursor);
		if(content.length() >= st.length()){
			String checkStr = content.substring(content.length() - st.length(), content.length());
			// Matches a placeholder naming a static face file with exactly three digits; a
			// placeholder for any other file name is removed one character at a time.
			String regex="(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);   
			Matcher m = p.matcher(checkStr);
			return m.matches();
		} 	
		return false;
	}
	
	/**
	 * Builds the text inserted for one face: the placeholder #[name]# with an ImageSpan covering
	 * all of it, so the box shows the picture while the underlying string, and thus the sent
	 * comment, keeps the placeholder.
	 */
	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			/**
			 * 经过测试，虽然这里tempText被替换为png显示，但是但我单击发送按钮时，获取到輸入框的content
			 * 是这个tempText的值而不是png
			 * */
			String tempText = "#[" + png + "]#";
			sb.append(tempText);			
			// The name is opened as an asset path as given. If opening or decoding fails, the
			// exception is caught and the placeholder text is returned without an image.
			InputStream face = getAssets().open(png);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right next to the face outside the image
			// span.
			sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(face)), 
						sb.length() - tempText.length(), 
						sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			face.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
	
	
	/**
	 * Binds views and listeners, and every click goes to the shared onClickListener, which
	 * switches on view id. It must run before updateView and the requests, which touch these
	 * views.
	 */
	private void initView() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The loading view starts hidden; each request shows and hides it.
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
		
		// The more menu starts hidden and is toggled by the more icon.
		moreLayout.setVisibility(View.GONE);
		
		favoriteTextView.setOnClickListener(onClickListener);
		shareTextView.setOnClickListener(onClickListener);
		reportTextView.setOnClickListener(onClickListener);
		delete_txt.setOnClickListener(onClickListener);
		face_img.setOnClickListener(onClickListener);
		send_btn.setOnClickListener(onClickListener);
		send_comment_edit.setOnClickListener(onClickListener);
		
		/**
		 *表情布局的相关操作
		 */
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mViewPager = (ViewPager)findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout)findViewById(R.id.face_dots_container);
		// Emoji pages are built once here; mDotsLayout must be found first because initViewPager
		// adds the dots to it.
		initViewPager();
	}
	
	/**更新布局
	 * 
	 */
	private void updateView() {
		// The delete-post option appears only when the intent does not forbid it and the signed-in
		// user id equals the post's publisher id; with a null post and no flag, the layout keeps
		// its existing visibility.
		if (no_deleteable) {
			delete_layout.setVisibility(View.GONE);
		} else {
			if (postData != null) {
				if (postData.post_publisher_id.equals(user_id)) {
					delete_layout.setVisibility(View.VISIBLE);
				} else {
					delete_layout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**请求用户帖子信息
	 * @param postid
	 */
	private void getPostData(final int postid) {
		if (loading_layout != null) {
			loading_layout.setVisibility(View.VISIBLE);
		}
		// The map is serialised to JSON and sent as a UTF-8 string entity; every request on this
		// screen builds its body the same way.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getnormalpostdetail");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		String result = t.toString();
	        		Log.e("water", "result = " + result);
	        		// The whole reply is parsed as a PostData whose result field marks success. On
	        		// success the requested id is written back into it before the view is updated
	        		// and comment page one is loaded; that load hides the loading view when it
	        		// finishes.
	        		postData = new Gson().fromJson(result, PostData.class);
	        		if (postData != null && postData.result) {
	        			postData.post_id = postid;
	        			updateView();
	        			getPostContent(postid, true, true);
	        			
					} else {
						// A false or unparsable result ends the load here, and no comment request
						// follows.
						if (loading_layout != null) {
							loading_layout.setVisibility(View.GONE);
						}
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		if (loading_layout != null) {
	        			loading_layout.setVisibility(View.GONE);
	        		}
	        	}
	        });
        } catch (UnsupportedEncodingException e1) {
        	// The StringEntity constructor declares this exception; catching it keeps the loading
        	// view from staying visible.
        	if (loading_layout != null) {
    			loading_layout.setVisibility(View.GONE);
    		}
        }
	}
	
	/**获取帖子内容，评论
	 * @param postid
	 */
	private void getPostContent(final int postid, final boolean hasloading, final boolean isfresh) {
		// hasloading decides whether a fresh load shows the full loading view; pull-down passes
		// false so only the pull indicator shows. With isfresh the list is cleared and the adapter
		// notified at once, so old comments vanish while page 1 loads; without it the page held in
		// pageno is appended.
		if (isfresh) {
			postCommentDatas.clear();
			if (postCommentAdapter != null) {
				postCommentAdapter.notifyDataSetChanged();
			}
			pageno = 1;
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getnormalpostcomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		// page_no is the page being fetched; pull-up increments pageno before calling.
		map.put("page_no", pageno);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		// The refresh indicator and loading view close before the reply is checked, so
	        		// a false result also ends the spinner and leaves the list as it was.
	        		if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
	        		String result = t.toString();
	        		PublicCommentDataResponData publicCommentDataResponData = new Gson().fromJson(result, PublicCommentDataResponData.class);
	        		// The reply's data field is parsed again with Gson as a list of comments, and
	        		// comment_page_size updates page_size for the next pull-up.
	        		if (publicCommentDataResponData.result) {
	        			page_size = publicCommentDataResponData.comment_page_size;
	        			Type listType = new TypeToken<ArrayList<PostCommentData>>(){}.getType();
	        			// Fresh loads take the newly parsed list object; appends add the page to
	        			// the existing one.
	        			if (isfresh) {
	        				postCommentDatas = new Gson().fromJson(publicCommentDataResponData.data, listType);
						} else {
							ArrayList<PostCommentData> pageCommentDatas = new Gson().fromJson(publicCommentDataResponData.data, listType);
							postCommentDatas.addAll(pageCommentDatas);
						}
	        			updateListView();
					} 
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		// the page that failed is asked for again by the next pull-up
	        		if (!isfresh) {
	        			pageno--;
	        		}
	        		if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
	        	}
	        });
        } catch (UnsupportedEncodingException e) {
        	// An encoding failure closes both indicators without changing the list or pageno.
        	if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        	if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
        }
	}
	
	/**
	 * The first call creates the adapter over the current list and post, attaches it to the inner
	 * ListView and registers the pull and item handlers once. Later calls push the current list
	 * and post through changeData, which is needed because a fresh load replaces the list object.
	 */
	private void updateListView() {
		if (postCommentAdapter == null) {
			postCommentAdapter = new PostCommentAdapter(this, postCommentDatas, postData, finalHttp);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(postCommentAdapter);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Update the LastUpdatedLabel
					String label = DateUtils.formatDateTime(
							PostDetailActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Pull-down reloads page 1 without the full loading view.
					getPostContent(postid, false, true);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Update the LastUpdatedLabel
					String label = DateUtils.formatDateTime(
							PostDetailActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// With page_size 3, pulls at pageno 1 and 2 fetch pages 2 and 3; at pageno 3
					// no request is sent and message 100 ends the pull one second later.
					if (pageno >= page_size) {
						Message msg = new Message();
						msg.what = 100;
						mHandler.sendMessageDelayed(msg, 1000);
					} else {
						pageno++;
						getPostContent(postid, false, false);
					}
				}
			});
			postCommentAdapter.setInterface(new PostCommentAdapter.VotePostInterface() {
				
				@Override
				public void postItemClick(final PostCommentData data) {
					/**如果是自己的评论，弹框确认删除
					 */
					if (data.comment_publisher_id.equals(user_id)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(PostDetailActivity.this);
		     			builder.setMessage(R.string.sure_to_delete);
		     			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
		     				public void onClick(DialogInterface dialog, int whichButton) {
		     					deleteComment(data);
		     				}
		     			});
		     			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		     				public void onClick(DialogInterface dialog, int whichButton) {
		     				}
		     			});
		     			builder.show();
					} else {
						//回复
						Log.e("water", "comment has reply");
						// The tapped comment is stored as the edit box's tag, which sendComment
						// reads to prefix the text and to notify that comment's author.
						has_reply = true;
						send_comment_edit.setTag(data);
						send_comment_edit.setHint(getString(R.string.replay) + data.comment_publisher_name + ":");
						showSoftInputView();
					}
				}

				@Override
				public void changeVote() {
				}
			});
		} else {
			// Later calls only refresh the adapter's data; the listeners set above stay in place.
			postCommentAdapter.changeData(postCommentDatas, postData);
		}
	}
	
	/**删除评论
	 * 
	 */
	private void deleteComment(final PostCommentData commentData) {
		// A progress dialog covers the request and is stopped on each outcome.
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "deletecomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		map.put("comment_id", commentData.comment_id);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		String result = t.toString();
	        		stopProgressDialog();
	        		Log.e("water", "result = " + result);
	        		PublicResponData publicResponData = new Gson().fromJson(result, PublicResponData.class);
	        		if (publicResponData.result) {
						// The tapped object is removed locally and the adapter refreshed; no
						// reload is requested.
						postCommentDatas.remove(commentData);
						if (postCommentAdapter != null) {
							postCommentAdapter.changeData(postCommentDatas, postData);
						}
						Common.showToast(PostDetailActivity.this, R.string.delete_comment_success, Gravity.CENTER);
					} else {
						Common.showToast(PostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		stopProgressDialog();
	        		Common.showToast(PostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
	        		Log.e("water", "获取hot post 失败" + errorNo);
				}
			});
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	Common.showToast(PostDetailActivity.this, R.string.delete_comment_fail, Gravity.CENTER);
        	stopProgressDialog();
        }
	}
	
	/**删除自己的帖子
	 */
	private void deletePost() {
		// Runs straight from the delete button, with no confirmation dialog.
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "deletepost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		String result = t.toString();
	        		stopProgressDialog();
	        		Log.e("water", "result = " + result);
	        		PublicResponData publicResponData = new Gson().fromJson(result, PublicResponData.class);
	        		if (publicResponData.result) {
						Common.showToast(PostDetailActivity.this, R.string.delete_post_success, Gravity.CENTER);
						// RESULT_OK tells the caller the post is gone before this screen closes.
						setResult(Activity.RESULT_OK);
						PostDetailActivity.this.finish();
					} else {
						Common.showToast(PostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		stopProgressDialog();
	        		Common.showToast(PostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
				}
			});
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	Common.showToast(PostDetailActivity.this, R.string.delete_post_fail, Gravity.CENTER);
        	stopProgressDialog();
        }
	}
	
	/**发送评论
	 * 
	 */
	private void sendComment(final String comment) {
		startProgressDialog(this, getString(R.string.waitting));
		// The send button stays disabled until the request finishes, so repeated taps cannot start
		// a second send meanwhile.
		send_btn.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "sendcomment");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		
		// In reply mode the stored comment's author name is prefixed: reply string + name + ":" +
		// typed text. If the tag is null the text is sent as typed.
		if (has_reply) {
			final PostCommentData commentData = (PostCommentData) send_comment_edit.getTag();
			if (commentData != null) {
				
				map.put("comment_content", getString(R.string.replay) + commentData.comment_publisher_name + ":" + comment);
			} else {
				map.put("comment_content", comment);
			}
		} else {
			map.put("comment_content", comment);	
		}
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		stopProgressDialog();
	        		send_btn.setEnabled(true);
	        		String result = t.toString();
	        		Log.e("water", "result = " + result);
	        		PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
	        		if (publicDataResponData.result) {
	        			// After a successful reply, the author of the replied comment gets a chat
	        			// command message with this post id, the sender's name and icon and the
	        			// comment, unless that account is the user's own. Send results are
	        			// ignored.
	        			if (has_reply) {
	        				PostCommentData commentData = (PostCommentData) send_comment_edit.getTag();
	        				if (commentData != null && !commentData.comment_publisher_account.equals(user_account)) {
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
	        		            EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack(){

									@Override
	                                public void onSuccess() {
	                                }

									@Override
	                                public void onProgress(int progress, String status) {
	                                }

									@Override
	                                public void onError(int code, String message) {
	                                }});
	        				}
	        			}
	        			// Reply state and text are cleared only after success, so a failed send
	        			// keeps the draft and its reply target.
	        			has_reply = false;
	        			send_comment_edit.setText("");
						send_comment_edit.setTag(null);
	        			/**发送评论成功，更新评论量
	        			 */
	        			if (postData != null) {
	        				// The local count is raised so the post object passed to the adapter
	        				// reflects the new comment before the reload returns.
	        				postData.post_comment_count = postData.post_comment_count + 1;
	        			}
	        			// Reloads from page 1 with the loading view, so the new comment comes back
	        			// from the server.
	        			getPostContent(postid, true, true);
	        			// The post's publisher is notified the same way unless they are the
	        			// current user; when the replied comment's author is also the publisher,
	        			// that account receives both messages.
	        			if (postData != null && !postData.post_publisher_account.equals(user_account)) {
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
	        		            EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack(){

									@Override
	                                public void onSuccess() {
	                                }

									@Override
	                                public void onProgress(int progress, String status) {
	                                }

									@Override
	                                public void onError(int code, String message) {
	                                }});
	        				}
					} else {
						stopProgressDialog();
						Common.showToast(PostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		send_btn.setEnabled(true);
	        		stopProgressDialog();
	        		Common.showToast(PostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
				}
			});
        } catch (UnsupportedEncodingException e) {
        	send_btn.setEnabled(true);
        	stopProgressDialog();
        	Common.showToast(PostDetailActivity.this, R.string.send_comment_fail, Gravity.CENTER);
        }
	}
	
	/**
	 * Sharing needs a post with non-empty content. Content longer than 30 characters is cut to its
	 * first 29 plus "...", so a 40-character post shares 29 characters and the ellipsis, while
	 * exactly 30 is kept whole.
	 */
	private void showShare() {
		if (postData == null) {
			Common.showToast(PostDetailActivity.this, R.string.share_null, Gravity.CENTER);
		} else if (TextUtils.isEmpty(postData.post_content)) {
			Common.showToast(PostDetailActivity.this, R.string.share_null, Gravity.CENTER);
		} else {
			String contentString = "";
			if (postData.post_content.length() > 30) {
				contentString = postData.post_content.substring(0, 29) + "...";
			} else {
				contentString = postData.post_content;
			}
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
	        oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 关闭sso授权
			oks.setDialogMode();
			oks.disableSSOWhenAuthorize(); 

			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(contentString);
			// text是分享文本，所有平台都需要这个字段
			oks.setText(contentString);
			// The cropped cover path is appended to the server host when present; otherwise a
			// default icon image on that host is used.
			if (!TextUtils.isEmpty(postData.post_cover_url_cropped)) {
				oks.setImageUrl("http://www.server.example" + postData.post_cover_url_cropped);
			} else {
				oks.setImageUrl("http://www.server.example/Public/pic/common/ic_launcher.png");
			}
			// The link is set only when the post has a share URL.
			if (!TextUtils.isEmpty(postData.post_share_url)) {
				oks.setUrl(postData.post_share_url);
			}
			
			// 启动分享GUI
			oks.show(this);
		}
	}
	
	/**收藏帖子
	 */
	private void favoritePost() {
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "favoritepost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		stopProgressDialog();
	        		String result = t.toString();
	        		Log.e("water", "result = " + result);
	        		PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
	        		if (publicDataResponData.result) {
						Common.showToast(PostDetailActivity.this, R.string.favorite_post_success, Gravity.CENTER);
					} else {
						Common.showToast(PostDetailActivity.this, R.string.favorite_post_fail, Gravity.CENTER);
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		stopProgressDialog();
	        		Common.showToast(PostDetailActivity.this, R.string.favorite_post_fail, Gravity.CENTER);
				}
			});
        } catch (UnsupportedEncodingException e) {
        	stopProgressDialog();
	        e.printStackTrace();
        }
	}
	
	/**举报帖子
	 * @param type
	 */
	private void reportPost(int type) {
		// type comes from the report dialog's choice via reportInterface and is sent as
		// report_type.
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "reportpost");
		map.put("user_id", user_id);
		map.put("post_id", postid);
		map.put("report_type", type);
		
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
	        finalHttp.post("http://www.server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		stopProgressDialog();
	        		String result = t.toString();
	        		Log.e("water", "result = " + result);
	        		PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
	        		if (publicDataResponData.result) {
						Common.showToast(PostDetailActivity.this, R.string.report_post_success, Gravity.CENTER);
					} else {
						Common.showToast(PostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
					}
	        	}
	        	
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		stopProgressDialog();
	        		Common.showToast(PostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
				}
			});
        } catch (UnsupportedEncodingException e) {
        	stopProgressDialog();
        	Common.showToast(PostDetailActivity.this, R.string.report_post_fail, Gravity.CENTER);
	        e.printStackTrace();
        }
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				PostDetailActivity.this.finish();
				break;
			case R.id.detail_more_img:
				// The more icon toggles the menu; each menu action hides it again.
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
				} else {
					moreLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.favorite_txt:
				moreLayout.setVisibility(View.GONE);
				favoritePost();
				break;
			case R.id.share_txt:
				showShare();
				moreLayout.setVisibility(View.GONE);
				break;
			case R.id.report_txt:
				moreLayout.setVisibility(View.GONE);
				// A new report dialog is built on each tap; its choice reaches reportPost through
				// the reportInterface set in onCreate.
				ReportTypeDialog dialog = new ReportTypeDialog(PostDetailActivity.this);
				dialog.setInterface(reportInterface);
				dialog.show();
				break;
			case R.id.delete_txt:
				deletePost();
				break;
			// The emoji button toggles the panel and hides the keyboard, so panel and keyboard are
			// not shown together; tapping the edit box hides the panel.
			case R.id.face_img:
				moreLayout.setVisibility(View.GONE);
				if (chat_face_container.getVisibility() == View.GONE) {
					chat_face_container.setVisibility(View.VISIBLE);
				} else {
					chat_face_container.setVisibility(View.GONE);
				}
				hideSoftInputView();
				break;
			case R.id.send_comment_edit:
				chat_face_container.setVisibility(View.GONE);
				break;
			case R.id.send_btn:
				moreLayout.setVisibility(View.GONE);
				// The text, including any face placeholders, is read before the panel and keyboard
				// close; empty text sends nothing but still closes them.
				String comment = send_comment_edit.getText().toString();
				hideSoftInputView();
				chat_face_container.setVisibility(View.GONE);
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
	 *隐藏软键盘
	 */
	private void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some
		// view has focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
		    if (getCurrentFocus() != null) {
		    	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
	}
	
	/**
	 *显示软键盘
	 */
	private void showSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Requests the keyboard for the comment box implicitly, and only when some view in the
		// window currently has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
		    if (getCurrentFocus() != null) {
		    	manager.showSoftInput(send_comment_edit, InputMethodManager.SHOW_IMPLICIT);
		    }
		   
		}
	}
	
	/**
	 * Keeps the indicator dots in step with the emoji pager: the selected page's dot becomes the
	 * only selected one, relying on the dots having been added in page order.
	 */
	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
		    	mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}
	}
	
	/**
	 * Compares the root's old and new bottom edges: a shrink larger than keyHeight counts as the
	 * keyboard opening and does nothing, a growth larger than keyHeight counts as it closing. Zero
	 * bottoms are ignored. With keyHeight 640, a bottom going from 1200 to 1920 is a close.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		//软键盘弹起高度阈值为屏幕高度的1/3
		if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight))){
			//软键盘弹起
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			//软键盘收起且输入框为空时，取消回复状态
			if (TextUtils.isEmpty(send_comment_edit.getText().toString())) {
				// Closing the keyboard on an empty box leaves reply mode: the flag, hint and
				// stored comment are cleared, so the next send is a plain comment.
				has_reply = false;
				send_comment_edit.setText("");
				send_comment_edit.setHint("");
				send_comment_edit.setTag(null);
			}
		}
	}
}
