/*
 * Lists activities of category 3 in a pull-to-refresh grid and opens the detail screen for a
 * tapped entry. onCreate loads the saved user id and creates the HTTP client. getActivityDatas
 * runs on the first onResume and on each pull-down; it posts a JSON request, and a successful
 * reply either builds the adapter or refreshes its data. The isRefresh flag passes between the
 * pull listener and the callbacks: it chooses between the progress dialog and the pull indicator,
 * and it is cleared whenever a request ends.
 */
package com.welvetor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.activity.ActivityDetailActivity;
import com.welvetor.adapter.ActivityAdapter;
import com.welvetor.databean.ActivityData;
import com.welvetor.response.PublicDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ActivityRecruitmentFragment extends ActivityBaseFragment {
    /**
     * Replaced by a freshly parsed list on every successful reply.
     */
    private ArrayList<ActivityData> activityDatas;
    /**
     * Remains null until a reply succeeds. Its nullness drives both the fetch in onResume and the
     * create-or-update choice in getActivityDatas.
     */
    private ActivityAdapter activityAdapter;
    private PullToRefreshGridView mPullRefreshGridView;
    private FinalHttp finalHttp;
    /**
     * Marks a reload started by pulling down, which suppresses the progress dialog; success,
     * failure and the encoding error all clear it.
     */
    private boolean isRefresh = false;
    private String user_id;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalHttp = new FinalHttp();
        sp = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // An empty string is used when no id has been saved, and it is sent as is.
        user_id = sp.getString("user_id", "");
        activityDatas = new ArrayList<ActivityData>();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("water", "onResume");
        // Once a load has succeeded, later resumes skip fetching and only pull-down reloads. While
        // every load has failed, each resume retries.
        if (activityAdapter == null) {
            getActivityDatas();
        }
    }

    @Override
    public void getActivityDatas() {
        if (!isRefresh) {
            startProgressDialog();
        }
        activityDatas.clear();
        // Serialized by Gson to an object with op "getactivity", the user id and activity_category
        // 3; only the category sets this request apart from the outdoor fragment's.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "getactivity");
        map.put("user_id", user_id);
        map.put("activity_category", 3);
        Log.e("water", "json = " + new Gson().toJson(map));
        try {
            // The request completes asynchronously, and one of the callbacks below runs
            // afterwards.
            finalHttp.post("http://www.campus-app.example/Home/Open/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // Cleanup happens before the reply is checked, so a rejected reply still ends
                    // the loading state.
                    isRefresh = false;
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                    stopProgressDialog();
                    String result = t.toString();
                    Log.e("water", "result = " + result);
                    PublicDataResponData publicDataResponData = Common.fromReply(result, PublicDataResponData.class);
                    // A false result, or an empty or non-JSON body, leaves the adapter showing whatever it held before.
                    if (publicDataResponData != null && publicDataResponData.result) {
                        Type type = new TypeToken<ArrayList<ActivityData>>() {
                        }.getType();
                        // Expects data to be a JSON array of ActivityData. The adapter sees the
                        // new list only through its constructor or changeData.
                        activityDatas = new Gson().fromJson(publicDataResponData.data, type);
                        if (activityAdapter == null) {
                            activityAdapter = new ActivityAdapter(getActivity(), activityDatas);
                            // With no grid built yet, the adapter is kept and attached later by
                            // onCreateView.
                            if (mPullRefreshGridView != null) {
                                GridView actualListView = mPullRefreshGridView.getRefreshableView();
                                actualListView.setAdapter(activityAdapter);
                            }
                        } else {
                            activityAdapter.changeData(activityDatas);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // On failure the grid keeps its earlier contents; only the loading state is
                    // cleared.
                    isRefresh = false;
                    Log.e("water", "获取hot post 失败" + errorNo);
                    stopProgressDialog();
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                }
            });
        } catch (UnsupportedEncodingException e1) {
            // Raised by StringEntity only for an unsupported charset, and it gets the same cleanup
            // as the callbacks.
            e1.printStackTrace();
            isRefresh = false;
            stopProgressDialog();
            if (mPullRefreshGridView != null) {
                mPullRefreshGridView.onRefreshComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_hot_fragment, container, false);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.activity_hot_grid);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Builds an abbreviated date-and-time string for the header's last-updated label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Must be set before the call so that no progress dialog opens during a pull.
                isRefresh = true;
                getActivityDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });
        // A rebuilt view reuses an adapter that already exists, because getActivityDatas only sets
        // the adapter on the grid when it creates one.
        if (activityAdapter != null) {
            GridView actualListView = mPullRefreshGridView.getRefreshableView();
            actualListView.setAdapter(activityAdapter);
        }
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the clicked view's adapter, whose items must be ActivityData
                // for the cast to hold.
                ActivityData activityData = (ActivityData) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityDetailActivity.class);
                // Putting the item in the intent requires ActivityData to be Serializable or
                // Parcelable.
                intent.putExtra("activity_data", activityData);
                // Launched through the activity, so its result is delivered to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent, ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE);
            }
        });
        return view;
    }
}
