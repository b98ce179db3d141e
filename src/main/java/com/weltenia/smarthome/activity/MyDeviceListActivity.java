package com.weltenia.smarthome.activity;

import android.widget.ListView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.adapter.MyBindListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceListActivity extends BaseActivity {

	private ActionBar mActionBar;
	protected ListView mListView;
	protected List<ShareDevice> mDataList;
	private MyBindListAdapter mAdapter;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_list);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) this.findViewById(R.id.actionbar);
		mActionBar.setTitle("已绑定的设备");
		
		mListView = (ListView) this.findViewById(R.id.list);
		// The list must exist before onInitViews starts the request, because the callback adds to
		// it.
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new MyBindListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		getAllMyDeviceList();
	}

	protected void getAllMyDeviceList() {
		// 获取用户的全部设备，只保留 permissions 为 "1" 的
		String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", ""); 
		// The user id comes from preferences; when it is missing, the path becomes
		// "user//equipment".
		Rest rst = new Rest("user/" + userid + "/equipment");
		rst.get(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					// The "data" array is turned back into a string and parsed into ShareDevice
					// objects; a missing "data" key throws JSONException, which is caught below
					// and leaves the list unchanged.
					List<ShareDevice> sDeviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
					// The list is never cleared, so each call appends its matches to those already
					// shown.
					for (ShareDevice shareDevice : sDeviceList) {
						if (shareDevice.getPermissions().equals("1")) {
							mDataList.add(shareDevice);
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// On failure or error the list stays as it was and no message is shown.
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
	}
	
}
