/*
 * Lists a community's posts page by page and opens a vote post detail when one is tapped. The
 * community id comes from a serialized CommunityData extra, which also supplies the title, or else
 * from an int extra. getVotePost posts op getnormalcommunityallpost with a page number. A fresh
 * load resets to page one and replaces the list; a pull-up asks for the next page and appends it.
 * The page count the server reports in page_size stops further pull-ups. A RESULT_OK from the
 * detail screen reloads from page one.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityVoteAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostData;
import com.welvetor.response.PublicPostDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

// 投票社区: started with "communitydata" or "communityid"; its posts can be voted on from the list
public class CommunityVoteActivity extends BaseActivity {
	private FinalHttp finalHttp;
	private String user_id;
	private int communityid;
	private ArrayList<PostData> postDatas = new ArrayList<PostData>();
	private PullToRefreshListView mPullRefreshListView;
	private CommunityVoteAdapter adapter;
	private LinearLayout loading_layout;
	/**
	 * pageno is the last page requested, and page_size is the page count the server last reported.
	 * Both start at 1, so a pull-up before any response reports no more content.
	 */
	private int pageno = 1, page_size = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 100 is sent only by a pull-up past the last page; it ends the refresh
			// animation and shows the no-more toast.
			if (msg.what == 100) {
				mPullRefreshListView.onRefreshComplete();
				Common.showToast(CommunityVoteActivity.this, R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_vote);
		CommunityData communityData = (CommunityData) getIntent().getExtras().getSerializable("communitydata");
		// The serialized CommunityData is used when present; otherwise the int extra is read,
		// which is 0 if missing.
		communityid = communityData != null ? communityData.community_id : getIntent().getExtras().getInt("communityid");
		finalHttp = new FinalHttp();
		user_id = getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", "");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView community_name = (TextView) findViewById(R.id.community_name);
		if (communityData != null)
			community_name.setText(communityData.community_name);
		else
			community_name.setText(R.string.community_vote);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.community_post_listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVotePost(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// E.g. with page_size 3, pull-ups fetch pages 2 and 3; the next pull-up finds
				// pageno 3 >= 3 and only shows the toast one second later.
				if (pageno >= page_size) {
					mHandler.sendEmptyMessageDelayed(100, 1000);
				} else {
					pageno++;
					getVotePost(false, false);
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes the first list position
				if (position - 1 >= 0) {
					Intent intent = new Intent();
					intent.setClass(CommunityVoteActivity.this, VotePostDetailActivity.class);
					// Position 1 is the first post, which is index 0 of postDatas.
					intent.putExtra("postdata", postDatas.get(position - 1));
					startActivityForResult(intent, VotePostDetailActivity.POST_CHANGE_REQUEST_CODE);
				}
			}
		});
		getVotePost(true, true);
	}

	private void getVotePost(boolean hasloading, final boolean isfresh) {
		if (isfresh)
			pageno = 1;
		// hasloading true shows loading_layout; pull gestures pass false and rely on the list's
		// own refresh indicator.
		loading_layout.setVisibility(hasloading ? View.VISIBLE : View.GONE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getnormalcommunityallpost");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		map.put("page_no", pageno);
		try {
			finalHttp.post("http://www.campus-app.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Every exit of the request (success, failure or encoding error) ends the
					// refresh state and hides loading_layout.
					mPullRefreshListView.onRefreshComplete();
					loading_layout.setVisibility(View.GONE);
					PublicPostDataResponData responData = new Gson().fromJson(t.toString(), PublicPostDataResponData.class);
					if (responData.result) {
						page_size = responData.post_page_size;
						ArrayList<PostData> datas = new Gson().fromJson(responData.data, new TypeToken<ArrayList<PostData>>(){}.getType());
						// A fresh load swaps in a new list object, so the adapter has to be handed
						// postDatas again below.
						if (isfresh)
							postDatas = datas;
						else
							postDatas.addAll(datas);
						// The adapter is built only on the first successful response; later
						// responses hand it the current list.
						if (adapter == null) {
							adapter = new CommunityVoteAdapter(CommunityVoteActivity.this, postDatas, finalHttp);
							mPullRefreshListView.getRefreshableView().setAdapter(adapter);
						} else {
							adapter.changeData(postDatas);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					mPullRefreshListView.onRefreshComplete();
					loading_layout.setVisibility(View.GONE);
				}
			});
		} catch (UnsupportedEncodingException e) {
			mPullRefreshListView.onRefreshComplete();
			loading_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page one with the loading layout when the detail screen reports a change.
		if (requestCode == VotePostDetailActivity.POST_CHANGE_REQUEST_CODE && resultCode == RESULT_OK)
			getVotePost(true, true);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
