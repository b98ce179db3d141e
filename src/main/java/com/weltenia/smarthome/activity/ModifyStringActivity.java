/*
 * Edits one profile text field chosen by the caller. The launching intent supplies the starting
 * text ("default"), a hint and a "key" that picks the field. On the submit button the text is sent
 * with a PUT to user, and on success the cached login user is updated so other screens show the
 * new value without reloading.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONObject;

public class ModifyStringActivity extends BaseActivity implements android.view.View.OnClickListener {

	protected ActionBar mActionBar;
	protected EditText mTextfieldEt;
	
	protected String mDefaultText;
	protected String key;
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_edit_textfield);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mDefaultText = getIntent().getStringExtra("default");
		String hint = getIntent().getStringExtra("hint");
		// Must be "nick" or "address" for a submit to do anything; a missing key makes onClick
		// fail on the equals call.
		key = getIntent().getStringExtra("key");
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("修改");
		mActionBar.getSumbitView().setText("完成");
		mActionBar.getSumbitView().setOnClickListener(this);
		mTextfieldEt = (EditText) findViewById(R.id.text);
		mTextfieldEt.setText(mDefaultText);
		mTextfieldEt.setHint(hint);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
	
	@Override
	public void onClick(View v) {
		// The empty check runs before the id switch, so any click with an empty field only shows
		// the toast.
		String value = mTextfieldEt.getText().toString();
		if (TextUtils.isEmpty(value)) {
			toast("请填写内容");
			return;
		}
		switch (v.getId()) {
		case R.id.submit_action:
			// 修改昵称或地址
			if (key.equals("nick")) {
				setUser("nickname", value);
			} else if (key.equals("address")) {
				setUser("address", value);
			}
			break;

		default:
			break;
		}
	}
	
	protected void setUserNick() {
		
	}
	
	protected void setUserAddress() {
		
	}
	
	/**
	 * The key parameter here is the server field name, hiding the field of the same name read from
	 * the intent.
	 */
	protected void setUser(final String key, final String value) {
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		
		Rest rest = new Rest("user");
		rest.addParam("userid", userid);
		rest.addParam(key, value);
		rest.put(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast("修改资料成功");
				
				// The cached user is changed only after the server confirms, and only when a login
				// user exists.
				User user = GlobalApplication.getInstance().getLoginUser();
				if (user != null) {
					if (key.equals("nickname")) {
						user.setNickname(value);
					} else if (key.equals("address")) {
						user.setAddress(value);
					}
				}
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				toast("修改资料失败");
			}
			
			@Override
			public void onError() {
				Log4j.i("onError");
				toast("修改资料失败");
			}
		});
	}
}
