/*
 * Lets the community's admin replace its short description. The community arrives as the
 * serializable "communitydata" extra, and the user id comes from the "adminInfo" preferences. The
 * commit button posts the new text as JSON to the write endpoint. onCreate wires the views only
 * when the extra is present, so editCommunity depends on initView having run. The server's boolean
 * result decides which toast appears, and the screen stays open either way.
 */
package com.welvetor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityData;
import com.welvetor.response.PublicResponData;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

//由管理员编辑圈子简述
public class CommunityEditDesActivity extends BaseActivity {
	private EditText edit_community_content_edittext;
	private ImageView backImageView;
	private Button commit;

	private FinalHttp finalHttp;
	private SharedPreferences sp; 
	private String user_id; // 用户唯一id
	private CommunityData communityData; // 需要修改简述的圈子资料

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_edit_des);
		communityData = (CommunityData) getIntent().getExtras().getSerializable("communitydata");
		if (communityData != null){
			finalHttp = new FinalHttp();
			sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
			// Falls back to an empty string when no id is stored, and that value is sent to the
			// server as it is.
			user_id = sp.getString("user_id", "");
			initView();
		}
	}

	private void initView() {
		edit_community_content_edittext = (EditText)findViewById(R.id.edit_community_content_edittext);
		backImageView = (ImageView)findViewById(R.id.back_img);
		commit = (Button)findViewById(R.id.commit);
		// The current description is set as a hint, not as text, so the field starts empty and
		// submitting without typing hits the empty-text toast.
		edit_community_content_edittext.setHint(communityData.community_des);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editCommunity();
			}
		});
	}
	
	//修改圈子简述
	private void editCommunity(){
		String des = edit_community_content_edittext.getText().toString();
		// Empty text is checked first, then length, so blank input never reaches the length check.
		// The limit counts UTF-16 chars: 15 characters are accepted and 16 are rejected.
		if(TextUtils.isEmpty(des)){
			Common.showToast(this, R.string.community_des_null, Gravity.CENTER);
		}
		else if(des.length() > 15){
			Common.showToast(this, R.string.community_des_tolong, Gravity.CENTER);
		} else {
			// The dialog opened here is closed on every exit: success, failure and the encoding
			// exception.
			startProgressDialog(CommunityEditDesActivity.this, getString(R.string.waitting));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("op", "updatecommunitydes");
			map.put("user_id", user_id);
			// The op value selects the server operation, and the community id identifies which
			// community's description changes.
			map.put("community_id", communityData.community_id);
			map.put("community_des", des);

			Log.e("water", "json = " + new Gson().toJson(map));

			try {
				finalHttp.post("http://www.app-server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						stopProgressDialog();
						String result = t.toString();
						Log.e("water", "result = " + result);
						PublicResponData publicResponData = new Gson().fromJson(result,
								PublicResponData.class);
						// A false result shows the same failure toast as a network failure, so the
						// user cannot tell the two apart.
						if (publicResponData.result) {
							Common.showToast(CommunityEditDesActivity.this, R.string.edit_community_des_success, Gravity.CENTER);
						} else {
							Common.showToast(CommunityEditDesActivity.this, R.string.edit_community_des_fail, Gravity.CENTER);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						stopProgressDialog();
						Common.showToast(CommunityEditDesActivity.this, R.string.edit_community_des_fail, Gravity.CENTER);
					}
				});
			} catch (UnsupportedEncodingException e1) {
				stopProgressDialog();
				e1.printStackTrace();
				Common.showToast(this, R.string.edit_community_des_fail, Gravity.CENTER);
			}
		}
	}

}
