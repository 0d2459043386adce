/*
 * Shows a pull-to-refresh list of communities fetched from a remote endpoint, grouped into
 * recommended, good and newest sections, and opens a matching screen when a row is tapped.
 * onResume starts getCommunityDatas the first time, when no adapter exists yet. The success
 * callback flattens the three server lists into communityDatas, one list of section-header rows
 * and data rows that the CommunityAdapter renders. The network callback, the adapter and the
 * item-click handler all use that same list, so its order decides what each tap opens. A
 * main-looper handler calls the adapter's changeNext on MSG_CHANGE_PHOTO; onResume posts that
 * message, and onPause and each fetch remove pending ones.
 */
package com.welvetor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.activity.ActivityActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.CommunityStrangerActivity;
import com.welvetor.activity.CommunityVoteActivity;
import com.welvetor.activity.CreateCommunityActivity;
import com.welvetor.activity.MoreCommunityActivity;
import com.welvetor.adapter.CommunityAdapter;
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;
import com.welvetor.response.PublicCommunityDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class CommunityFragment extends BaseFragment {

    private TextView create_community_txt;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The what value that mHandler answers by calling communityAdapter.changeNext().
     */
    public final static int MSG_CHANGE_PHOTO = 1;
    /**
     * Delay in milliseconds, 5 seconds, before the MSG_CHANGE_PHOTO posted by onResume is handled.
     */
    public final static int PHOTO_CHANGE_TIME = 5000;
    /**
     * Built once, on the first successful fetch while attached; later fetches only hand it the
     * rebuilt list through changeData. onResume and onCreateView test it for null to tell a first
     * load from a return to this screen.
     */
    private CommunityAdapter communityAdapter;
    private FinalHttp finalHttp;
    private SharedPreferences sp;
    /**
     * Read once in onCreate and sent with every request; an empty string when no user_id is saved.
     */
    private String user_id;
    /**
     * Flat row list: each non-empty section adds one header bean, of type RECOMMEND, GOOD or
     * NEWEST, followed by one COMMUNITY_TYPE_DATA bean per community. It is cleared when a
     * refreshing fetch starts and appended to on success, and onItemClick indexes this same list.
     */
    private ArrayList<BeanCommunityData> communityDatas;
    private LinearLayout loading_layout;
    /**
     * Bound to the main looper so changeNext runs on the UI thread; it is also passed to the
     * adapter's constructor.
     */
    private Handler mHandler;

   private  View.OnClickListener onClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the create-community text reacts; a click on any other view is ignored.
            if (v.getId()==R.id.create_community_txt){
                Intent intent = new Intent();
                intent.setClass(getActivity(), CreateCommunityActivity.class);
                startActivity(intent);
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalHttp = new FinalHttp();
        sp = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        communityDatas = new ArrayList<BeanCommunityData>();

        // Uses the activity's main looper rather than the current thread's, so handleMessage
        // touches the adapter on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CHANGE_PHOTO:
                        // A message that arrives before any adapter exists is dropped.
                        if (communityAdapter != null) {
                            communityAdapter.changeNext();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // With an adapter already built, this is a return to the screen: no reload, only the
        // MSG_CHANGE_PHOTO cycle restarts after 5000 ms. Without one, this is the first showing,
        // so the list is loaded with the loading panel shown.
        if (communityAdapter != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        } else {
            getCommunityDatas(true, true);
        }
    }

    @Override
    public void onPause() {
        Log.e("water", "onPause");
        // Removes any pending MSG_CHANGE_PHOTO so changeNext does not run while paused; onResume
        // posts a new one.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e("water", "communtiy onDestroyView");
        super.onDestroyView();
    }

    /**
     * Posts the newgetcommunity request and, on success, appends the three sections to
     * communityDatas and gives them to the adapter. hasloading decides whether the full loading
     * panel appears; pull-down passes false because the pull header already shows progress.
     * isfresh empties the list first. Success, failure and the encoding error each end the pull
     * refresh and hide the panel.
     */
    private void getCommunityDatas(boolean hasloading, boolean isfresh) {
        // Cancels the pending changeNext, so it does not run while the list is emptied and
        // refilled.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);

        if (isfresh) {
            // Clearing and notifying right away shows an empty list until the response arrives; if
            // the request fails, the list stays empty.
            communityDatas.clear();
            if (communityAdapter != null) {
                communityAdapter.notifyDataSetChanged();
            }
            // loading_layout is still null when this runs before onCreateView.
            if (loading_layout != null && hasloading) {
                loading_layout.setVisibility(View.VISIBLE);
            }
        }

        // Body is the JSON object with op "newgetcommunity" and user_id, sent as a UTF-8 string
        // entity.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "newgetcommunity");
        map.put("user_id", user_id);
        Log.e("water", "json = " + new Gson().toJson(map));

        try {
            // The StringEntity constructor is the call that can throw the
            // UnsupportedEncodingException caught below.
            finalHttp.post("http://www.gradapp.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);

                            // The indicator and panel are ended before parsing, so they also end
                            // when result is false.
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }

                            if (loading_layout != null) {
                                loading_layout.setVisibility(View.GONE);
                            }

                            String result = t.toString();
                            Log.e("water", "result = " + result);

                            // The response holds a result flag and three fields, each parsed again
                            // by Gson into an ArrayList of CommunityData using the one TypeToken
                            // type.
                            PublicCommunityDataResponData publicCommunityDataResponData = new Gson()
                                    .fromJson(result, PublicCommunityDataResponData.class);
                            // When result is false, nothing is added, so a refreshing fetch leaves
                            // the list empty.
                            if (publicCommunityDataResponData.result) {
                                Type listType_communitydata = new TypeToken<ArrayList<CommunityData>>() {
                                }.getType();

                                ArrayList<CommunityData> recommend_community = new Gson().fromJson(
                                        publicCommunityDataResponData.recommend_community, listType_communitydata);
                                ArrayList<CommunityData> good_community = new Gson().fromJson(
                                        publicCommunityDataResponData.good_community, listType_communitydata);
                                ArrayList<CommunityData> newest_community = new Gson().fromJson(
                                        publicCommunityDataResponData.newest_community, listType_communitydata);

                                // Sections go in the fixed order recommended, good, newest, each
                                // only when non-empty. Example: 2 recommended, 0 good and 1 newest
                                // give 5 rows: RECOMMEND header, 2 data rows, NEWEST header, 1
                                // data row.
                                if (recommend_community.size()>0){
                                    BeanCommunityData beanCommunityData=new BeanCommunityData();
                                    beanCommunityData.type=BeanCommunityData.COMMUNITY_TYPE_RECOMMEND;
                                    communityDatas.add(beanCommunityData);
                                    for (int i=0;i<recommend_community.size();i++){
                                        BeanCommunityData beandata=new BeanCommunityData();
                                        beandata.type=BeanCommunityData.COMMUNITY_TYPE_DATA;
                                        beandata.communityData=recommend_community.get(i);
                                        communityDatas.add(beandata);
                                    }
                                }

                               if (good_community.size()>0){
                                   BeanCommunityData beanCommunityData=new BeanCommunityData();
                                   beanCommunityData.type=BeanCommunityData.COMMUNITY_TYPE_GOOD;
                                   communityDatas.add(beanCommunityData);
                                   for (int i=0;i<good_community.size();i++){
                                       BeanCommunityData beandata=new BeanCommunityData();
                                       beandata.type=BeanCommunityData.COMMUNITY_TYPE_DATA;
                                       beandata.communityData=good_community.get(i);
                                       communityDatas.add(beandata);
                                   }
                               }

                                if (newest_community.size()>0){
                                    BeanCommunityData beanCommunityData=new BeanCommunityData();
                                    beanCommunityData.type=BeanCommunityData.COMMUNITY_TYPE_NEWEST;
                                    communityDatas.add(beanCommunityData);
                                    for (int i=0;i<newest_community.size();i++){
                                        BeanCommunityData beandata=new BeanCommunityData();
                                        beandata.type=BeanCommunityData.COMMUNITY_TYPE_DATA;
                                        beandata.communityData=newest_community.get(i);
                                        communityDatas.add(beandata);
                                    }
                                }

                                // The first success while attached builds the adapter over
                                // communityDatas. If the view does not exist yet, onCreateView
                                // attaches the adapter later. With no activity, the adapter stays
                                // null and the next onResume fetches again.
                                if (communityAdapter == null) {
                                    if (getActivity() != null && communityDatas != null) {
                                        communityAdapter = new CommunityAdapter(getActivity(), communityDatas,
                                                mHandler);

                                        if (mPullToRefreshListView != null) {
                                            ListView actualListView = mPullToRefreshListView.getRefreshableView();
                                            actualListView.setAdapter(communityAdapter);
                                        }
                                    }
                                } else {
                                    // Later fetches keep the existing adapter and only pass it the
                                    // rebuilt list.
                                    communityAdapter.changeData(communityDatas);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);

                            // Failure leaves communityDatas as the refresh left it: empty when
                            // isfresh was true.
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }

                            if (loading_layout != null) {
                                loading_layout.setVisibility(View.GONE);
                            }

                            Log.e("water", "获取社区 失败" + errorNo);
                        }
                    });

        } catch (UnsupportedEncodingException e1) {
            // Reached only if StringEntity rejects the encoding; the indicators are ended so the
            // screen does not stay in a loading state.
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.onRefreshComplete();
            }

            if (loading_layout != null) {
                loading_layout.setVisibility(View.GONE);
            }

            e1.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onResume, so loading_layout exists by the time the first fetch tries to show
        // it.
        View view = inflater.inflate(R.layout.bottom_tab_community_fragment, container, false);

        loading_layout = (LinearLayout) view.findViewById(R.id.loading_layout);
        // Hidden by default; getCommunityDatas shows it only when hasloading is true.
        loading_layout.setVisibility(View.GONE);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.community_grid);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads every section without the full loading panel.
                getCommunityDatas(false, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        create_community_txt=(TextView)view.findViewById(R.id.create_community_txt);
        create_community_txt.setOnClickListener(onClickListener);

        // When the view is recreated while the fragment keeps its adapter, the adapter is attached
        // to the new ListView here, because the success callback sets it only when the adapter is
        // first built.
        if (communityAdapter != null) {
            ListView actualListView = mPullToRefreshListView.getRefreshableView();
            actualListView.setAdapter(communityAdapter);
        }

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 2 from the ListView position before indexing communityDatas, so
                // positions 0 and 1 map to no row. Example: position 2 gives index 0, and position
                // 5 gives index 3.
                position= position-2;
                if (position>=0){
                    BeanCommunityData beanCommunityData=communityDatas.get(position);
                    CommunityData data = beanCommunityData.communityData;
                    // Data rows open a screen chosen by community_type. Any other row is a section
                    // header and opens MoreCommunityActivity with that header's type.
                    if(beanCommunityData.type==BeanCommunityData.COMMUNITY_TYPE_DATA) {
                        if (data != null) {
                            // Vote communities pass only the id. Stranger communities pass the
                            // whole CommunityData object as an extra.
                            if (data.community_type == CommunityData.COMMUNITY_TYPE_VOTE) {
                                Intent intent = new Intent();
                                intent.putExtra("communityid", data.community_id);
                                intent.setClass(getActivity(), CommunityVoteActivity.class);
                                startActivity(intent);
                            } else if (data.community_type == CommunityData.COMMUNITY_TYPE_STRANGER) {
                                Intent intent = new Intent();
                                intent.putExtra("communitydata", data);
                                intent.setClass(getActivity(), CommunityStrangerActivity.class);
                                startActivity(intent);
                            } else if (data.community_type == 1) {//话题

                            } else if (data.community_type == 100) {//活动
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ActivityActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("communityid", data.community_id);
                                intent.putExtra("communitydata", data);
                                intent.setClass(getActivity(), CommunityDetailActivity.class);
                                startActivity(intent);
                            }
                        }
                    }else{
                        // The community_type extra carries the header's section type: RECOMMEND,
                        // GOOD or NEWEST.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MoreCommunityActivity.class);
                        intent.putExtra("community_type",beanCommunityData.type);
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }
}
