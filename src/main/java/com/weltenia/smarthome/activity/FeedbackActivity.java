/*
 * Sends free-text feedback for the logged-in user: the action bar's submit button posts the typed
 * text with the stored user id to user/feedback and reports the outcome with a toast. Empty input
 * is refused before any request is made, and the text stays in the field after a successful
 * submit.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements android.view.View.OnClickListener {

	private ActionBar mActionBar;
	protected EditText mFeedTv;
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_feedback);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("建议和反馈");
		mActionBar.getSumbitView().setText("提交");
		mActionBar.getSumbitView().setOnClickListener(this);
		mFeedTv = (EditText) findViewById(R.id.feed);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar's submit view is relabelled in onFindViews and reports this id.
		case R.id.submit_action: {
			String feed = mFeedTv.getText().toString();
			
			if (TextUtils.isEmpty(feed)) {
				toast("请输入反馈建议内容");
				return;
			}
			
			// Falls back to an empty user id when nothing was stored by LoginActivity.
			String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
			Rest rest = new Rest("user/feedback");
			rest.addParam("userid", userid);
			rest.addParam("content", feed);
			rest.post(new Callback() {
				
				@Override
				public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
					toast("提交成功，感谢您的建议！");
				}
				
				@Override
				public void onFailure(JSONObject rawJsonObj, int state, String msg) {
					// The server message is shown as-is; onError covers requests that produced no
					// JSON response.
					Log4j.i(rawJsonObj.toString());
					
					toast(msg);
				}
				
				@Override
				public void onError() {
					toast("提交数据失败");
				}
			});
			
		} break;

		default:
			break;
		}
	}
}
