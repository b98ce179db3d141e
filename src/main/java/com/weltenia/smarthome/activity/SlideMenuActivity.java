/*
 * Main screen. It loads the current group's devices from the server, registers them in
 * DeviceManager, starts them, and lays them out as one list section per device kind. Data flows
 * from getDeviceList into DeviceManager and then into showDeviceList, which builds mDeviceLists.
 * Broadcasts and kit events then either reload from the server, rebuild the sections, or only
 * redraw rows. The group shown comes from the tagid and tagname preferences. The receiver and kit
 * registration made in onInit are undone in onDestroy. When the session turns READY every
 * non-plugin device is started, while plugin devices get their status from the kit callback.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galaxywind.wukit.kits.WukitEventHandler;
import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.AirPureDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.HotWaterDevice;
import com.weltenia.api.device.LolutDemoDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.device.WaterPureDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.GlobalDeviceListHandler;
import com.weltenia.smarthome.SmartDeviceList;
import com.weltenia.smarthome.SmartDeviceListFactory;
import com.weltenia.smarthome.activity.beijing.AirPureActivity;
import com.weltenia.smarthome.activity.beijing.HotWaterActivity;
import com.weltenia.smarthome.activity.beijing.LolutDemoActivity;
import com.weltenia.smarthome.activity.beijing.WaterPureActivity;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主界面：当前分组的设备列表（按类型分组显示），侧滑菜单
 */
public class SlideMenuActivity extends BaseActivity implements View.OnClickListener, WukitEventHandler {

	/**
	 * Static handle to the live screen. It is set in onInit and cleared in onDestroy only while it
	 * still points at this activity.
	 */
	public static SlideMenuActivity instance;

	protected DrawerLayout mDrawerLayout;
	protected TextView mGroupTv;
	protected LinearLayout mDeviceContainer;
	/**
	 * The key is group name plus adapter class name. LinkedHashMap keeps sections in the order
	 * their first device was seen.
	 */
	protected Map<String, SmartDeviceList> mDeviceLists = new LinkedHashMap<String, SmartDeviceList>();
	private SmartDeviceChangeReceiver mReceiver;

	@Override
	protected void onInit() {
		super.onInit();
		instance = this;
		setContentView(R.layout.activity_main);

		// Status and data changes only redraw rows. Added devices rebuild the sections, while
		// new-device and list-change broadcasts reload from the server.
		mReceiver = new SmartDeviceChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.status.change");
		filter.addAction("smartdevice.data.change");
		filter.addAction("com.smarthome.device_added");
		filter.addAction("smartdevice.list.change");
		filter.addAction(Constants.BROADCAST_NEW_DEVICE_ADDED);
		filter.addAction("network.disconnect");
		filter.addAction(SdkApplication.ACTION_READY);
		registerReceiver(mReceiver, filter);
		// Paired with unRegisterEvent in onDestroy. Kit events arrive in callback.
		GlobalApplication.getKit().registerEvent(0, 99, 0, this);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mGroupTv = (TextView) findViewById(R.id.group_name);
		mDeviceContainer = (LinearLayout) findViewById(R.id.device_container);
		// Every id gets this activity as listener, and onClick decides which clicks also close the
		// drawer.
		int[] clickIds = {R.id.menu_action, R.id.group_name, R.id.add_action, R.id.menu_user,
				R.id.menu_group, R.id.menu_family, R.id.menu_feedback, R.id.menu_about, R.id.menu_help, R.id.menu_buy};
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		// Shows "全部" when no group name has been saved.
		mGroupTv.setText(GlobalApplication.PREF_MANAGER.getString("tagname", "全部"));
		getDeviceList();
	}

