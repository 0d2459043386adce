/*
 * Runs a three-step password reset on one screen, and which of three layouts is visible marks the
 * current step. The first step checks a phone number and posts a check-code request; only a
 * successful reply moves the screen to the code step. The code step only checks that the entry is
 * not empty and then moves on locally, so the code first reaches the server together with the new
 * password in the final post. A successful final post closes the screen; each failure shows a
 * toast and leaves the current step visible.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ForgetPasswordActivity extends Activity{
	
	private TextView phone_num_txt;
	private EditText forget_phonenum_edittext, forget_checkcode_edittext, forget_new_password_edittext, forget_renew_password_edittext;
	private Button forget_phonenum_next_btn, forget_checkcode_next_btn, forget_new_password_next_btn;
	/**
	 * The visibility of these three layouts is the only record of the current step; initView
	 * starts with only the phone layout shown.
	 */
	private RelativeLayout forget_phonenum_layout, forget_checkcode_layout, forget_new_password_layout;
	/**
	 * Created once in onCreate and reused for both requests.
	 */
	private FinalHttp finalHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		finalHttp = new FinalHttp();
		// Must run after setContentView, because findViewById looks views up in the layout that
		// call sets.
		initView();
	}

	private void initView() {
		forget_phonenum_layout = (RelativeLayout) findViewById(R.id.forget_phonenum_layout);
		forget_phonenum_edittext = (EditText) findViewById(R.id.forget_phonenum_edittext);
		forget_phonenum_next_btn = (Button) findViewById(R.id.forget_phonenum_next_btn);
		forget_checkcode_layout = (RelativeLayout) findViewById(R.id.forget_checkcode_layout);
		phone_num_txt = (TextView) findViewById(R.id.phone_num_txt);
		forget_checkcode_edittext = (EditText) findViewById(R.id.forget_checkcode_edittext);
		forget_checkcode_next_btn = (Button) findViewById(R.id.forget_checkcode_next_btn);
		forget_new_password_layout = (RelativeLayout) findViewById(R.id.forget_new_password_layout);
		forget_renew_password_edittext = (EditText) findViewById(R.id.forget_renew_password_edittext);
		forget_new_password_edittext = (EditText) findViewById(R.id.forget_new_password_edittext);
		forget_new_password_next_btn = (Button) findViewById(R.id.forget_new_password_next_btn);
		
		forget_phonenum_next_btn.setOnClickListener(onClickListener);
		forget_checkcode_next_btn.setOnClickListener(onClickListener);
		forget_new_password_next_btn.setOnClickListener(onClickListener);
		
		forget_phonenum_layout.setVisibility(View.VISIBLE);
		forget_checkcode_layout.setVisibility(View.GONE);
		forget_new_password_layout.setVisibility(View.GONE);
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_phonenum_next_btn:
				// The button only acts while the phone step is shown; a tap at any other time does
				// nothing.
				if (forget_phonenum_layout.getVisibility() == View.VISIBLE) {
					String phonenum = forget_phonenum_edittext.getText().toString();
					if (TextUtils.isEmpty(phonenum)) {
						Common.showToast(ForgetPasswordActivity.this, R.string.phonenum_null, Gravity.CENTER);
					} else if (!Common.isPhoneNum(phonenum)) {
						Common.showToast(ForgetPasswordActivity.this, R.string.phonenum_not_irregular, Gravity.CENTER);
					} else {
						// The screen stays on the phone step here; it moves on only in
						// getCheckCode's success callback, after the server answers.
						getCheckCode(phonenum);
					}
				}
				break;
			case R.id.forget_checkcode_next_btn:
				if (forget_checkcode_next_btn.getVisibility() == View.VISIBLE) {
					String checkcode = forget_checkcode_edittext.getText().toString();
					if (TextUtils.isEmpty(checkcode)) {
						Common.showToast(ForgetPasswordActivity.this, R.string.checkcode_null, Gravity.CENTER);
					} else {
						// Nothing is sent to the server at this point; the typed code stays in its
						// now hidden field and is read again in the final step.
						forget_phonenum_layout.setVisibility(View.GONE);
						forget_checkcode_layout.setVisibility(View.GONE);
						forget_new_password_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.forget_new_password_next_btn:
				// This case has no visibility guard; phone and code are read from hidden fields,
				// which still hold what the user typed in the earlier steps.
				String phonenum = forget_phonenum_edittext.getText().toString();
				String checkcode = forget_checkcode_edittext.getText().toString();
				String newpassword = forget_new_password_edittext.getText().toString();
				String renewpassword = forget_renew_password_edittext.getText().toString();
				// Checks run in order: empty new password, empty repeat, then mismatch. For
				// example "abc" and "abd" pass both empty checks and fail on equals, which is
				// case-sensitive.
				if (TextUtils.isEmpty(newpassword)) {
					Common.showToast(ForgetPasswordActivity.this, R.string.newpassword_null, Gravity.CENTER);
				} else if (TextUtils.isEmpty(renewpassword)) {
					Common.showToast(ForgetPasswordActivity.this, R.string.renewpassword_null, Gravity.CENTER);
				} else if (!newpassword.equals(renewpassword)) {
					Common.showToast(ForgetPasswordActivity.this, R.string.newpassword_no_same, Gravity.CENTER);
				} else {
					postForgetPassword(phonenum, checkcode, newpassword);
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	private void getCheckCode(String phonenum){
		// Serialized by Gson into a JSON body with keys mobile, op and type; type goes out as the
		// number 2.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phonenum);
		map.put("op", "getCheckcode");
		map.put("type", 2);
		
		try {
			// The StringEntity constructor with an explicit "UTF-8" charset is what declares
			// UnsupportedEncodingException, caught below.
			finalHttp.post("http://www.appserver.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicResponData responData = new Gson().fromJson(result, PublicResponData.class);
					// Only the reply's result flag decides the outcome; no other field of
					// PublicResponData is read here.
					if (responData.result){
						// Copies the number into phone_num_txt, reading the edit text again at
						// reply time rather than using the value that was sent.
						phone_num_txt.setText(forget_phonenum_edittext.getText().toString());
						forget_phonenum_layout.setVisibility(View.GONE);
						forget_checkcode_layout.setVisibility(View.VISIBLE);
						forget_new_password_layout.setVisibility(View.GONE);
						Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_success, Gravity.CENTER);
					} else {
						Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A network or HTTP failure shows the same toast as a false result and leaves
					// the phone step visible, so the user can tap again.
					Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	protected void postForgetPassword(String phonenum, String checkcode, String newpassword) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The key names here (phone_num, check_code, new_password) differ from the mobile key used
		// in getCheckCode.
		map.put("phone_num", phonenum);
		map.put("op", "forgetpassword");
		map.put("check_code", checkcode);
		map.put("new_password", newpassword);
		
		try {
			finalHttp.post("http://www.appserver.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicResponData responData = new Gson().fromJson(result, PublicResponData.class);
					if (responData.result){
						Common.showToast(ForgetPasswordActivity.this, R.string.update_password_success, Gravity.CENTER);
						// Closes the reset screen once the server accepts the change; on failure
						// the password step stays open for another try.
						finish();
					} else {
						Common.showToast(ForgetPasswordActivity.this, R.string.update_password_fail, Gravity.CENTER);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Common.showToast(ForgetPasswordActivity.this, R.string.update_password_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
