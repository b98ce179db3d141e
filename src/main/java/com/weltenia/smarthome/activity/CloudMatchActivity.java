/*
 * Runs a cloud code match for the device whose handle comes in the intent. onInit needs the shared
 * kit to be an AirplugKit, else it closes, and starts the match. onStart and onStop add and remove
 * this handler for events 300 to 399 on that handle. callback turns progress, success and failure
 * into a progress dialog, toasts and finishing.
 */
package com.weltenia.smarthome.activity;

import com.galaxywind.utils.LogHelp.LogHelp;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class CloudMatchActivity extends BaseActivity implements WukitEventHandler{
	private ActionBar mActionBar;
	AirplugKit acKit;
	int handle;
	boolean showProgress;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_cloud_match);
		// A missing extra gives handle 0.
		handle = getIntent().getIntExtra("handle", 0);
		
		if (GlobalApplication.getKit() instanceof AirplugKit) {
			acKit = GlobalApplication.getKit();
		}
		
		if (acKit == null) {
			toast("获取设备信息失败");
			finish();
			return;
		}
		acKit.acStartCodeMatch(handle, 300);
	}
	@Override
	protected void onStart() {
		super.onStart();
		GlobalApplication.getKit().registerEvent(300, 399, handle, this);
	}
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("云智能分析空调");
	}
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The event registration made in onStart is removed here.
		GlobalApplication.getKit().unRegisterEvent(300, 399, handle, this);
	}
	
	@Override
	public void callback(int skdEvent, int obj_handle, int err_no) {
		switch (skdEvent) {
		// match progress in percent
		case 302:
			LogHelp.logDebug("xxxddd percent " + err_no);
			// showProgress stops the dialog reopening on each event; e.g. 40 opens it showing 40%,
			// a later 70 leaves it as is, and 100 closes it.
			if(!showProgress && err_no != 100){
				showProgress = true;
				showProgressDialog("", "已完成" + err_no + "%");
			} else if(err_no == 100){
				showProgress = false;
				hideProgressDialog();
			}
			break;
		// match succeeded
		case 303:
			toast("匹配成功");
			finish();
			break;
		// match failed
		case 305:
			toast("匹配失败");
			showProgress = false;
			hideProgressDialog();
			break;
		}
	}
}
