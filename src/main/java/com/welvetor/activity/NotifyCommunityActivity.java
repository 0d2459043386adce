/*
 * Lists community announcement notifications for the logged-in account and refreshes them whenever
 * the content provider notifies a change. onCreate reads the account from the "adminInfo"
 * preferences, loads rows with getListData, draws them with updateListView, and registers an
 * observer that repeats that pair on each change. Tapping a row opens CommunityDetailActivity with
 * the row's community id. That screen is started without a result, so returning from it reloads
 * nothing by itself. onDestroy unregisters the observer and sets has_unread from 0 to 1 on the
 * account's rows.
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
import com.welvetor.adapter.NotifyCommunityAdapter;
import com.welvetor.database.NotifyCommunityProvider;
import com.welvetor.databean.NotifyCommunityData;

import java.util.ArrayList;

/**
 * Class: NotifyCommunityActivity
 * Description: 我的消息 - 消息详情 - 公告
 */
public class NotifyCommunityActivity extends Activity {

    private ImageView backImageView;
    private LinearLayout no_layout;
    private ListView community_listview;

    /**
     * Backing list, cleared and refilled in place by getListData and passed to the adapter by
     * updateListView.
     */
    private ArrayList<NotifyCommunityData> notifyCommunityDatas = new ArrayList<NotifyCommunityData>();
    private NotifyCommunityAdapter notifyCommunityAdapter;

    /**
     * Account read once in onCreate; it filters the query in getListData and the has_unread update
     * in onDestroy.
     */
    private String user_account;

    /**
     * 用户登录传的值
     */
    private SharedPreferences sp;

    /**
     * Held in a field so onDestroy can unregister the same instance.
     */
    private NotifyCommunityChangeObserver notifyCommunityChangeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_community);
        sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        user_account = sp.getString("user_account", "");

        initView();
        // The data must be loaded before updateListView, which only reads the list.
        getListData();
        updateListView();

        // 数据内容观察者
        notifyCommunityChangeObserver = new NotifyCommunityChangeObserver(new Handler());
        // With notifyForDescendants false, only changes on this exact URI trigger onChange. The
        // Handler is made on the main thread, so onChange runs where views may be changed.
        getContentResolver().registerContentObserver(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, false, notifyCommunityChangeObserver);
    }

    // Function: 初始化 UI 控件
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        backImageView.setOnClickListener(onClickListener);

        no_layout = (LinearLayout) findViewById(R.id.no_layout);
        community_listview = (ListView)findViewById(R.id.notify_community_listview);
    }

    // Function: 获取本地数据
    private void getListData() {
        // Each call is a full reload. An exception inside the try is swallowed and leaves only the
        // rows added before it, possibly none.
        notifyCommunityDatas.clear();
        // 取本地数据
        try {
            String where = "current_user_account = ?";
            // The account fills the ? placeholder, and create_time DESC places the newest
            // announcement first.
            Cursor result = getContentResolver().query(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, null, where, new String[]{user_account}, "create_time DESC");
            if (result != null) {
                // The count check keeps an empty cursor out of the loop, and moveToFirst is needed
                // because the do-while reads before moving on.
                if (result.getCount() > 0) {
                    result.moveToFirst();
                    do {
                        NotifyCommunityData data = new NotifyCommunityData();
                        data._id = result.getInt(result.getColumnIndex("_id"));
                        data.community_id = result.getInt(result.getColumnIndex("Community_id"));
                        data.community_user_name = result.getString(result.getColumnIndex("Community_user_name"));
                        data.community_user_head_icon = result.getString(result.getColumnIndex("Community_user_head_icon"));
                        data.community_name = result.getString(result.getColumnIndex("Community_name"));
                        data.community_send_time = result.getString(result.getColumnIndex("create_time"));
                        notifyCommunityDatas.add(data);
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
        if (notifyCommunityDatas.size() == 0) {
            // With no rows, the placeholder layout replaces the list.
            no_layout.setVisibility(View.VISIBLE);
            community_listview.setVisibility(View.GONE);
        }
        else {
            no_layout.setVisibility(View.GONE);
            community_listview.setVisibility(View.VISIBLE);
            // Built only on the first non-empty load, so the click listener is attached once;
            // later loads call changeData. If every load is empty, no adapter or listener is
            // created.
            if (notifyCommunityAdapter == null) {
                notifyCommunityAdapter = new NotifyCommunityAdapter(NotifyCommunityActivity.this, notifyCommunityDatas);
                community_listview.setAdapter(notifyCommunityAdapter);
                community_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row is read from the parent's adapter at the tapped position, and
                        // its community_id goes out as the "communityid" extra.
                        NotifyCommunityData notifyCommunityData = (NotifyCommunityData) parent.getAdapter().getItem(position);
                        Intent intent = new Intent();
                        intent.putExtra("communityid", notifyCommunityData.community_id);
                        intent.setClass(NotifyCommunityActivity.this, CommunityDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
            else {
                notifyCommunityAdapter.changeData(notifyCommunityDatas);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The try stops a failing unregister from skipping the update and super.onDestroy.
            getContentResolver().unregisterContentObserver(notifyCommunityChangeObserver);
        } catch (Exception ex) {
        }

        // 更新 has_unread 字段
        String strSelection = "current_user_account = ? AND has_unread = 0";
        ContentValues newValue = new ContentValues();
        newValue.put("has_unread", 1);
        // Every row of the account with has_unread 0 becomes 1; rows already at 1 do not match the
        // selection.
        getContentResolver().update(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, newValue, strSelection, new String[]{user_account});

        super.onDestroy();
    }

    // Class: NotifyCommunityChangeObserver 数据库数据变化  observer
    private class NotifyCommunityChangeObserver extends ContentObserver{
        public NotifyCommunityChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // A notified change reloads all rows and redraws; selfChange is not checked.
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
                    NotifyCommunityActivity.this.finish();
                    break;
            }
        }
    };
}
