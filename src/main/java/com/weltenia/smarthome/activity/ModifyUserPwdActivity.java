/*
 * Lets the signed-in user change their password. The submit button's click handler checks the
 * three fields, then sends MD5 hashes of the old and new passwords, plus the stored user id and
 * name, to user/modifypwd through Rest.put, and reports the result with a toast. findViewById in
 * onFindViews only works after onInit has set the layout, so this class relies on BaseActivity
 * calling them in that order.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONObject;

public class ModifyUserPwdActivity extends BaseActivity implements View.OnClickListener {

	protected ActionBar mActionBar;
	protected EditText mPwdEt;
	protected EditText mNewPwdEt;
	protected EditText mNewPwdEt2;
	protected Button mSubmitBtn;
	@Override
	protected void onInit() {
		super.onInit();
		// The layout must be in place here, or the findViewById calls in onFindViews return null.
		setContentView(R.layout.activity_modify_pwd);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) this.findViewById(R.id.actionbar);
		mActionBar.setTitle("修改密码");
		
		mPwdEt = (EditText)findViewById(R.id.pwd);
		mNewPwdEt = (EditText)findViewById(R.id.password);
		mNewPwdEt2 = (EditText)findViewById(R.id.password2);
		
		mSubmitBtn = (Button)findViewById(R.id.sumbit);
		// The activity is its own click listener, and onClick tells buttons apart by view id.
		mSubmitBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumbit:
			String pwd = mPwdEt.getText().toString();
			String newpwd = mNewPwdEt.getText().toString();
			String newpwd2 = mNewPwdEt2.getText().toString();
			// Checks run in order, and the first failure shows its toast and breaks out, so only
			// one message appears and no request is sent.
			if(TextUtils.isEmpty(pwd)){
				toast("请输入原密码");
				break;
			}
			if(TextUtils.isEmpty(newpwd)){
				toast("请输入新密码");
				break;
			}
			if(TextUtils.isEmpty(newpwd2)){
				toast("请输入新密码");
				break;
			}
			// The comparison is exact, so "abc" and "abc " count as different passwords.
			if(!newpwd.equals(newpwd2)) {
				toast("请输入一致的新密码");
				break;
			}
			// Missing preferences fall back to empty strings, and the request is still sent with
			// those values.
			String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
			String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", ""); 
			Rest rst = new Rest("user/modifypwd");
			rst.addParam("userid", userid);
			rst.addParam("username", username);
			// Only the hashes of the two passwords are put into the request, never the typed text.
			rst.addParam("oldpwd", Md5Util.MD5Encode(pwd));
			rst.addParam("newpwd", Md5Util.MD5Encode(newpwd));
			rst.put(new Callback() {
				
				@Override
				public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
					toast("修改密码成功");
				}
				
				@Override
				public void onFailure(JSONObject rawJsonObj, int state, String msg) {
					Log4j.i(rawJsonObj.toString());
					toast("修改密码失败");
				}
				
				@Override
				public void onError() {
					Log4j.i("onError");
					toast("修改密码失败");
				}
			});
			break;
		default:
			break;
		}
	}

}
