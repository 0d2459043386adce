/*
 * Shows a pull-to-refresh grid of activities of category 1, loaded from a server, and opens a
 * detail screen when one is tapped. onCreate reads the stored user id and builds the HTTP client.
 * The first onResume and every pull-down call getActivityDatas, which posts a JSON request; a
 * successful reply either creates the adapter or hands it the new list. The isRefresh flag is
 * shared by the pull listener and the request callbacks: it decides whether a progress dialog
 * appears, and every outcome of a request resets it.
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

public class ActivityOutdoorFragment extends ActivityBaseFragment {

    /**
     * Holds the list parsed from the latest successful reply; each such reply replaces it with a
     * new list rather than filling it in place.
     */
    private ArrayList<ActivityData> activityDatas;
    /**
     * Null until the first successful reply. onResume checks it to decide whether to fetch, and
     * getActivityDatas checks it to choose between creating and updating.
     */
    private ActivityAdapter activityAdapter;
    private PullToRefreshGridView mPullRefreshGridView;
    private FinalHttp finalHttp;
    /**
     * True only while a pull-down reload is running, so the pull header's indicator is shown
     * instead of the progress dialog.
     */
    private boolean isRefresh = false;
    private String user_id;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalHttp = new FinalHttp();
        sp = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id has been stored, and that empty id is still
        // sent with the request.
        user_id = sp.getString("user_id", "");
        activityDatas = new ArrayList<ActivityData>();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("water", "onResume");
        // Fetches only while no adapter exists, so returning to a fragment that has already loaded
        // does not fetch again, and only a pull-down reloads. After failed loads, each resume
        // tries again.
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
        // Gson serializes this map into a JSON object with op "getactivity", the user id and
        // activity_category 1. That category number is the only field in which this request
        // differs from the recruitment fragment's.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "getactivity");
        map.put("user_id", user_id);
        map.put("activity_category", 1);
        Log.e("water", "json = " + new Gson().toJson(map));
        try {
            // The callbacks below run later, when the request finishes, so this method returns
            // before any data arrives.
            finalHttp.post("http://www.campus-app.example/Home/Open/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // The indicator and dialog are stopped before parsing, so they end even when
                    // the reply is rejected.
                    isRefresh = false;
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                    stopProgressDialog();
                    String result = t.toString();
                    Log.e("water", "result = " + result);
                    PublicDataResponData publicDataResponData = Common.fromReply(result, PublicDataResponData.class);
                    // If result is false, or the body is empty or no JSON, the adapter is left untouched.
                    if (publicDataResponData != null && publicDataResponData.result) {
                        Type type = new TypeToken<ArrayList<ActivityData>>() {
                        }.getType();
                        // The data field is parsed as a JSON array of ActivityData. The new list
                        // reaches the adapter only through its constructor or changeData.
                        activityDatas = new Gson().fromJson(publicDataResponData.data, type);
                        if (activityAdapter == null) {
                            activityAdapter = new ActivityAdapter(getActivity(), activityDatas);
                            // If no grid exists yet, the new adapter is only stored, and
                            // onCreateView attaches it.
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
                    Log.e("water", "获取hot post 失败" + errorNo);
                    // Failure runs the same cleanup as success but leaves the current list and
                    // adapter unchanged.
                    isRefresh = false;
                    stopProgressDialog();
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }

                }
            });
        } catch (UnsupportedEncodingException e1) {
            // StringEntity throws this only for an unsupported charset. The cleanup still runs so
            // that the dialog and the pull indicator do not stay up.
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
                // Formats the current date and time in abbreviated form as the header's
                // last-updated text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Set before the call so that getActivityDatas skips the progress dialog.
                isRefresh = true;
                getActivityDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });
        // When the view is rebuilt after a load has already succeeded, the new grid gets the
        // existing adapter here. getActivityDatas attaches an adapter only at the moment it first
        // creates one.
        if (activityAdapter != null) {
            GridView actualListView = mPullRefreshGridView.getRefreshableView();
            actualListView.setAdapter(activityAdapter);
        }
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the clicked view's own adapter; the cast requires that
                // its items are ActivityData.
                ActivityData activityData = (ActivityData) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityDetailActivity.class);
                // Passing the item as an extra requires ActivityData to be Serializable or
                // Parcelable.
                intent.putExtra("activity_data", activityData);
                // Started from the host activity, so its result goes to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE);
            }
        });
        return view;
    }
}
