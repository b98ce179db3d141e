package com.weltenia.smarthome;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galaxywind.wukit.clibinterface.ClibPeriodTimer;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.activity.AddDeviceTypeActivity;
import com.weltenia.smarthome.activity.AddPluginActivity;
import com.weltenia.smarthome.activity.CloudMatchActivity;
import com.weltenia.smarthome.activity.PluginDeviceDetailActivity;
import com.weltenia.smarthome.activity.PluginTimerEditActivity;
import com.weltenia.smarthome.activity.PluginTimerListActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;
import stubs.data.DeviceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart plugs through the plug kit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlugsTest {

	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
		// Clears the kit's plugs before each test, so plugs found in one test are not there for
		// the next smart config.
		AirplugKit.resetPlugs();
	}

	/** A plug the demo user added before (its password already the app's). */
	private AirplugKit.Plug ownedPlug(long sn) {
		// The cloud mac is the serial number as a decimal string, which is how row and
		// cloud.equipment look the plug up.
		AirplugKit.Plug p = AirplugKit.addFoundPlug(sn);
		p.password = Constants.PASSWORD_PLUGIN;
		DeviceData.Device d = new DeviceData.Device();
		d.mac = "" + sn;
		d.slaveId = "00-00";
		d.prdtype = "00040001";
		d.validateCode = "";
		d.name = "客厅空调";
		d.owner = Screens.DEMO_USER;
		cloud.addDevice(d);
		return p;
	}

	/** The plug's room-temperature and status texts in the main list ("" while absent); tapped when tap. */
	private static String row(SlideMenuActivity main, String mac, boolean tap) {
		ViewGroup lists = main.findViewById(R.id.device_container);
		for (int l = 0; l < lists.getChildCount(); l++) {
			ListView list = ((DeviceListView) lists.getChildAt(l)).getListView();
			// The adapter is searched rather than the drawn children, so rows that are not laid
			// out are found too.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (((SmartDevice) list.getAdapter().getItem(i)).getDeviceEntity().getMac().equals(mac)) {
					// getView builds a fresh row from the adapter, so the texts read are current
					// even if the ListView has not redrawn.
					View v = list.getAdapter().getView(i, null, list);
					if (tap) {
						list.performItemClick(v, i, i);
					}
					// Room temperature and status are joined by |, so callers match the start for
					// temperature and the end for status.
					return ((TextView) v.findViewById(R.id.tmp)).getText() + "|" + ((TextView) v.findViewById(R.id.status_tv)).getText();
				}
			}
		}
		return "";
	}

	private static PluginDeviceDetailActivity openPlug(String mac, String roomTemp) {
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		// The room temperature shows only once the plug has connected, so the row is tapped after
		// that.
		Screens.waitFor(() -> row(main, mac, false).startsWith(roomTemp + "|"));
		row(main, mac, true);
		return Screens.next(PluginDeviceDetailActivity.class);
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * Clicks the time field, sets the picker in the newest dialog and confirms with its ok button.
	 */
	private static void pickTime(Activity a, int id, int hour, int minute) {
		Screens.click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker picker = d.findViewById(R.id.date);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		d.findViewById(R.id.ok).performClick();
	}

	@Test
	public void addPlugBySmartConfigShowsItOnMainScreen() {
		// A found plug that nobody owns yet, for smart config to discover.
		AirplugKit.Plug plug = AirplugKit.addFoundPlug(7001);
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		Screens.click(main, R.id.add_action);
		Screens.click(Screens.next(AddDeviceTypeActivity.class), R.id.chazuo);
		AddPluginActivity add = Screens.next(AddPluginActivity.class);
		Screens.type(add, R.id.ssid, "home");
		// An empty Wi-Fi password is refused with a toast before any config starts.
		Screens.type(add, R.id.password, "");
		Screens.click(add, R.id.add_device);
		assertEquals("输入不合法", ShadowToast.getTextOfLatestToast());
		Screens.type(add, R.id.password, "secret");
		Screens.click(add, R.id.add_device);
		Screens.waitFor(add::isFinishing);
		// A successful add sets the plug's password to the app's and binds it in the cloud to the
		// demo user, with a dashed prdtype.
		assertEquals(Constants.PASSWORD_PLUGIN, plug.password);
		assertEquals("00-04-00-01", cloud.equipment("7001", "00-00").prdtype);
		assertEquals(cloud.account(Screens.DEMO_USER).userid, cloud.equipment("7001", "00-00").userid);
		// 26 is the room temperature of a plug whose roomTemp was left unset.
		Screens.waitFor(() -> row(main, "7001", false).startsWith("室温:26℃|"));
	}

	@Test
	public void configTimeoutHumidityPlugAndWrongPlugPassword() {
		// The plug is owned in the cloud but keeps the default password, so the app cannot log in
		// and the row ends with the failure status.
		ownedPlug(7005).password = Constants.PASSWORD_PLUGIN_DEFAULT;
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		Screens.waitFor(() -> row(main, "7005", false).endsWith("|连接失败"));
		row(main, "7005", true); // the kit has no timers of a plug it cannot log in to
		Screens.click(Screens.next(PluginDeviceDetailActivity.class), R.id.timer_item);
		Screens.click(Screens.next(PluginTimerListActivity.class), R.id.submit_action);
		PluginTimerEditActivity edit = Screens.next(PluginTimerEditActivity.class);
		Screens.click(edit, R.id.submit_action);
		pickTime(edit, R.id.stime, 8, 0);
		pickTime(edit, R.id.etime, 10, 0);
		Screens.click(edit, R.id.submit_action);
		// Saving a timer for the unreachable plug fails, so the editor stays open.
		assertFalse(edit.isFinishing());
		// With no plug left to find, the next config must time out.
		AirplugKit.resetPlugs();
		// Built directly so that its lifecycle can be driven step by step.
		ActivityController<AddPluginActivity> screen = Robolectric.buildActivity(AddPluginActivity.class).setup();
		AddPluginActivity add = screen.get();
		Screens.type(add, R.id.ssid, "home");
		Screens.type(add, R.id.password, "secret");
		Screens.click(add, R.id.add_device);
		screen.pause().stop().restart().start().resume(); // left and back during the config
		// 120 seconds of looper time let the config time out; the failure toast follows and the
		// screen stays open.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertEquals("配置失败", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		AirplugKit.addFoundPlug(7006).password = Constants.PASSWORD_PLUGIN; // added before by someone else
		Screens.click(add, R.id.add_device);
		ShadowLooper.idleMainLooper();
		assertEquals("登录设备失败", ShadowToast.getTextOfLatestToast());
		// After the login failure the progress dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AirplugKit.resetPlugs();

		AirplugKit.Plug plug = AirplugKit.addFoundPlug(7004);
		// With eh set, the add stores prdtype 00-04-00-02 and the row adds the humidity after the
		// room temperature.
		plug.eh = true;
		plug.humidity = 40;
		Screens.click(add, R.id.add_device);
		Screens.waitFor(add::isFinishing);
		assertEquals("00-04-00-02", cloud.equipment("7004", "00-00").prdtype);
		Screens.waitFor(() -> row(main, "7004", false).startsWith("室温:26℃    湿度 40%|"));
	}

	@Test
	public void plugDetailShowsStateAndCloudMatchSucceeds() {
		AirplugKit.Plug plug = ownedPlug(7002);
		plug.onoff = true;
		plug.mode = 4;
		plug.wind = 2;
		plug.windDirect = 1;
		plug.temp = 24;
		plug.roomTemp = 22;
		// 1500000 is shown as 1500.0W, that is divided by 1000.
		plug.milliPower = 1500000;
		PluginDeviceDetailActivity detail = openPlug("7002", "室温:22℃");
		assertEquals("24", Screens.text(detail, R.id.degree));
		assertEquals("室温22℃", Screens.text(detail, R.id.inner));
		assertEquals("1500.0W", Screens.text(detail, R.id.power_tv));
		// mode 4, wind 2 and windDirect 1 appear as the hot, middle-wind and swing buttons
		// checked.
		assertTrue(checked(detail, R.id.device_on) && checked(detail, R.id.shake)
				&& checked(detail, R.id.hot) && checked(detail, R.id.mid_wind));
		Screens.click(detail, R.id.cold);
		Screens.click(detail, R.id.strong_wind);
		Screens.click(detail, R.id.shake);
		Screens.click(detail, R.id.device_on);
		// Each click reaches the plug at once: cold gives mode 1, strong wind gives wind 1,
		// unchecking swing gives windDirect 0, and the power button clears onoff.
		assertEquals(1, plug.mode);
		assertEquals(1, plug.wind);
		assertEquals(0, plug.windDirect);
		assertFalse(plug.onoff);
		plug.roomTemp = 23;
		ShadowLooper.idleMainLooper(); // the kit's events 4 and 402 redraw the open screen a second later
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("室温23℃", Screens.text(detail, R.id.inner));
		// With the plug off the power reads 0.0W, even though milliPower was not changed.
		assertEquals("0.0W", Screens.text(detail, R.id.power_tv));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The match screen is built from the intent that the dialog's positive button started.
		ActivityController<CloudMatchActivity> screen = Robolectric.buildActivity(CloudMatchActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// One second in, the progress dialog shows 25%.
		assertEquals("已完成25%", ((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString());
		screen.pause().stop().restart().start().resume(); // left and back during the match
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("匹配成功", ShadowToast.getTextOfLatestToast());
		// Success finishes the screen and sets the plug's matched flag.
		assertTrue(screen.get().isFinishing() && plug.matched);

		// A second match, started from the detail screen's match item.
		Screens.click(detail, R.id.match_item);
		Screens.next(CloudMatchActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AirplugKit.resetPlugs(); // the plug drops out during the match
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("匹配失败", ShadowToast.getTextOfLatestToast());
		// The failure also closes the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timersAddEditSwitchOffDelete() {
		AirplugKit.Plug plug = ownedPlug(7003);
		plug.matched = true;
		PluginDeviceDetailActivity detail = openPlug("7003", "室温:26℃");
		Screens.click(detail, R.id.timer_item);
		PluginTimerListActivity list = Screens.next(PluginTimerListActivity.class);
		ListView timers = list.findViewById(R.id.timer_list);

		Screens.click(list, R.id.submit_action);
		PluginTimerEditActivity edit = Screens.next(PluginTimerEditActivity.class);
		// 22:30 to 06:00 crosses midnight.
		pickTime(edit, R.id.stime, 22, 30);
		pickTime(edit, R.id.etime, 6, 0);
		Screens.click(edit, R.id.repeat);
		Dialog days = ShadowDialog.getLatestDialog();
		((CheckBox) days.findViewById(R.id.day1)).setChecked(true);
		((CheckBox) days.findViewById(R.id.day7)).setChecked(true);
		days.findViewById(R.id.ok).performClick();
		Screens.click(edit, R.id.submit_action);
		ShadowLooper.idleMainLooper();
		View row = timers.getAdapter().getView(0, null, timers);
		assertEquals("22:30开启", ((TextView) row.findViewById(R.id.stime)).getText().toString());
		assertEquals("06:00关闭", ((TextView) row.findViewById(R.id.etime)).getText().toString());
		// The two checked days are listed in order.
		assertEquals("周一周日", ((TextView) row.findViewById(R.id.days)).getText().toString());

		timers.performItemClick(row, 0, 0);
		edit = Screens.next(PluginTimerEditActivity.class);
		// The editor opens filled from the tapped timer.
		assertEquals("06:00", Screens.text(edit, R.id.etime));
		pickTime(edit, R.id.etime, 7, 15);
		Screens.click(edit, R.id.submit_action);
		ShadowLooper.idleMainLooper();
		ClibPeriodTimer t = plug.timers.get(0);
		assertEquals(22, t.hour);
		// The timer keeps the start hour and a duration in minutes: 22:30 to 07:15 is 1:30 before
		// midnight plus 7:15 after, 8 * 60 + 45 = 525.
		assertEquals(8 * 60 + 45, t.duration);
		// 0x41 is bits 0 and 6 (0x01 | 0x40), one for each checked day.
		assertEquals(0x41, t.week);

		// The toggle in a freshly built row switches the timer off on the plug.
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.deviceToggle).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(plug.timers.get(0).enable);

		ClibPeriodTimer gone = plug.timers.remove(0); // deleted elsewhere; the list still shows it
		timers.performItemClick(row, 0, 0);
		// Saving an edit of a timer that the plug no longer has does not add it back.
		Screens.click(Screens.next(PluginTimerEditActivity.class), R.id.submit_action);
		assertTrue(plug.timers.isEmpty());
		// Put back so the delete below has a timer to remove.
		plug.timers.add(gone);

		// A long click followed by the dialog's positive button deletes the timer from both the
		// plug and the list.
		timers.getOnItemLongClickListener().onItemLongClick(timers, row, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(plug.timers.isEmpty());
		assertEquals(0, timers.getAdapter().getCount());
	}
}
