/*
 * Shows one friend, given by the uid, avatar, name and mobile extras, next to the current user's
 * devices that can be shared, and saves which of them the friend gets. Loading is two chained
 * requests. The first fills mDataList with the user's devices whose permission is "1". Its success
 * handler then starts the second, which ticks the devices already shared with the friend and shows
 * their count. mDataList is the adapter's own list, so changes to it appear after
 * notifyDataSetChanged. The save button posts every ticked device to the share endpoint.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.adapter.ShareDeviceListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserDevicesActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	protected ImageView mAvatarView;
	protected TextView mNameView;
	protected TextView mMobileView;
	protected TextView mCountView;
	protected ListView mListView;
	protected ShareDeviceListAdapter mAdapter;
	/**
	 * Holds only the user's own permission "1" devices; each item's check flag decides whether
	 * shareDeviceList sends it.
	 */
	protected List<ShareDevice> mDataList;
	protected String friendId; // 好友id
	private String avatar;
	private String name;
	private String mobile;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_share_user);

		friendId = getIntent().getStringExtra("uid");
		avatar = getIntent().getStringExtra("avatar");
		name = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("共享设备");
		mActionBar.getSumbitView().setText("保存");
		mActionBar.getSumbitView().setOnClickListener(this);

		mAvatarView = (ImageView) findViewById(R.id.avatar);
		mNameView = (TextView) findViewById(R.id.name);
		mMobileView = (TextView) findViewById(R.id.mobile);
		mCountView = (TextView) findViewById(R.id.count);
		mListView = (ListView) findViewById(R.id.listview);

		// Created here so that onInitViews can clear it and start loading into the list the
		// adapter already holds.
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new ShareDeviceListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);

		// The avatar is loaded only when it is non-blank; otherwise the image view keeps its
		// layout default.
		if (avatar != null && !TextUtils.isEmpty(avatar.trim()))
		{
			Picasso.with(this).load(avatar).into(mAvatarView);
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		mNameView.setText(name);
		mMobileView.setText(mobile);
		mDataList.clear();

		getAllMyDeviceList();
	}

	protected void getAllMyDeviceList() {
		String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username",
				"");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		// The user id comes from preferences with "" as default, which would give the path
		// "user//equipment".
		Rest rest = new Rest("user/" + userid + "/equipment");
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					int cntBind = 0;
					int cntShare = 0;
					JSONArray array = rawJsonObj.getJSONArray("data");
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(
							array.toString(), ShareDevice.class);
					for (ShareDevice device : deviceList) {
						// Only devices with permission "1" join the shareable list; the rest are
						// skipped.
						if (device.getPermissions().equals("1")) {
							cntBind++;
							mDataList.add(device);
						}
						else {
							cntShare++;
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Called after the parse attempt, even if it failed, so ticking always runs after
				// mDataList has been filled as far as it could be.
				getDeviceList();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
			}

			@Override
			public void onError() {
			}
		});
	}

	protected void getDeviceList() {
		String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username",
				"");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		// Lists the devices this user has already shared with the friend.
		Rest rest = new Rest("user/" + userid + "/" + friendId + "/equipment");
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					int count = 0;
					JSONArray array = rawJsonObj.getJSONArray("data");
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(
							array.toString(), ShareDevice.class);
					// Matches by equipment id. For example, if the friend has 3 devices and 2 of
					// them are in mDataList, those 2 get ticked and the label reads "已共享2个设备".
					// Devices the friend has that are not in mDataList are ignored.
					for (ShareDevice device : deviceList) {
						for (ShareDevice item : mDataList) {
							if (item.getEquipmentId().equals(device.getEquipmentId())) {
								item.setCheck(true);
								count++;
							}
						}
					}
					mCountView.setText("已共享" + count + "个设备");
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
			}

			@Override
			public void onError() {
			}
		});
	}

	protected void shareDeviceList() {
		String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username",
				"");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("user/friends/share");
		rest.addParam("userId", userid);
		rest.addParam("friendId", friendId);
		JSONArray array = new JSONArray();
		// Only ticked devices go into the array, so with nothing ticked an empty array is posted.
		for (ShareDevice device : mDataList) {
			if (device.isCheck()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("equipmentId", device.getEquipmentId());
					obj.put("equipmentName", device.getEquipmentName());
					obj.put("mac", device.getEmac());
					obj.put("slaveId", device.getEslavemac());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Shown before posting; every callback path hides it again.
		showProgressDialog();
		rest.addParam("equipments", array);
		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// Success with state 1 shows a fixed message; any other state shows the server's
				// message.
				if (state == 1) {
					toast("分享成功");
				}
				else {
					toast(msg);
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {
				toast("分享失败");
				hideProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			shareDeviceList();
			break;
		default:
			break;
		}
	}
}
