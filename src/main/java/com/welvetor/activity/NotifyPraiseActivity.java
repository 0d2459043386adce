/*
 * Lists praise notifications for the logged-in account, one row per praise on a post, and keeps
 * the list current through a content observer. onCreate reads the account from the "adminInfo"
 * preferences, loads rows with getListData, draws them with updateListView, and registers an
 * observer that runs the same pair again on each notified change. Tapping a row opens
 * PostDetailActivity for a result, and a RESULT_OK return triggers a reload too. onDestroy
 * unregisters the observer and sets has_unread from 0 to 1 on the account's rows.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.adapter.NotifyPraiseAdapter;
import com.welvetor.database.NotifyPraiseProvider;
import com.welvetor.databean.NotifyPraiseData;

import java.util.ArrayList;

/**
 * Class: NotifyPraiseActivity
 * Description: 我的消息 - 消息详情 - 赞
 */
public class NotifyPraiseActivity extends Activity {

    private ImageView backImageView;
    private LinearLayout no_layout;
    private ListView praise_listview;

    /**
     * Backing list: getListData clears and refills this same instance, and updateListView passes
     * it to the adapter.
     */
    private ArrayList<NotifyPraiseData> notifyPraiseDatas = new ArrayList<NotifyPraiseData>();
    private NotifyPraiseAdapter notifyPraiseAdapter;

    /**
     * Account read once in onCreate; it is bound into both the query and the has_unread update.
     */
    private String user_account;

    /**
     * 用户登录传的值
     */
    private SharedPreferences sp;

    /**
     * Stored so onDestroy can unregister exactly this instance.
     */
    private NotifyPraiseChangeObserver notifyPraiseChangeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_praise);
        sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        user_account = sp.getString("user_account", "");

        initView();
        // Loading must come before updateListView, which works only from the list.
        getListData();
        updateListView();

        // 数据内容观察者
        notifyPraiseChangeObserver = new NotifyPraiseChangeObserver(new Handler());
        // notifyForDescendants false limits onChange to changes on this exact URI. The Handler is
        // built on the main thread, so onChange runs there and can update views.
        getContentResolver().registerContentObserver(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, false, notifyPraiseChangeObserver);
    }

    // Function: 初始化 UI 控件
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        backImageView.setOnClickListener(onClickListener);

        no_layout = (LinearLayout) findViewById(R.id.no_layout);
        praise_listview = (ListView)findViewById(R.id.notify_praise_listview);
    }

    // Function: 获取本地数据
    private void getListData() {
        // Clearing makes each call a full reload. An exception is swallowed by the empty catch and
        // leaves only the rows read before it.
        notifyPraiseDatas.clear();
        // 取本地数据
        try {
            String where = "current_user_account = ?";
            // The account fills the ? placeholder, and create_time DESC puts the newest praise at
            // position 0.
            Cursor result = getContentResolver().query(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, null, where, new String[]{user_account}, "create_time DESC");
            if (result != null) {
                // The count check keeps an empty cursor out of the do-while, and moveToFirst is
                // needed because the body reads before it advances.
                if (result.getCount() > 0) {
                    result.moveToFirst();
                    do {
                        NotifyPraiseData data = new NotifyPraiseData();
                        data._id = result.getInt(result.getColumnIndex("_id"));
                        // praise_post_id becomes post_id, which a tap later passes as the "postid"
                        // extra.
                        data.post_id = result.getInt(result.getColumnIndex("praise_post_id"));
                        data.post_name = result.getString(result.getColumnIndex("praise_name"));
                        data.post_cover = result.getString(result.getColumnIndex("praise_cover"));
                        data.user_name = result.getString(result.getColumnIndex("praise_user_name"));
                        data.user_head_icon = result.getString(result.getColumnIndex("praise_user_head_icon"));
                        data.user_id = result.getString(result.getColumnIndex("praise_user_id"));
                        // praise_user_account belongs to the user who gave the praise, separate
                        // from the activity's own user_account used for filtering.
                        data.user_account = result.getString(result.getColumnIndex("praise_user_account"));
                        data.create_time = result.getString(result.getColumnIndex("create_time"));
                        notifyPraiseDatas.add(data);
                    } while (result.moveToNext());
                }
                result.close();
            }
        }
        catch (Exception e) {
        }
    }

    // Function: 更新ListView数据
    private void updateListView() {
        // 塞数据，update
        if (notifyPraiseDatas.size() == 0) {
            // An empty result swaps the list for no_layout and leaves any existing adapter
            // untouched.
            no_layout.setVisibility(View.VISIBLE);
            praise_listview.setVisibility(View.GONE);
        }
        else {
            no_layout.setVisibility(View.GONE);
            praise_listview.setVisibility(View.VISIBLE);
            // The adapter and the click listener are created only on the first non-empty load, so
            // the listener is attached once; later loads use changeData.
            if (notifyPraiseAdapter == null) {
                notifyPraiseAdapter = new NotifyPraiseAdapter(NotifyPraiseActivity.this, notifyPraiseDatas);
                praise_listview.setAdapter(notifyPraiseAdapter);
                praise_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NotifyPraiseData notifyPraiseData = (NotifyPraiseData) parent.getAdapter().getItem(position);
                        Intent intent = new Intent();
                        intent.setClass(NotifyPraiseActivity.this, PostDetailActivity.class);
                        intent.putExtra("postid",notifyPraiseData.post_id);
                        // This request code is what onActivityResult checks before it reloads.
                        startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
                    }
                });
            }
            else {
                notifyPraiseAdapter.changeData(notifyPraiseDatas);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The try keeps a failed unregister from skipping the has_unread update and
            // super.onDestroy.
            getContentResolver().unregisterContentObserver(notifyPraiseChangeObserver);
        } catch (Exception ex) {
        }

        // 更新 has_unread 字段
        String strSelection = "current_user_account = ? AND has_unread = 0";
        ContentValues newValue = new ContentValues();
        newValue.put("has_unread", 1);
        // Matches the account's rows whose has_unread is 0 and sets each to 1; rows already at 1
        // stay unchanged.
        getContentResolver().update(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, newValue, strSelection, new String[]{user_account});

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when PostDetailActivity, opened from a row, returns RESULT_OK.
        if (requestCode == PostDetailActivity.POST_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            getListData();
            updateListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Class: NotifyPraiseChangeObserver 数据库数据变化  observer
    private class NotifyPraiseChangeObserver extends ContentObserver{
        public NotifyPraiseChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any notified change reloads everything; selfChange is ignored.
            getListData();
            updateListView();
        }
    }

    // 事件监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_img:
                    NotifyPraiseActivity.this.finish();
                    break;
            }
        }
    };
}
