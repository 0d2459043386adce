/*
 * Lets the user pick interest tags from a fixed built-in list shown in a grid, and returns the
 * picks to the calling activity. getUserTag turns the tags array into UserTagData items whose id
 * is the array index, and updateUserTagView creates the adapter once. Grid taps flip each item's
 * selected state in the adapter. The finish button reads the adapter's check map, joins the
 * selected names with commas and returns them as the "tags" result extra.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvetor.R;
import com.welvetor.adapter.UserTagAdapter;
import com.welvetor.databean.UserTagData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyTagActivity extends Activity {
	
	private ImageView backImageView;
	private Button finishButton;
	private UserTagAdapter userTagAdapter;
	private Button register_user_tag_next_btn;
	
	private GridView user_tag_gridview;
	
	/**
	 * Order matters here because each tag's position becomes its UserTagData id.
	 */
	private String []tags = {"吃货","星座","逗比","女汉纸","LOL","股票","摄影","桌游","喵星人","二次元","腐女","电影","搅基","宅族","闷骚","软妹子",
			"单身狗","女王范","家里蹲","创业者","学生党","拖延症","IT圈","大叔控","玻璃心"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tag);
		initView();
		getUserTag();
	}
	
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.back_img);
		backImageView.setOnClickListener(onClickListener);
		finishButton = (Button) findViewById(R.id.finish_btn);
		finishButton.setOnClickListener(onClickListener);
		user_tag_gridview = (GridView) findViewById(R.id.user_tag_gridview);
	}
	
	private void getUserTag(){
		ArrayList<UserTagData> userTagDatas = new ArrayList<UserTagData>();
		for(int i=0; i<tags.length; i++){
			UserTagData userTagData = new UserTagData();
			userTagData.id = i;
			userTagData.name = tags[i];
			userTagDatas.add(userTagData);
		}
		updateUserTagView(userTagDatas);
	}
	
	private void updateUserTagView(ArrayList<UserTagData> userTagDatas){
		if(userTagDatas != null){
        	// The adapter is created only on the first call. Later calls keep the existing adapter
        	// and only re-attach the click listener.
        	if(userTagAdapter == null){
        		userTagAdapter = new UserTagAdapter(this, userTagDatas, R.drawable.login_bg_selecter);
                user_tag_gridview.setAdapter(userTagAdapter);
        	}
            user_tag_gridview.setOnItemClickListener(onItemClickListener);
        }
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the tag grid is handled. A tap toggles the tapped item's flag in the adapter,
            // so tapping the same tag a second time deselects it.
            switch (parent.getId()) {
            case R.id.user_tag_gridview:
                UserTagData userTagData = (UserTagData) userTagAdapter.getItem(position);
                if(userTagAdapter.getSelectedData(userTagData)){
                	userTagAdapter.setSelectedData(userTagData, false);
                }else{
                	userTagAdapter.setSelectedData(userTagData, true);
                }
                break;
            default:
                break;
            } 
        }
    };
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.finish_btn:
				ArrayList<UserTagData> tagArrayList = new ArrayList<UserTagData>();
				// Entries whose value is false are skipped, so only tags selected at this moment
				// are kept. Their order follows the map's iteration order.
				Map<UserTagData, Boolean> checkMap = userTagAdapter.getCheckMap();
				Iterator<Map.Entry<UserTagData, Boolean>> iter = checkMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<UserTagData, Boolean> entry = iter.next();
					boolean val = entry.getValue();
					if(val){
						UserTagData userTagData = entry.getKey();
						tagArrayList.add(userTagData);
					}
				}
				// join selected tag names with commas
				StringBuilder tag = new StringBuilder();
				for(int i=0; i<tagArrayList.size(); i++){
					UserTagData userTagData = tagArrayList.get(i);
					// The last name gets no trailing comma; for example, two picks A and B give
					// "A,B", and no picks give an empty string.
					if(i == tagArrayList.size() - 1){
						tag.append(userTagData.name);
					}else{
						tag.append(userTagData.name).append(",");
					}
				}
				
				Intent data = new Intent();
				data.putExtra("tags", tag.toString());
				// RESULT_OK is returned even when nothing was selected. The back image, by
				// contrast, finishes without setting any result.
				setResult(Activity.RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
			
		}
    };
}
