/*
 * Lists comment notifications stored for the logged-in account and keeps that list in step with
 * the content provider. onCreate reads the account from the "adminInfo" preferences, loads rows
 * with getListData, draws them with updateListView, and then registers an observer whose onChange
 * repeats the same load-and-draw pair. A long press stores a row in processData for the context
 * menu, whose delete item removes that row by _id. Tapping a row opens PostDetailActivity for a
 * result. onDestroy unregisters the observer and sets has_unread from 0 to 1 on the account's
 * rows.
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.adapter.NotifyCommentAdapter;
import com.welvetor.database.NotifyCommentProvider;
import com.welvetor.databean.NotifyCommentData;

import java.util.ArrayList;

/**
 * Class: NotifyCommentActivity
 * Description: 我的消息 - 消息详情 - 评论
 */
public class NotifyCommentActivity extends Activity {

    private ImageView backImageView;
    private LinearLayout no_layout;
    private ListView comment_listview;

    /**
     * Backing list for the screen: getListData clears and refills this one instance instead of
     * replacing it, and updateListView passes it to the adapter each time.
     */
    private ArrayList<NotifyCommentData> notifyCommentDatas = new ArrayList<NotifyCommentData>();
    private NotifyCommentAdapter notifyCommentAdapter;
    /**
     * Row picked by the latest long press; onCreateContextMenu sets it and onContextItemSelected
     * reads it, so the menu must be built before an item is chosen.
     */
    private NotifyCommentData processData;

    /**
     * Account read once in onCreate; it filters both the query in getListData and the has_unread
     * update in onDestroy.
     */
    private String user_account;

    /**
     * 用户登录传的值
     */
    private SharedPreferences sp;

    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private NotifyCommentChangeObserver notifyCommentChangeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_comment);
        sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        user_account = sp.getString("user_account", "");

        initView();
        // getListData must run before updateListView, because updateListView only reads the list
        // and never queries.
        getListData();
        updateListView();

        // 数据内容观察者
        notifyCommentChangeObserver = new NotifyCommentChangeObserver(new Handler());
        // With notifyForDescendants false, only changes notified on this exact URI reach onChange.
        // The Handler is created on the main thread, so onChange runs there and may touch the
        // views.
        getContentResolver().registerContentObserver(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, false, notifyCommentChangeObserver);
    }

    // Function: 初始化 UI 控件
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        backImageView.setOnClickListener(onClickListener);

        no_layout = (LinearLayout) findViewById(R.id.no_layout);
        comment_listview = (ListView)findViewById(R.id.notify_comment_listview);

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(comment_listview);
    }

    // Function: 获取本地数据
    private void getListData() {
        // Clearing first makes each call a full reload, not an append. If anything below throws,
        // the empty catch keeps whatever rows were added before the failure, which may be none.
        notifyCommentDatas.clear();
        // 取本地数据
        try {
            String where = "current_user_account = ?";
            // The account is bound through the ? placeholder, and create_time DESC puts the newest
            // row at position 0.
            Cursor result = getContentResolver().query(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, null, where, new String[]{user_account}, "create_time DESC");
            if (result != null) {
                // The count check keeps an empty cursor out of the do-while, and moveToFirst is
                // needed because the body reads before it advances.
                if (result.getCount() > 0) {
                    result.moveToFirst();
                    do {
                        NotifyCommentData data = new NotifyCommentData();
                        data._id = result.getInt(result.getColumnIndex("_id"));
                        // Comment_id is stored as post_id because a row tap passes it as the
                        // "postid" extra to PostDetailActivity.
                        data.post_id = result.getInt(result.getColumnIndex("Comment_id"));
                        data.post_user_name = result.getString(result.getColumnIndex("Comment_user_name"));
                        data.post_user_head_icon = result.getString(result.getColumnIndex("Comment_user_head_icon"));
                        data.post_comment_name = result.getString(result.getColumnIndex("Comment_name"));
                        data.post_comment_send_time = result.getString(result.getColumnIndex("create_time"));
                        notifyCommentDatas.add(data);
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
        if (notifyCommentDatas.size() == 0) {
            // An empty result shows no_layout and hides the list; any existing adapter is left as
            // it is.
            no_layout.setVisibility(View.VISIBLE);
            comment_listview.setVisibility(View.GONE);
        }
        else {
            no_layout.setVisibility(View.GONE);
            comment_listview.setVisibility(View.VISIBLE);
            // The adapter and the click listener are created only on the first non-empty load, so
            // the listener is attached once. Later loads go through changeData. If every load is
            // empty, neither is ever created.
            if (notifyCommentAdapter == null) {
                notifyCommentAdapter = new NotifyCommentAdapter(NotifyCommentActivity.this, notifyCommentDatas);
                comment_listview.setAdapter(notifyCommentAdapter);
                comment_listview.setOnItemClickListener(onItemClickListener);
            }
            else {
                notifyCommentAdapter.changeData(notifyCommentDatas);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The try keeps a failing unregister from skipping the has_unread update and
            // super.onDestroy below.
            getContentResolver().unregisterContentObserver(notifyCommentChangeObserver);
        } catch (Exception ex) {
        }

        // 更新 has_unread 字段
        String strSelection = "current_user_account = ? AND has_unread = 0";
        ContentValues newValue = new ContentValues();
        newValue.put("has_unread", 1);
        // Only the account's rows with has_unread 0 match the selection, and each is set to 1.
        // Rows that already hold 1 are left alone.
        getContentResolver().update(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, newValue, strSelection, new String[]{user_account});

        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu-info position indexes the adapter, so processData is the row under the long
        // press.
        processData = notifyCommentAdapter.getItem(contextMenuInfo.position);
        getMenuInflater().inflate(R.menu.notify_list,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.delete) {
            // The where clause selects the single row with that _id. The list is not reloaded
            // here; the screen changes only when the observer's onChange fires for this URI.
            String where = "_id =" + processData._id;
            getContentResolver().delete(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, where, null);
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only when the PostDetailActivity opened from a row returns RESULT_OK.
        if (requestCode == PostDetailActivity.POST_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            getListData();
            updateListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Class: NotifyCommentChangeObserver 数据库数据变化  observer
    private class NotifyCommentChangeObserver extends ContentObserver{
        public NotifyCommentChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any notified change reloads the whole list and redraws it; selfChange is not used.
            getListData();
            updateListView();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NotifyCommentData notifyCommentData = (NotifyCommentData) parent.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.setClass(NotifyCommentActivity.this, PostDetailActivity.class);
            intent.putExtra("postid",notifyCommentData.post_id);
            // This request code lets onActivityResult recognise the return from this screen.
            startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
        }
    };

    // 事件监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_img:
                    NotifyCommentActivity.this.finish();
                    break;
            }
        }
    };
}
