/*
 * Logs a user in and routes to registration or password recovery. The login button posts the
 * username and the password passed through Md5Util.MD5Encode to user/login while a progress dialog
 * is shown. On success the parsed User is set on GlobalApplication and the username, user id and
 * password are stored in PREF_MANAGER, where other screens read "userid". The main
 * SlideMenuActivity then starts and this screen finishes.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements android.view.View.OnClickListener {

	private ActionBar mActionBar;
	
	private EditText mUserTv;
	private EditText mPwdTv;
	private Button mLoginBtn;
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_login);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("登录");
		// The action bar's submit slot is relabelled as the register button.
		mActionBar.getSumbitView().setText("注册");
		mActionBar.getSumbitView().setOnClickListener(this);
		mUserTv = (EditText) findViewById(R.id.username);
		mPwdTv = (EditText) findViewById(R.id.password);
		mLoginBtn = (Button) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);
		
		findViewById(R.id.forgetPassword).setOnClickListener(this);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action: {
			launch(LoginActivity.this, RegesterActivity.class, null);
		}   break;
		case R.id.forgetPassword: {
			Bundle bundle = new Bundle();
			// The same registration screen is reused for password recovery, told apart by the
			// "forget" flag.
			bundle.putBoolean("forget", true);
			launch(LoginActivity.this, RegesterActivity.class, bundle);
		}   break;
		case R.id.login: {
			final String username = mUserTv.getText().toString();
			final String pwd = mPwdTv.getText().toString();
			
			// Every callback path below hides this dialog, so it never stays after a response or
			// an error.
			showProgressDialog("", "正在提交数据");
			
			HashMap<String, String> map = new HashMap<String, String>();
			// The login event is sent with an empty attribute map before the request is made.
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventLogin, map);
			
			Rest rest = new Rest("user/login");
			rest.addParam("username", username);
			rest.addParam("password", Md5Util.MD5Encode(pwd));
			
			rest.post(new Callback() {
				
				@Override
				public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
					try {
						JSONObject dataObj = rawJsonObj.getJSONObject("data");
						User user = JsonUtil.jsonStringToObject(dataObj.toString(), User.class);
						GlobalApplication.getInstance().setUser(user);
					
						GlobalApplication.getInstance().PREF_MANAGER.putString("username", user.getUsername());
						GlobalApplication.getInstance().PREF_MANAGER.putString("userid", user.getUserid());
						// The password is stored as typed, not in the form sent to the server.
						GlobalApplication.getInstance().PREF_MANAGER.putString("password", pwd);
						
						launch(LoginActivity.this, SlideMenuActivity.class, null);
						// Finishing keeps the back button from returning to the login screen once
						// logged in.
						finish();
							
					} catch (JSONException e) {
						// If the data object cannot be parsed, nothing is stored and the user
						// stays on this screen with the dialog hidden.
						e.printStackTrace();
					}
					
					hideProgressDialog();
				}
				
				@Override
				public void onFailure(JSONObject rawJsonObj, int state, String msg) {
					Log4j.i(rawJsonObj.toString());
					
					toast(msg);
					hideProgressDialog();
				}
				
				@Override
				public void onError() {
					Log4j.i("onError");
					
					toast("登录失败");
					hideProgressDialog();
				}
			});
		} break;
			
		default:
			break;
		}
	}
	
}