	/** 获取当前分组的设备，注册到DeviceManager并启动 */
	protected void getDeviceList() {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		// With no saved group, tagid 0 is sent.
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		Rest rest = new Rest("user/" + userid + "/equipment");
		rest.addParam("tagid", tagid + "");
		rest.get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					JSONArray array = rawJsonObj.getJSONArray("data");
					// Plugin devices are released and the map is cleared before refilling, so a
					// reload replaces the previous set rather than adding to it.
					GlobalDeviceListHandler.releasePlguinDevices();
					DeviceManager.getAllSmartDevices().clear();
					for (int i = 0; i < array.length(); i++) {
						DeviceEntity entity = JsonUtil.jsonStringToObject(array.getJSONObject(i).toString(), DeviceEntity.class);
						// Dashes are stripped from the product type before the factory lookup.
						// Types the factory does not know give null and are skipped.
						SmartDevice device = SmartDeviceFactory.getSmartDeviceInstance(entity.getPrdtype().replace("-", ""), SlideMenuActivity.this);
						if (device == null) {
							continue;
						}
						device.setDeviceEntity(entity);
						// The key joins MAC and slave id with dashes removed; for example, "AB-CD"
						// and "00-01" give "ABCD0001".
						DeviceManager.putBaseDevice(entity.getMac().replace("-", "") + entity.getSlaveid().replace("-", ""), device);
					}
					// Starts the devices before drawing, so the rows show them already started.
					GlobalDeviceListHandler.startAllSmartDevices();
					showDeviceList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				toast(msg);
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast("网络异常，获取设备失败");
			}
		});
	}

	/** 按设备类型分组显示DeviceManager中的设备 */
	protected void showDeviceList() {
		// Sections are rebuilt from scratch on every call, so devices removed from DeviceManager
		// disappear.
		mDeviceLists.clear();
		for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
			SmartDeviceList list = SmartDeviceListFactory.instanceSmartDeviceList(this, device);
			// Devices whose kind has no adapter get no section.
			if (list.deviceAdapter == null) {
				continue;
			}
			// The same group name with a different adapter class gives a separate section.
			String key = list.groupName + list.deviceAdapter.getClass().getName();
			if (!mDeviceLists.containsKey(key)) {
				mDeviceLists.put(key, list);
			}
			// The first list created for a key is kept, and later devices of that kind are
			// appended to it.
			mDeviceLists.get(key).deviceLists.add(device);
		}

		// Old section views are dropped before the new ones are inflated.
		mDeviceContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (SmartDeviceList list : mDeviceLists.values()) {
			DeviceListView listView = (DeviceListView) inflater.inflate(R.layout.layout_device_list, mDeviceContainer, false);
			listView.setHeaderTv(list.groupName);
			listView.setAdapter(list.deviceAdapter);
			listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's item is cast to SmartDevice, so every adapter here must hold
					// devices.
					openDevice((SmartDevice) parent.getItemAtPosition(position));
				}
			});
			listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showDeviceOptions((SmartDevice) parent.getItemAtPosition(position));
					return true;
				}
			});
			// Must run after setAdapter, because it measures through the list's adapter.
			fitListHeight(listView.getListView());
			mDeviceContainer.addView(listView);
		}
	}

	/** 列表放在滚动视图中，高度按全部行计算 */
	private void fitListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		// Example: 3 rows of 100 px with a 1 px divider give 3 × (100 + 1) = 303 px. A divider is
		// counted after every row, including the last.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight() + listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	protected void refreshDeviceList() {
		for (SmartDeviceList list : mDeviceLists.values()) {
			// Redraws existing rows without regrouping, so a device not already in a section stays
			// hidden.
			list.deviceAdapter.notifyDataSetChanged();
		}
	}

	/** 打开设备详情 */
	protected void openDevice(SmartDevice device) {
		Class<?> clazz = null;
		// The first matching instanceof wins, so a subclass must be tested before any parent class
		// it extends.
		if (device instanceof LolutDemoDevice) {
			clazz = LolutDemoActivity.class;
		} else if (device instanceof AirPureDevice) {
			clazz = AirPureActivity.class;
		} else if (device instanceof WaterPureDevice) {
			clazz = WaterPureActivity.class;
		} else if (device instanceof HotWaterDevice) {
			clazz = HotWaterActivity.class;
		} else if (device instanceof HeatDevice) {
			clazz = HeatSmartDeviceDetailActivity.class;
		} else if (device instanceof AirDevice) {
			clazz = AirSmartDeviceDetailActivity.class;
		} else if (device instanceof PluginDevice) {
			clazz = PluginDeviceDetailActivity.class;
		} else if (device instanceof BoilerDevice) {
			clazz = BoilerDetailActivity.class;
		} else if (device instanceof RocDevice) {
			clazz = RocDetailActivity.class;
		} else if (device instanceof PowerDistributer) {
			clazz = PowerDistDetailActivity.class;
		} else if (device instanceof AirKingDevice) {
			clazz = AirKingSmartDeviceDetailActivity.class;
		} else if (device instanceof AirOsdDevice) {
			clazz = AirOSDSmartDeviceDetailActivity.class;
		} else if (device instanceof AirMediaDevice) {
			clazz = AirMediaSmartDeviceDetailActivity.class;
		}
		// Kinds with no detail screen do nothing on tap.
		if (clazz == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("mac", device.getDeviceEntity().getMac());
		bundle.putString("slaveMac", device.getDeviceEntity().getSlaveid());
		// The handle goes along so the detail screen can find the same live device.
		bundle.putInt("handle", device.handle);
		launch(this, clazz, bundle);
	}

	/** 长按：移动到分组，从机可删除 */
	protected void showDeviceOptions(final SmartDevice device) {
		final DeviceEntity entity = device.getDeviceEntity();
		// A slave id other than "00-00" marks a slave; only slaves get the delete option.
		final boolean isSlave = !"00-00".equals(entity.getSlaveid());
		CharSequence[] items = isSlave ? new CharSequence[]{"移动到分组", "删除从机", "取消"}
				: new CharSequence[]{"移动到分组", "取消"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is always "move to group".
				if (which == 0) {
					Intent intent = new Intent(SlideMenuActivity.this, SelectGroupActivity.class);
					intent.putExtra("move", true);
					intent.putExtra("id", entity.getEquipmentid());
					intent.putExtra("mac", entity.getMac());
					intent.putExtra("slaveid", entity.getSlaveid());
					startActivityForResult(intent, Constants.REQUEST_MOVE_GROUP);
				} else if (which == 1 && isSlave) {
					device.deleteSlaveSmartDevice();
				}
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_action:
			mDrawerLayout.openDrawer(GravityCompat.START);
			// Opening the drawer returns early so the closeDrawer at the end does not undo it.
			return;
		case R.id.add_action:
			launch(this, AddDeviceTypeActivity.class, null);
			// Also returns early, leaving the drawer as it is.
			return;
		case R.id.group_name:
		case R.id.menu_group:
			// The group title and the menu entry open the same picker. The result comes back in
			// onActivityResult.
			startActivityForResult(new Intent(this, SelectGroupActivity.class), Constants.REQUEST_SELECT_GROUP);
			break;
		case R.id.menu_user:
			launch(this, UserActivity.class, null);
			break;
		case R.id.menu_family:
			launch(this, FamilyActivity.class, null);
			break;
		case R.id.menu_feedback:
			launch(this, FeedbackActivity.class, null);
			break;
		case R.id.menu_about:
			launch(this, AboutActivity.class, null);
			break;
		case R.id.menu_help:
		case R.id.menu_buy: {
			Bundle bundle = new Bundle();
			// Help and buy share one web screen and differ only in title and URL.
			boolean help = v.getId() == R.id.menu_help;
			bundle.putString("title", help ? "帮助" : "购买");
			bundle.putString("url", help ? GlobalApplication.URL_HELP : GlobalApplication.URL_BUY);
			launch(this, WebViewActivity.class, bundle);
		}   break;
		}
		// Reached by every case except menu and add, so picking a menu entry closes the drawer.
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed group choice or a confirmed move refreshes. A cancelled picker changes
		// nothing.
		if (resultCode == RESULT_OK
				&& (requestCode == Constants.REQUEST_SELECT_GROUP || requestCode == Constants.REQUEST_MOVE_GROUP)) {
			refresh();
		}
	}

	/** 航母温控登录结果 */
	@Override
	public void callback(int skdEvent, int obj_handle, int err_no) {
		// Matches plugin devices by kit handle. Event 3 marks one connected, event 2 marks it
		// failed, and other events change no status.
		for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
			if (device instanceof PluginDevice && device.handle == obj_handle) {
				if (skdEvent == 3) {
					device.setStatus(AbstractSmartDevice.DeviceStatus.CONNECTTED);
				} else if (skdEvent == 2) {
					device.setStatus(AbstractSmartDevice.DeviceStatus.FAIL);
				}
			}
		}
		// Redraws on every event, even when no device matched.
		refreshDeviceList();
	}

	@Override
	protected void onDestroy() {
		GlobalApplication.getKit().unRegisterEvent(this);
		unregisterReceiver(mReceiver);
		// Leaves a newer screen's reference alone if one has already replaced this one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Inner class so it can reach the list methods and toast.
	 */
	class SmartDeviceChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.BROADCAST_NEW_DEVICE_ADDED.equals(action)) {
				getDeviceList();
			} else if ("smartdevice.list.change".equals(action)) {
				// The delete result arrives as a boolean extra that defaults to false, and the
				// list is then reloaded either way.
				toast(intent.getBooleanExtra("result", false) ? "删除成功" : "删除失败");
				getDeviceList();
			} else if (SdkApplication.ACTION_READY.equals(action)) {
				for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
					// Plugin devices are skipped because their state comes through the kit
					// callback.
					if (!(device instanceof PluginDevice)) {
						device.start();
					}
				}
			} else if ("com.smarthome.device_added".equals(action)) {
				// Regroups the devices already in DeviceManager without asking the server.
				showDeviceList();
			} else {
				// Status changes, data changes and disconnects only redraw rows.
				refreshDeviceList();
			}
		}
	}
}
