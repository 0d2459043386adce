/*
 * Displays a user's history entries, passed in through the "historydata" intent extra, as an
 * expandable list grouped by send date. onCreate turns each entry's send time into a date label
 * and buckets the entries under that label. It then turns the buckets into group objects and sorts
 * them in descending label order before handing them to initExpandListView. That method attaches
 * the adapter, expands every group and blocks group clicks so the groups stay open.
 */
package com.welvetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.welvetor.R;
import com.welvetor.adapter.MyHistoryAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.MyHistoryChildData;
import com.welvetor.databean.MyHistoryData;
import com.welvetor.databean.MyHistoryGroupData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyHistoryActivity extends BaseActivity {
	
	private ExpandableListView expandlistView;
	private ImageView backImageView;
	private MyHistoryAdapter statusAdapter; 
	private ArrayList<MyHistoryData> myHistoryDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhistory);
		// getExtras() must return non-null here. If the "historydata" extra itself is absent,
		// onCreate returns before any view is wired, leaving the bare layout.
		myHistoryDatas = (ArrayList<MyHistoryData>) getIntent().getExtras().getSerializable("historydata");
		if(myHistoryDatas == null)
			return;
		backImageView = (ImageView) findViewById(R.id.back_img);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		
		HashMap<String,List<MyHistoryChildData>> myHistoryGroup = new HashMap<String, List<MyHistoryChildData>>();
		for(int i=0; i<myHistoryDatas.size(); i++){
        	MyHistoryData myHistoryData = myHistoryDatas.get(i);
        	// history_sendtime must be a numeric string because Long.valueOf parses it. Entries
        	// that map to the same label share one group.
        	String name = Common.timeconvertmmdd(Long.valueOf(myHistoryData.history_sendtime));
        	// Both branches copy the same five fields into a new child; the else branch first
        	// creates and registers the group's list. Within a group, children keep their input
        	// order.
        	if(myHistoryGroup.containsKey(name)){
        		List<MyHistoryChildData> childGroupDatas = myHistoryGroup.get(name);
        		MyHistoryChildData myHistoryChildData = new MyHistoryChildData();
        		myHistoryChildData.content = myHistoryData.history_content;
        		myHistoryChildData.type = myHistoryData.history_type;
        		myHistoryChildData.status = myHistoryData.history_status;
        		myHistoryChildData.id = myHistoryData.history_id;
        		myHistoryChildData.url = myHistoryData.history_imageurl;
        		childGroupDatas.add(myHistoryChildData);
        	}else{
        		List<MyHistoryChildData> childGroupDatas = new ArrayList<MyHistoryChildData>();
        		myHistoryGroup.put(name, childGroupDatas);
        		MyHistoryChildData myHistoryChildData = new MyHistoryChildData();
        		myHistoryChildData.content = myHistoryData.history_content;
        		myHistoryChildData.type = myHistoryData.history_type;
        		myHistoryChildData.status = myHistoryData.history_status;
        		myHistoryChildData.id = myHistoryData.history_id;
        		myHistoryChildData.url = myHistoryData.history_imageurl;
        		childGroupDatas.add(myHistoryChildData);
        	}
        }
		
		List<MyHistoryGroupData> myHistoryGroupDatas = new  ArrayList<MyHistoryGroupData>();
		
		Iterator<Map.Entry<String, List<MyHistoryChildData>>> it = myHistoryGroup.entrySet().iterator();
		while(it.hasNext()){
			MyHistoryGroupData myHistoryGroupData = new MyHistoryGroupData();
	        Map.Entry<String,List<MyHistoryChildData>> entry = it.next();
	        myHistoryGroupData.setGroupName(entry.getKey());
	        myHistoryGroupData.setChildList(entry.getValue());
	        myHistoryGroupDatas.add(myHistoryGroupData);
		}
		
		// HashMap iteration order is unspecified, so this sort fixes the group order. Labels are
		// compared as plain strings in reverse, so "B" comes before "A".
		Collections.sort(myHistoryGroupDatas, new Comparator<MyHistoryGroupData>() {  
	          
	          public int compare(MyHistoryGroupData lhs, MyHistoryGroupData rhs) {  
	        	  return rhs.getGroupName().compareTo(lhs.getGroupName());//降序   
	          }  
	          
	      });  
		initExpandListView(myHistoryGroupDatas);
	}
	
	private void initExpandListView(List<MyHistoryGroupData> myHistoryGroupDatas){
		statusAdapter = new MyHistoryAdapter(this, myHistoryGroupDatas); 
		expandlistView.setAdapter((android.widget.ExpandableListAdapter) statusAdapter);  
        expandlistView.setGroupIndicator(null);  
        //默认全部展开  
        expandlistView.setSelection(0);
        // All groups are still collapsed at this point, so getCount returns the number of groups
        // and the loop expands each one.
        int groupCount = expandlistView.getCount();  
        
        for (int i = 0; i < groupCount; i++) {  
            expandlistView.expandGroup(i);  
        }  
        
        // Returning true consumes the click, so tapping a group header never collapses it.
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
	}
}
