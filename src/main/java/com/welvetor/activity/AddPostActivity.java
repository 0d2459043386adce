/*
 * Post composer for a community. The back image closes the screen. Send posts the typed text as
 * JSON op addcommunitypost, together with the stored user id and the community id and type from
 * the intent extras. A blank text only shows a toast. A true server result shows success, returns
 * RESULT_OK and closes the screen. A false result, a network failure or an encoding error keeps
 * the screen open and shows a failure toast.
 */
package com.welvetor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.response.PublicResponData;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

// 发帖: sends the text to the community given by "community_id" ("community_type" for stranger communities)
public class AddPostActivity extends BaseActivity {
	private EditText post_content_edittext;
	private FinalHttp finalHttp;
	private String user_id;
	private int community_id, community_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_post);
		finalHttp = new FinalHttp();
		user_id = getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", "");
		// The intent must carry extras; a missing key reads as 0.
		community_id = getIntent().getExtras().getInt("community_id");
		community_type = getIntent().getExtras().getInt("community_type");
		post_content_edittext = (EditText) findViewById(R.id.post_content_edittext);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitPost();
			}
		});
	}

	private void commitPost() {
		String content = post_content_edittext.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Common.showToast(this, R.string.post_content_null, Gravity.CENTER);
			return;
		}
		// The dialog opened here is closed on every exit path of the request below.
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "addcommunitypost");
		map.put("user_id", user_id);
		map.put("community_id", community_id);
		map.put("community_type", community_type);
		map.put("post_content", content);
		try {
			// The map is sent as a UTF-8 JSON request body, not as form fields.
			finalHttp.post("http://www.app.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					// The response text is parsed here, and only its result flag decides success.
					if (new Gson().fromJson(t.toString(), PublicResponData.class).result) {
						Common.showToast(AddPostActivity.this, R.string.add_communitypost_success, Gravity.CENTER);
						// RESULT_OK tells the caller that a post was added.
						setResult(RESULT_OK);
						finish();
					} else {
						Common.showToast(AddPostActivity.this, R.string.add_communitypost_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(AddPostActivity.this, R.string.add_communitypost_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			Common.showToast(this, R.string.add_communitypost_fail, Gravity.CENTER);
		}
	}
}
