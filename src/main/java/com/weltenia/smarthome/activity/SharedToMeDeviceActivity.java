/*
 * Lists devices that others have shared with the current user. On start it fetches the user's
 * devices once and keeps only entries with permission "2", the counterpart of the "1" devices
 * offered for sharing elsewhere. The adapter wraps mDataList, so adding to the list and calling
 * notifyDataSetChanged updates the screen. The screen is read-only and has no actions.
 */
package com.weltenia.smarthome.activity;

import android.widget.ListView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.adapter.MySharedListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedToMeDeviceActivity extends BaseActivity {

	private ActionBar mActionBar;
	protected ListView mListView;
	protected List<ShareDevice> mDataList;
	private MySharedListAdapter mAdapter;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_list);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("共享给我的设备");

		mListView = (ListView) findViewById(R.id.list);

		// The adapter keeps this list, so onSuccess only appends to it and calls
		// notifyDataSetChanged.
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new MySharedListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		getAllMyDeviceList();
	}

	protected void getAllMyDeviceList() {
		String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username",
				"");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		// The user id is read from preferences with "" as default, the same source as the share
		// screen uses.
		Rest rest = new Rest("user/" + userid + "/equipment");
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					JSONArray array = rawJsonObj.getJSONArray("data");
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(array.toString(), ShareDevice.class);
					for (ShareDevice device : deviceList) {
						// Permission "2" marks a device shared to this user; the user's own
						// devices are left out.
						if (device.getPermissions().equals("2")){
							mDataList.add(device);
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failure and error are ignored, so the list just stays empty with no message.
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
			}

			@Override
			public void onError() {
			}
		});
	}

}
