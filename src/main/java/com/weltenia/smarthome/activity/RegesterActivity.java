/*
 * Drives both account registration and password reset on one form. The boolean "forget" intent
 * extra chooses the mode: it sets the titles in onFindViews and the request sent from reg. The
 * user first asks for a verification code for the phone number (GET user/vcode/<phone>), then
 * submits phone, code and password. reg checks the fields and hands off to doRegester (POST
 * user/registe) or doResetPassword (PUT user/resetpwd); both send the password as an MD5 digest
 * and the phone as both username and mobile. Failures and network errors hide the progress dialog
 * and show a toast, while success shows a toast and finishes the activity.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegesterActivity extends BaseActivity implements View.OnClickListener {

	protected EditText mPhoneEt;
	protected EditText mVcodeEt;
	protected Button mGetcodeBtn;
	protected EditText mPwdEt;
	protected Button mRegBtn;
	
	/**
	 * True when the activity is opened with "forget", which selects the reset flow over
	 * registration.
	 */
	protected boolean isForgetPasswordPage;
	
	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_reg);
		
		isForgetPasswordPage = getIntent().getBooleanExtra("forget", false);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(isForgetPasswordPage ? "重置密码" : "注册");
		
		mPhoneEt = (EditText) findViewById(R.id.username);
		mVcodeEt = (EditText) findViewById(R.id.vcode);
		mPwdEt = (EditText) findViewById(R.id.password);
		mGetcodeBtn = (Button) findViewById(R.id.getCode);
		mGetcodeBtn.setOnClickListener(this);
		
		mRegBtn = (Button) findViewById(R.id.reg);
		mRegBtn.setText(isForgetPasswordPage ? "重置密码" : "注册");
		mRegBtn.setOnClickListener(this);
		
		
	}
	

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.getCode:
			getCode();
			break;

		case R.id.reg:
			reg();
			break;
		}
	}

	/**
	 * 注册
	 */
	protected void reg() {

		String phone = mPhoneEt.getText().toString();
		String vcode = mVcodeEt.getText().toString();
		String pwd = mPwdEt.getText().toString();

		// Fields are checked in the order phone, code, password; only the first empty one is
		// reported, and nothing is sent.
		if (TextUtils.isEmpty(phone)) { // 用户名为空
			toast("请输入手机号码");
		} else if (TextUtils.isEmpty(vcode)) {
			toast("请输入验证码");
		} else if (TextUtils.isEmpty(pwd)) {
			toast("请输入密码");
		} else {

			// The dialog stays up until a callback runs: onFailure and onError hide it, while
			// onSuccess finishes the activity instead.
			showProgressDialog("", "正在提交数据...");
			
			if (isForgetPasswordPage)
				doResetPassword(phone, pwd, vcode);
			else
				doRegester(phone, pwd, vcode);
		}

	}

	/**
	 * 注册 
	 */
	protected void doRegester(String phone, String pwd, String vcode) {
		Rest rest = new Rest("user/registe");
		rest.addParam("username", phone);
		// The server receives the MD5 digest of the password rather than the typed text;
		// doResetPassword does the same.
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vcode", vcode);
		rest.addParam("mobile", phone);

		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast("注册成功");
				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				// Logs the raw server reply and shows the server's own message, unlike onError,
				// which uses a fixed text.
				Log4j.i(rawJsonObj.toString());
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast("注册失败");
				hideProgressDialog();
			}

		});
	}

	/**
	 * 重置密码
	 */
	protected void doResetPassword(String phone, String pwd, String vcode) {
		Rest rest = new Rest("user/resetpwd");
		rest.addParam("username", phone);
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vcode", vcode);
		rest.addParam("mobile", phone);

		rest.put(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast("重置密码成功");
				finish();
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
				toast("重置密码失败");
				hideProgressDialog();
			}

		});
	}

	/**
	 * 获取验证码
	 */
	protected void getCode() {
		String username = mPhoneEt.getText().toString();

		if (TextUtils.isEmpty(username)) { // 用户名为空
			toast("请输入手机号码");
		} else {

			showProgressDialog("", "正在获取验证码, 请稍候...");
			// The phone number is sent as part of the path, not as a parameter.
			Rest rest = new Rest("user/vcode/" + username);
			rest.get(new Callback() {

				@Override
				public void onSuccess(JSONObject rawJsonObj, int state,
						String msg) {

					try {
						// Success is announced only if the reply has a data object with a code
						// string. Otherwise the JSONException is printed and no toast appears, but
						// the dialog is still hidden below.
						JSONObject data = rawJsonObj.getJSONObject("data");
						String code = data.getString("code");
						toast("验证码已经发送到手机， 请查收");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					hideProgressDialog();
				}

				@Override
				public void onFailure(JSONObject rawJsonObj, int state,
						String msg) {
					Log4j.i(rawJsonObj.toString());
					toast("发送验证码失败，请检查手机号码是否正确");
					hideProgressDialog();
				}

				@Override
				public void onError() {
					Log4j.i("onError");
					toast("发送验证码失败，请检查网络");
					hideProgressDialog();
				}

			});

		}

	}
}
