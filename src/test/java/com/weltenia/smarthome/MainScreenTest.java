package com.weltenia.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.TestRelay;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;
import stubs.data.DeviceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, each row's power switch and status, pushed data in the rows, deleting a slave. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
	}

	/** Signs in; waits until each device of the demo user has connected or is known offline, and shows. */
	private SlideMenuActivity start() {
		// count is read when start runs, so a device a test added to the cloud beforehand is
		// included.
		int count = cloud.devicesOf(Screens.DEMO_USER).size();
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		// All three conditions are needed: the manager knows every device, none is still between
		// states, and the lists have drawn one child per device, which the row lookups depend on.
		Screens.waitFor(() -> DeviceManager.getAllSmartDevices().size() == count && DeviceManager.getAllSmartDevices()
				.values().stream().allMatch(d -> d.getStatus() == DeviceStatus.CONNECTTED || d.getStatus() == DeviceStatus.OFFLINE)
				&& Arrays.stream(lists(main)).mapToInt(ListView::getChildCount).sum() == count);
		return main;
	}

	/**
	 * One ListView per child of device_container, each child being a DeviceListView with its own
	 * header.
	 */
	private static ListView[] lists(SlideMenuActivity main) {
		LinearLayout container = main.findViewById(R.id.device_container);
		ListView[] lists = new ListView[container.getChildCount()];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = ((DeviceListView) container.getChildAt(i)).getListView();
		}
		return lists;
	}

	/**
	 * Only drawn children are searched, so null comes back for a row that is not laid out; callers
	 * wait for non-null, or for null after a delete.
	 */
	private static View row(SlideMenuActivity main, String name) {
		for (ListView list : lists(main)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (name.equals(text(list.getChildAt(i), R.id.device_name))) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Names of the simulated devices whose data 01 is no longer what it was. */
	private static Set<String> changed(Map<DeviceData.Device, String> before) {
		Set<String> changed = new HashSet<>();
		before.forEach((sim, data) -> {
			if (!sim.data01.equals(data)) {
				changed.add(sim.name);
			}
		});
		return changed;
	}

	@Test
	public void showsTheDevicesByKindAndOpensEachDetailScreen() throws Exception {
		SlideMenuActivity main = start();
		for (CloudServer.Equipment e : cloud.devicesOf(Screens.DEMO_USER)) {
			// Every cloud device must be in DeviceManager under its mac and slave id, with the
			// cloud's name.
			assertEquals(e.name, DeviceManager.getDevice(e.mac, e.slaveid).getDeviceEntity().getName());
		}
		Set<String> headers = new HashSet<>();
		Set<String> screens = new HashSet<>();
		for (ListView list : lists(main)) {
			// The header text sits in the ListView's parent, the DeviceListView.
			headers.add(text((View) list.getParent(), R.id.type_tv));
			for (int i = 0; i < list.getCount(); i++) {
				SmartDevice d = (SmartDevice) list.getItemAtPosition(i);
				list.performItemClick(null, i, i);
				Intent asked = shadowOf(main).getNextStartedActivity();
				// A MultiSmartDevice row starts no detail screen when clicked, so no intent is
				// recorded; every other row must start one carrying its mac and slave id.
				if (d instanceof MultiSmartDevice) {
					assertNull(asked);
					continue;
				}
				assertEquals(d.getDeviceEntity().getMac(), asked.getStringExtra("mac"));
				assertEquals(d.getDeviceEntity().getSlaveid(), asked.getStringExtra("slaveMac"));
				// The detail screen is opened from the recorded intent to prove it starts, and its
				// class name is collected.
				Class<? extends Activity> cls = Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class);
				screens.add(Screens.open(cls, asked).getClass().getSimpleName());
			}
		}
		// One header per kind; both checks compare sets, so order and repeats do not matter.
		assertEquals(new HashSet<>(Arrays.asList("地暖温控器", "空调温控器", "主机", "功率分配器", "壁挂炉", "大金多联机",
				"美的多联机", "欧思丹多联机", "冷暖恒温系统", "空气净化系统", "水净化系统", "中央热水系统")), headers);
		assertEquals(new HashSet<>(Arrays.asList("HeatSmartDeviceDetailActivity", "AirSmartDeviceDetailActivity",
				"PowerDistDetailActivity", "BoilerDetailActivity", "RocDetailActivity", "AirKingSmartDeviceDetailActivity",
				"AirMediaSmartDeviceDetailActivity", "AirOSDSmartDeviceDetailActivity", "LolutDemoActivity",
				"AirPureActivity", "WaterPureActivity", "HotWaterActivity")), screens);
	}

	@Test
	public void rowSwitchesReachTheDevicesAndRowsShowTheirStatus() throws Exception {
		DeviceData.Device gone = new DeviceData.Device(); // bound in the cloud, unknown to the relay
		gone.mac = "02-26-77-00-00-01";
		gone.slaveId = "00-00";
		gone.prdtype = "00000001";
		gone.validateCode = "5A3C19C27701";
		gone.owner = Screens.DEMO_USER;
		gone.name = "车库温控器";
		// Added before start, so count includes it; the relay never connects it, and start accepts
		// it once it is OFFLINE.
		cloud.addDevice(gone);
		SlideMenuActivity main = start();
		View offline = row(main, "车库温控器");
		assertEquals("设备离线", text(offline, R.id.status_tv));
		// An offline row hides its controls.
		assertFalse(offline.findViewById(R.id.control_view).isShown());
		assertEquals("副", text(row(main, "书房温控器"), R.id.tag)); // a host's slave

		Map<DeviceData.Device, String> before = new HashMap<>();
		int switches = 0;
		for (ListView list : lists(main)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View toggle = list.getChildAt(i).findViewById(R.id.deviceToggle);
				SmartDevice d = (SmartDevice) list.getItemAtPosition(i);
				DeviceData.Device sim = TestRelay.relay().device(d.getDeviceEntity().getMac(), d.getDeviceEntity().getSlaveid());
				// Only rows with a visible toggle are switched; the garage row hides it, which is
				// why switches ends one below the device count.
				if (toggle.isShown()) {
					before.put(sim, sim.data01);
					toggle.performClick();
					// one request at a time per MAC and command (the slaves of a host share its MAC)
					String mac = d.getDeviceEntity().getMac().replace("-", "");
					// The MAC without dashes is the prefix of the cached packet keys; waiting
					// until none is left means the reply came back before the next toggle, which
					// may be another slave on the same MAC.
					Screens.waitFor(() -> PacketManager.getAllCachedPacket().keySet().stream().noneMatch(k -> k.startsWith(mac)));
					switches++;
				}
			}
		}
		assertEquals(cloud.devicesOf(Screens.DEMO_USER).size() - 1, switches);
		// The kinds whose data 01 carries the power (the demo systems, host and distributer keep it in the app).
		Set<String> expected = new HashSet<>(Arrays.asList("客厅地暖温控器", "书房温控器", "卧室空调温控器", "儿童房温控器",
				"小松鼠壁挂炉", "诺科壁挂炉", "大金多联机", "美的多联机", "欧思丹热泵"));
		// Waiting on containsAll and then asserting equality also proves that no other device's
		// data01 changed.
		Screens.waitFor(() -> changed(before).containsAll(expected));
		assertEquals(expected, changed(before));
		// data01 is hex with two characters per byte, so characters 28 to 30 are byte 14; "00"
		// there means the floor heating was switched off.
		assertEquals("00", TestRelay.relay().device("02-26-10-00-00-01", "00-00").data01.substring(28, 30));
		// The row is looked up again because the list may have redrawn after the new status.
		Screens.waitFor(() -> row(main, "客厅地暖温控器") != null);
		ImageView power = row(main, "客厅地暖温控器").findViewById(R.id.deviceToggle);
		assertEquals(R.drawable.device_closed, shadowOf(power.getDrawable()).getCreatedFromResId());

		// A switch the device refuses (offline) is put back a second later, with a toast.
		TestRelay.relay().setOffline("02-26-10-00-00-01", "00-00", true);
		SmartDevice heat = DeviceManager.getDevice("02-26-10-00-00-01", "00-00");
		power.performClick();
		// The click flips the app's power state at once, before the device answers.
		assertTrue(heat.getPowerOn());
		Screens.waitFor(() -> {
			// Each wait step advances the main looper by one second so the delayed revert can run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return "网络异常，调节失败".equals(ShadowToast.getTextOfLatestToast());
		});
		// The refusal puts the power back to off, as it was before the click.
		assertFalse(heat.getPowerOn());
		TestRelay.relay().setOffline("02-26-10-00-00-01", "00-00", false);
	}

	@Test
	public void rowsFollowPushedData() throws Exception {
		SlideMenuActivity main = start();
		// push rewrites these relay objects, so their data01 is saved here and restored in
		// finally.
		DeviceData.Device heat = TestRelay.relay().device("02-26-10-00-00-01", "00-00");
		DeviceData.Device air = TestRelay.relay().device("02-26-10-00-01-01", "00-00");
		String heatData = heat.data01;
		String airData = air.data01;
		try {
			// Room 23.0 (56) and power off (byte 14) for the floor heating, room 20.0 (50) for the air conditioner.
			assertTrue(TestRelay.relay().push(heat.mac, heat.slaveId, "56" + heatData.substring(2, 28) + "00" + heatData.substring(30)));
			assertTrue(TestRelay.relay().push(air.mac, air.slaveId, "50" + airData.substring(2)));
			Screens.waitFor(() -> "室温:23.0℃".equals(text(row(main, "客厅地暖温控器"), R.id.tmp))
					&& "室温:20.0℃".equals(text(row(main, "卧室空调温控器"), R.id.tmp)));
			ImageView power = row(main, "客厅地暖温控器").findViewById(R.id.deviceToggle);
			// The pushed power-off byte also switches the row's icon to closed.
			assertEquals(R.drawable.device_closed, shadowOf(power.getDrawable()).getCreatedFromResId());
		} finally {
			heat.data01 = heatData;
			air.data01 = airData;
		}
	}

	@Test
	public void aDeletedSlaveLeavesTheListForGood() throws Exception {
		// Fetched before the delete so the slave can be added back to the relay in finally.
		DeviceData.Device slave = TestRelay.relay().device("02-26-10-00-02-01", "00-01");
		SlideMenuActivity main = start();
		try {
			for (ListView list : lists(main)) {
				for (int i = 0; i < list.getCount(); i++) {
					if ("书房温控器".equals(((SmartDevice) list.getItemAtPosition(i)).getDeviceEntity().getName())) {
						// The long-click listener is called directly with the row's position to
						// open the device menu.
						list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
					}
				}
			}
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 删除从机
			// A successful delete needs the toast, the row gone, and DeviceManager no longer
			// knowing the device.
			Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(main, "书房温控器") == null
					&& DeviceManager.getDevice(slave.mac, slave.slaveId) == null);
			// Signing in again through start must still leave the slave out, so the delete reached
			// the relay and not only the app.
			assertNull(row(start(), "书房温控器")); // the next start
		} finally {
			TestRelay.relay().addDevice(slave);
		}
	}
}
