/*
 * Each test signs the demo user in and opens a thermostat or air-conditioner screen from the main
 * list. It then clicks, turns the dial or pushes device reports, and waits in holds until the
 * simulated device's data 01 carries the expected bytes and no request is pending. After a dial
 * turn, the expected byte is TmpUtils.tptToData applied to the temperature the screen shows.
 * Forward-command counts read from the relay before and after opening show where a screen must
 * send nothing.
 */
package com.weltenia.smarthome.devices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.weltenia.api.TestRelay;
import com.weltenia.api.config.Constants;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.util.TmpUtils;
import com.weltenia.smarthome.activity.AirKingSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirMediaSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirOSDSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.EnergyActivity;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.QuickSettingsActivity;
import com.weltenia.smarthome.activity.WebViewActivity;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.data.DeviceData;

import static com.weltenia.smarthome.Screens.click;
import static com.weltenia.smarthome.Screens.next;
import static com.weltenia.smarthome.Screens.text;
import static com.weltenia.smarthome.Screens.waitFor;
import static com.weltenia.smarthome.devices.DeviceScreens.holds;
import static com.weltenia.smarthome.devices.DeviceScreens.open;
import static com.weltenia.smarthome.devices.DeviceScreens.sim;
import static com.weltenia.smarthome.devices.DeviceScreens.turnDial;
import static com.weltenia.smarthome.devices.DeviceScreens.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The thermostat and air-conditioner screens driving their simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatScreensTest {

	private static final String HEAT = "02-26-10-00-00-01";
	private static final String AIR = "02-26-10-00-01-01";
	private static final String MAIN = "00-00";

	@Before
	public void setUp() throws Exception {
		DeviceScreens.start();
	}

	@Test
	public void heatDialSetsTheDeviceAndShowsWhatItReports() throws Exception {
		DeviceData.Device d = sim(HEAT, MAIN);
		HeatSmartDeviceDetailActivity heat = open(HEAT, MAIN, HeatSmartDeviceDetailActivity.class);
		// 22 is the data file's set-point; the dial at 150 degrees must move it.
		assertEquals("22", text(heat, R.id.degree));
		turnDial((ThermalControlView) heat.findViewById(R.id.thermalControlView), 150);
		String shown = text(heat, R.id.degree);
		assertNotEquals("22", shown);
		// The expected byte is whatever tptToData makes of the shown temperature, so the test does
		// not depend on where the dial stops.
		holds(d, 15, TmpUtils.tptToData(Float.parseFloat(shown)));

		// A report of 5A in byte 15 must show as 25 on the screen.
		TestRelay.relay().push(HEAT, MAIN, with(d.data01, 15, "5A"));
		waitFor(() -> "25".equals(text(heat, R.id.degree)));
	}

	@Test
	@Config(qualifiers = "de-rDE") // a decimal comma
	public void heatModePowerAndChildLockReachTheDevice() throws Exception {
		HeatSmartDeviceDetailActivity heat = open(HEAT, MAIN, HeatSmartDeviceDetailActivity.class);
		DeviceData.Device d = sim(HEAT, MAIN);
		click(heat, R.id.jieneng);
		// Even under a German locale the text reads 18.0, with a point.
		assertEquals("18.0", text(heat, R.id.degree));
		// mode 01 with the energy-saving 18 (4C) as set-point
		holds(d, 16, "01", 15, "4C");
		// Power off is byte 14 and child lock is byte 24.
		click(heat, R.id.device_on);
		holds(d, 14, "00");
		click(heat, R.id.child_lock);
		holds(d, 24, "01");
	}

	@Test
	public void screensOfAMissingDeviceSaySoAndClose() {
		Intent gone = new Intent().putExtra("mac", "02-26-10-00-00-99").putExtra("slaveMac", MAIN);
		// Only create is run. A screen for an unknown MAC finishes itself during create and toasts
		// that the device was not found.
		assertTrue(Robolectric.buildActivity(HeatSmartDeviceDetailActivity.class, gone).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(QuickSettingsActivity.class, gone).create().get().isFinishing());
		assertEquals("设备未找到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heatDrawerQuickSettingsEnergyAndProgramme() throws Exception {
		HeatSmartDeviceDetailActivity heat = open(HEAT, MAIN, HeatSmartDeviceDetailActivity.class);
		DrawerLayout drawer = heat.findViewById(R.id.drawer_layout);
		click(heat, R.id.slide_action);
		// the drawer slides in frame by frame
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// Runs up to 40 frames of 50 ms each. DrawerLayout advances its settling drawer while it
		// is drawn, so each frame needs both the clock step and the redraw.
		for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.END); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			heat.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.END));

		click(heat, R.id.quick_item);
		QuickSettingsActivity quick = next(QuickSettingsActivity.class);
		assertEquals("18", text(quick, R.id.tvSavingTpt));
		SeekBar comfort = quick.findViewById(R.id.sbComfortable);
		comfort.setProgress(50);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it by hand before
		// checking the byte.
		shadowOf(comfort).getOnSeekBarChangeListener().onStopTrackingTouch(comfort);
		assertEquals("20", text(quick, R.id.tvComfortableTpt));
		// Progress 50 shows 20 degrees and writes 50 to byte 17.
		holds(sim(HEAT, MAIN), 17, "50");

		click(quick, R.id.layout_custom_settings);
		WebViewActivity web = next(WebViewActivity.class);
		// The programme page's URL carries the device's equipment id and the heating range 5 to
		// 32.
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertTrue(url, url.contains("chart.jsp?id=" + DeviceScreens.entity(HEAT, MAIN).getEquipmentid() + "&min=5.0&max=32.0"));

		click(heat, R.id.active_power_item);
		EnergyActivity energy = next(EnergyActivity.class);
		// Current, voltage and power as in the data file.
		assertEquals("0.5A", text(energy, R.id.dianliu));
		assertEquals("220V", text(energy, R.id.dianya));
		assertEquals("30.0W", text(energy, R.id.power));
	}

	@Test
	public void airModeFanDialPowerLockAndProgramme() throws Exception {
		// The forward commands the relay has received so far; opening the screen must not add any.
		int sent = TestRelay.relay().received(Constants.Command.CmdForward.getCmd());
		AirSmartDeviceDetailActivity air = open(AIR, MAIN, AirSmartDeviceDetailActivity.class);
		// showing the device's mode sends nothing
		assertEquals(sent, TestRelay.relay().received(Constants.Command.CmdForward.getCmd()));
		DeviceData.Device d = sim(AIR, MAIN);
		click(air, R.id.cold);
		// Mode is byte 18, fan byte 19, power byte 16 and child lock byte 24; after the dial, the
		// set-point is byte 17.
		holds(d, 18, "01");
		click(air, R.id.strong_wind);
		holds(d, 19, "03");
		click(air, R.id.device_on);
		holds(d, 16, "00");
		click(air, R.id.child_lock);
		holds(d, 24, "01");
		turnDial((ThermalControlView) air.findViewById(R.id.thermalControlView), 150);
		String set = TmpUtils.tptToData(Float.parseFloat(text(air, R.id.degree)));
		// The turn must produce a set-point byte other than 58.
		assertNotEquals("58", set);
		holds(d, 17, set);

		click(air, R.id.program_item);
		// The air conditioner's programme page uses the range 16 to 30.
		assertTrue(next(WebViewActivity.class).getIntent().getStringExtra("url").contains("&min=16.0&max=30.0"));

		// power (byte 9) is one byte; the cooling valve's 100 (byte 10) is not part of it
		TestRelay.relay().push(AIR, MAIN, with(d.data01, 9, "1E"));
		// Waits until the model has read the pushed power before the energy screen opens.
		waitFor(() -> DeviceManager.getDevice(AIR, MAIN).getPower() != 0);
		click(air, R.id.active_power_item);
		// 1E in byte 9 shows as 3.0W.
		assertEquals("3.0W", text(next(EnergyActivity.class), R.id.power));
	}

	@Test
	public void airKingModeFansAndSmoothWind() throws Exception {
		String mac = "02-26-10-07-01-01";
		AirKingSmartDeviceDetailActivity king = open(mac, MAIN, AirKingSmartDeviceDetailActivity.class);
		DeviceData.Device d = sim(mac, MAIN);
		click(king, R.id.cold);
		// On the AirKing, mode is byte 17, fan byte 18, smooth wind byte 19 and power byte 15;
		// cold writes 02.
		holds(d, 17, "02");
		click(king, R.id.strong_wind);
		holds(d, 18, "05");
		click(king, R.id.smooth_wind);
		holds(d, 19, "01");
		click(king, R.id.device_on);
		holds(d, 15, "00");
	}

	@Test
	public void airMediaModeAndFanSpeeds() throws Exception {
		String mac = "02-26-10-07-00-01";
		AirMediaSmartDeviceDetailActivity media = open(mac, MAIN, AirMediaSmartDeviceDetailActivity.class);
		DeviceData.Device d = sim(mac, MAIN);
		click(media, R.id.hot);
		// On the Media unit, mode is byte 17 and fan speed byte 18, where mid is 02 and auto is
		// 00.
		holds(d, 17, "02");
		click(media, R.id.mid_wind);
		holds(d, 18, "02");
		click(media, R.id.auto_wind);
		holds(d, 18, "00");
	}

	@Test
	public void airOsdColdModeSwitchesTheRangeAndTheDialSetsTheColdSetting() throws Exception {
		String mac = "02-26-10-08-00-01";
		int sent = TestRelay.relay().received(Constants.Command.CmdForward.getCmd());
		AirOSDSmartDeviceDetailActivity osd = open(mac, MAIN, AirOSDSmartDeviceDetailActivity.class);
		// Opening the OSD screen forwards nothing either.
		assertEquals(sent, TestRelay.relay().received(Constants.Command.CmdForward.getCmd()));
		AirOsdDevice device = (AirOsdDevice) DeviceManager.getDevice(mac, MAIN);
		DeviceData.Device d = sim(mac, MAIN);
		click(osd, R.id.cold);
		// Cold mode narrows the range to 3 to 15, puts the set-point at 7 and writes 01 to byte
		// 91.
		assertEquals(15f, device.getMaxTptSetting(), 0);
		assertEquals(3f, device.getMinTptSetting(), 0);
		assertEquals(7f, device.getTptSetting(), 0);
		holds(d, 91, "01");
		turnDial((ThermalControlView) osd.findViewById(R.id.thermalControlView), 150);
		String set = TmpUtils.tptToData(Float.parseFloat(text(osd, R.id.degree)));
		// The dial's new set-point lies above 7 and within the cold range.
		assertTrue(device.getTptSetting() > 7 && device.getTptSetting() <= 15);
		// the set-point goes to the cold setting (byte 57); the hot one (58) stays 45
		holds(d, 57, set, 58, "82");
	}
}
