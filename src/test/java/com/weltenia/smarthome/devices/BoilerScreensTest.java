/*
 * Each test signs the demo user in, opens a device's screen from the main list and acts on it. It
 * checks both what the screen shows and the bytes of data 01 that the simulated device ends up
 * holding. Device reports are pushed through TestRelay. Every step that sends waits in holds or
 * answered until no request to that device is pending, so the next step starts from a settled
 * state.
 */
package com.weltenia.smarthome.devices;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltenia.api.TestRelay;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.RocDevice;
import com.weltenia.smarthome.activity.BoilerDetailActivity;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;
import com.weltenia.smarthome.activity.PowerDistDetailActivity;
import com.weltenia.smarthome.activity.PowerSetPayloadActivity;
import com.weltenia.smarthome.activity.PowerSettingActivity;
import com.weltenia.smarthome.activity.RocDetailActivity;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.data.DeviceData;

import static com.weltenia.smarthome.Screens.click;
import static com.weltenia.smarthome.Screens.next;
import static com.weltenia.smarthome.Screens.text;
import static com.weltenia.smarthome.Screens.type;
import static com.weltenia.smarthome.Screens.waitFor;
import static com.weltenia.smarthome.devices.DeviceScreens.answered;
import static com.weltenia.smarthome.devices.DeviceScreens.at;
import static com.weltenia.smarthome.devices.DeviceScreens.holds;
import static com.weltenia.smarthome.devices.DeviceScreens.open;
import static com.weltenia.smarthome.devices.DeviceScreens.pick;
import static com.weltenia.smarthome.devices.DeviceScreens.sim;
import static com.weltenia.smarthome.devices.DeviceScreens.turnDial;
import static com.weltenia.smarthome.devices.DeviceScreens.with;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The boiler, Roc boiler and power distributer screens driving their simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class BoilerScreensTest {

	/**
	 * MAC pairs as listed in the device data file; the power distributer is HOST with slave 00-03.
	 */
	private static final String BOILER = "02-26-10-02-00-01";
	private static final String ROC = "02-26-10-06-00-01";
	private static final String HOST = "02-26-10-00-02-01";
	private static final String MAIN = "00-00";

	@Before
	public void setUp() throws Exception {
		DeviceScreens.start();
	}

	@Test
	public void boilerShowsItsStateAndSetsPowerWaterTemperatureAndReset() throws Exception {
		DeviceData.Device d = sim(BOILER, MAIN);
		BoilerDetailActivity boiler = open(BOILER, MAIN, BoilerDetailActivity.class);
		assertEquals("60℃", text(boiler, R.id.tmp));
		assertEquals("65℃", text(boiler, R.id.setting));
		assertEquals(R.drawable.fire_state, shadowOf(((ImageView) boiler.findViewById(R.id.fire)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, boiler.findViewById(R.id.exception).getVisibility());
		// the boiler reports fire and fault (bits 1, 3), fault code 01
		TestRelay.relay().push(BOILER, MAIN, with(with(d.data01, 1, "0A"), 2, "01"));
		// Waits for both the fault text and an answered boiler, so the power click below starts
		// with no request to the boiler pending.
		waitFor(() -> text(boiler, R.id.exception).equals("故障提示：点火失败故障\n故障代码：E1") && answered(BOILER));

		click(boiler, R.id.onoff);
		holds(d, 16, "00");
		click(boiler, R.id.setting);
		pick("70℃");
		assertEquals("70℃", text(boiler, R.id.setting));
		// Picking 70℃ writes B4 into byte 18, and the screen shows the choice before the device
		// has answered.
		holds(d, 18, "B4");
		// The reset asks for confirmation; pressing the dialog's positive button sends it, after
		// which the device's data 02 starts with 55.
		click(boiler, R.id.reset);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> d.data02.startsWith("55") && answered(BOILER));

		// closed, the boiler screen no longer hears another screen's dial
		click(boiler, R.id.action_back);
		// Under Robolectric, finishing the activity does not run onDestroy, so onDestroy is called
		// directly before the other screen turns its dial. No assertion follows: the step passes
		// if that turn raises nothing.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(boiler);
		HeatSmartDeviceDetailActivity heat = open("02-26-10-00-00-01", MAIN, HeatSmartDeviceDetailActivity.class);
		turnDial((ThermalControlView) heat.findViewById(R.id.thermalControlView), 150);
	}

	@Test
	public void boilerWaterTemperatureIsRestoredWhenTheSendFails() throws Exception {
		BoilerDetailActivity boiler = open(BOILER, MAIN, BoilerDetailActivity.class);
		// With the boiler offline in the relay, the 80℃ send fails and the app shows its network
		// toast.
		TestRelay.relay().setOffline(BOILER, MAIN, true);
		try {
			click(boiler, R.id.setting);
			pick("80℃");
			assertEquals("80℃", text(boiler, R.id.setting));
			waitFor(() -> {
				// Each poll advances the main looper by a second of simulated time, so that
				// failure handling posted with a delay gets to run.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return "网络异常，调节失败".equals(ShadowToast.getTextOfLatestToast());
			});
			// After the failure, the screen, the device model and the simulated byte 18 all keep
			// the data file's 65℃, which is AA in byte 18.
			assertEquals("65℃", text(boiler, R.id.setting));
			assertEquals(65, ((BoilerDevice) DeviceManager.getDevice(BOILER, MAIN)).getTempSetting());
			assertEquals("AA", at(sim(BOILER, MAIN).data01, 18));
		} finally {
			// Set back in finally, so a failing assertion does not leave the boiler offline.
			TestRelay.relay().setOffline(BOILER, MAIN, false);
		}
	}

	@Test
	public void rocShowsItsFaultAndSetsPowerTemperatureAndSeason() throws Exception {
		DeviceData.Device d = sim(ROC, MAIN);
		// fire and fault (bits 1, 3), fault code 04
		TestRelay.relay().push(ROC, MAIN, with(with(d.data01, 1, "0A"), 2, "04"));
		// Waits on the device model rather than the screen, so the screen opened next finds the
		// fault already present.
		waitFor(() -> ((RocDevice) DeviceManager.getDevice(ROC, MAIN)).getException());
		RocDetailActivity roc = open(ROC, MAIN, RocDetailActivity.class);
		assertEquals("故障提示：水压故障\n故障代码：E4", text(roc, R.id.exception));
		assertEquals("冬", text(roc, R.id.season));

		click(roc, R.id.onoff);
		// For the Roc, power is byte 0, the setting byte 4 and the season byte 5. Pressing season
		// switches winter (冬) to summer (夏).
		holds(d, 0, "00");
		click(roc, R.id.setting);
		pick("80℃");
		holds(d, 4, "C8");
		click(roc, R.id.season);
		assertEquals("夏", text(roc, R.id.season));
		holds(d, 5, "01");
	}

	@Test
	public void powerDistributerAllocationOverloadDelaysAndThermostats() throws Exception {
		DeviceData.Device d = sim(HOST, "00-03");
		PowerDistDetailActivity power = open(HOST, "00-03", PowerDistDetailActivity.class);
		assertEquals("过载功率 8000W", text(power, R.id.max_payload));
		assertEquals("770", text(power, R.id.power));
		// Priority mode 01 goes to byte 13. device_on then toggles byte 13 between FF and the last
		// chosen mode, checked over three presses.
		click(power, R.id.power_p_first);
		holds(d, 13, "01");
		click(power, R.id.device_on);
		holds(d, 13, "FF");
		click(power, R.id.device_on);
		holds(d, 13, "01");
		click(power, R.id.device_on);
		holds(d, 13, "FF");
		// the device itself turns allocation on in mode 00: the screen shows that mode and keeps it
		TestRelay.relay().push(HOST, "00-03", with(d.data01, 13, "00"));
		// The screen follows the device's own mode, and holds confirms that the app has not
		// written its mode 01 back.
		waitFor(() -> ((RadioButton) power.findViewById(R.id.power_t_first)).isChecked());
		holds(d, 13, "00");

		click(power, R.id.more_setting_item);
		PowerSettingActivity settings = next(PowerSettingActivity.class);
		click(settings, R.id.close_item);
		// A 15-second close delay is written as two bytes: 00 in byte 18 and 0F in byte 19.
		pick("15");
		assertEquals("15秒", text(settings, R.id.close_delay));
		holds(d, 18, "00", 19, "0F");

		click(settings, R.id.power_item);
		PowerSetPayloadActivity payload = next(PowerSetPayloadActivity.class);
		type(payload, R.id.payload, "20001");
		click(payload, R.id.submit_action);
		// Lets the validation dialog show before its message is read; 20001 is above the range the
		// message names.
		ShadowLooper.idleMainLooper();
		assertEquals("过载功率范围必须在 100-20,000 W以内", message());
		type(payload, R.id.payload, "9000");
		click(payload, R.id.submit_action);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// 9000 lands as eight hex digits in bytes 14 to 17 of data 01, since 0x2328 is 9000.
		assertEquals("00002328", d.data01.substring(28, 36));

		click(power, R.id.asso_item);
		PowerDeviceListActivity thermostats = next(PowerDeviceListActivity.class);
		assertEquals("已关联1台温控器", text(thermostats, R.id.all_device));
		assertEquals("已设置1台温控器允许自动调控", text(thermostats, R.id.asso));
		ListView list = thermostats.findViewById(R.id.list);
		// Builds a fresh item view from the adapter. Clicking its check clears the allowance, the
		// count drops to 0 and the flag reaches the device's data.
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		assertEquals("已设置0台温控器允许自动调控", text(thermostats, R.id.asso));
		waitFor(() -> d.data01.endsWith("0001FF") && answered(HOST));
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
