/*
 * Form that creates a community from a required name and an optional description, posting op
 * addcommunity as JSON with the stored user id. On a true result it opens CommunityDetailActivity
 * with the community id the server returned and then closes itself, so going back skips the form.
 * Any failure keeps the form open and shows a failure toast.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.response.PublicAddCommunityResponData;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

// 创建社区: name and description go to the server, then the new community opens
public class CreateCommunityActivity extends BaseActivity {
	private EditText create_community_name_edittext, create_community_content_edittext;
	private FinalHttp finalHttp;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_community);
		finalHttp = new FinalHttp();
		// user_id comes from the adminInfo preferences and is empty when no user is stored.
		user_id = getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", "");
		create_community_name_edittext = (EditText) findViewById(R.id.create_community_name_edittext);
		create_community_content_edittext = (EditText) findViewById(R.id.create_community_content_edittext);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createCommunity();
			}
		});
	}

	private void createCommunity() {
		String name = create_community_name_edittext.getText().toString();
		// An empty name stops here with a toast, before any dialog or request.
		if (TextUtils.isEmpty(name)) {
			Common.showToast(this, R.string.community_name_null, Gravity.CENTER);
			return;
		}
		// The loading dialog opened here is closed on the success, failure and encoding error
		// paths alike.
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "addcommunity");
		map.put("user_id", user_id);
		map.put("community_name", name);
		// The description may be empty; only the name is checked.
		map.put("community_des", create_community_content_edittext.getText().toString());
		try {
			finalHttp.post("http://www.app-server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					PublicAddCommunityResponData responData = new Gson().fromJson(t.toString(), PublicAddCommunityResponData.class);
					if (responData.result) {
						Common.showToast(CreateCommunityActivity.this, R.string.create_community_finish_tips, Gravity.CENTER);
						Intent intent = new Intent();
						intent.setClass(CreateCommunityActivity.this, CommunityDetailActivity.class);
						// The detail screen receives only the new id, under communityid, and no
						// other community data.
						intent.putExtra("communityid", responData.community_id);
						startActivity(intent);
						// Finishing after startActivity removes the form from the back stack.
						finish();
					} else {
						Common.showToast(CreateCommunityActivity.this, R.string.add_community_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(CreateCommunityActivity.this, R.string.add_community_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			// An encoding error is reported the same way as a failed request.
			Common.showToast(this, R.string.add_community_fail, Gravity.CENTER);
		}
	}
}
