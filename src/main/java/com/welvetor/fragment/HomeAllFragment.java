/*
 * Shows a paged pull-to-refresh list of posts from the gethotpost request and opens a post's
 * detail screen on tap. getHotPost is the one loader: a fresh load resets pageno to 1 and replaces
 * mHomeAllDatas, and a pull-up raises pageno and appends the next page. page_size from each
 * response caps how far pull-up can go. onResume starts the first load only while no adapter
 * exists, and onCreateView attaches an existing adapter to a recreated ListView. mHandler serves
 * only the no-more-content case.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.activity.PostDetailActivity;
import com.welvetor.activity.VotePostDetailActivity;
import com.welvetor.adapter.HomeAllAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.PostData;
import com.welvetor.response.PublicPostDataResponData;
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

public class HomeAllFragment  extends BaseFragment{

    private FinalHttp finalHttp;
    private PullToRefreshListView mPullRefreshListView;
    private HomeAllAdapter homeAllAdapter;
    private ArrayList<PostData> mHomeAllDatas;
    private SharedPreferences sp;
    private String user_id;
    private LinearLayout loading_layout;
    /**
     * The 1-based page to request. A fresh load resets it to 1, pull-up raises it, and it is
     * lowered again if that page's request fails.
     */
    private int pageno=1;
    /**
     * Total page count from the last successful response. It starts at 1, so before any response
     * pull-up treats page 1 as the last page.
     */
    private int page_size=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalHttp = new FinalHttp();
        sp= getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        user_id=sp.getString("user_id","");
        mHomeAllDatas=new ArrayList<PostData>();
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it uses the Looper of
     * the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onPullUpToRefresh on the last page with a 1000 ms delay, so the pull
                // indicator stays up about a second before it ends and the bottom toast appears.
                case 100:
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    Common.showToast(getActivity(), R.string.no_more_content, Gravity.BOTTOM);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Posts gethotpost for page pageno and merges the result. hasloading shows the full loading
     * panel. isfresh resets the page to 1, empties the list first, and decides whether the
     * response replaces or extends mHomeAllDatas.
     */
    public  void getHotPost(boolean hasloading,boolean isfresh){

        if (isfresh){
            mHomeAllDatas.clear();
            if (homeAllAdapter != null) {
                homeAllAdapter.notifyDataSetChanged();
            }
            pageno=1;
            if (loading_layout != null&&hasloading) {
                loading_layout.setVisibility(View.VISIBLE);
            }
        }

        Map<String, Object> map=new HashMap<String,Object>();
        map.put("op", "gethotpost");
        map.put("user_id",user_id);
        // For a non-fresh call, the caller sets pageno beforehand; onPullUpToRefresh increments it
        // before calling.
        map.put("page_no",pageno);
        Log.e("water", "json = "+new Gson().toJson(map));

        try {
            finalHttp.post("http://www.gradapp.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);

                    String result=t.toString();
                    Log.e("water","result = "+result);

                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }

                    if (loading_layout != null) {
                        loading_layout.setVisibility(View.GONE);
                    }

                    PublicPostDataResponData publicHotPostDataResponData = new Gson().fromJson(result, PublicPostDataResponData.class);
                    if (publicHotPostDataResponData.result){
                        // Updated on every success, so a later response can raise or lower the
                        // pull-up limit.
                        page_size=publicHotPostDataResponData.post_page_size;
                        Type listType = new TypeToken<ArrayList<PostData>>() {}.getType();
                        // A fresh load replaces the list reference with the parsed page instead of
                        // refilling the cleared list. The adapter gets the new reference through
                        // its constructor or changeData.
                        if (isfresh){
                            mHomeAllDatas = new Gson().fromJson(publicHotPostDataResponData.data, listType);
                        }else{
                            ArrayList<PostData> postDatas = new Gson().fromJson(publicHotPostDataResponData.data, listType);
                            // Appending example: 20 rows held plus 10 on page 2 gives 30.
                            mHomeAllDatas.addAll(postDatas);
                        }

                        // The first success while attached builds the adapter. If the view does
                        // not exist yet, onCreateView attaches it later. With no activity, the
                        // adapter stays null and the next onResume loads again.
                        if (homeAllAdapter==null){
                            if (getActivity()!=null){
                                homeAllAdapter=new HomeAllAdapter(getActivity(),mHomeAllDatas,finalHttp);

                                if(mPullRefreshListView!=null){
                                    ListView actualListView = mPullRefreshListView.getRefreshableView();
                                    actualListView.setAdapter(homeAllAdapter);
                                }
                            }
                        }else{
                            homeAllAdapter.changeData(mHomeAllDatas);
                        }
                    }
                }

                @Override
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
                    Log.e("water","获取hot post 失败"+errorNo);
                }
            });

        } catch (UnsupportedEncodingException e1) {
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }

            if (loading_layout != null) {
                loading_layout.setVisibility(View.GONE);
            }

            e1.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("water","onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("water","onResume");
        // Loads only while no adapter exists, so coming back to this tab keeps the current list
        // and page.
        if (homeAllAdapter==null){
            getHotPost(true,true);
        }
    }



    @Override
    public void onDestroyView() {
        Log.e("water","onDestroyView");
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("water","onCreateView");
        View view = inflater.inflate(R.layout.home_all_tab_fragment, container, false);

        loading_layout = (LinearLayout) view.findViewById(R.id.loading_layout);
        // Hidden by default; getHotPost shows it only when hasloading is true.
        loading_layout.setVisibility(View.GONE);

        mPullRefreshListView=(PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);

        mPullRefreshListView.setOnItemClickListener(onItemClickListener);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String  label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads page 1 without the full loading panel.
                getHotPost(false,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String  label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Stops at the last page. Example: with page_size 3, pageno goes from 1 to 2 and
                // from 2 to 3 with a fetch each time; the next pull sees 3 >= 3 and only posts
                // message 100.
                if(pageno>=page_size){
                    Message msg = new Message();
                    msg.what = 100;
                    mHandler.sendMessageDelayed(msg, 1000);
                }else{
                    pageno=pageno+1;
                    getHotPost(false,false);
                }
            }
        });

        // A recreated view gets the existing adapter here, because the success callback sets it
        // only when the adapter is first built.
        if (homeAllAdapter!=null){
            ListView actualListView = mPullRefreshListView.getRefreshableView();
            actualListView.setAdapter(homeAllAdapter);
        }
       return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("water", "position = " + position);
            // Shifts by one before indexing and ignores positions outside the list. Example:
            // position 1 gives index 0; position 0 and position size+1 do nothing.
            position = position-1 ;
            if(position>=0&&position<=mHomeAllDatas.size()-1){
                PostData postData = mHomeAllDatas.get(position);
                if (postData!=null){
                    // Posts with post_comefrom_communtity_id 170 open VotePostDetailActivity with
                    // only the post id. All others open PostDetailActivity with the whole
                    // PostData.
                    if (postData.post_comefrom_communtity_id==170){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VotePostDetailActivity.class);
                        intent.putExtra("postid",postData.post_id);
                        // Started from the fragment, so the result with POST_CHANGE_REQUEST_CODE
                        // is routed back to this fragment's onActivityResult.
                        startActivityForResult(intent, VotePostDetailActivity.POST_CHANGE_REQUEST_CODE);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PostDetailActivity.class);
                        intent.putExtra("postdata", postData);
                        // Started through the host activity, so the result with
                        // POST_DELETE_REQUEST_CODE goes to the activity's onActivityResult, not
                        // straight to this fragment.
                        getActivity().startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
                    }

                }
            }
        }
    };

}
