/*
 * Shared setup for tests that add devices. Before each test it gives a fresh CloudServer, a Wi-Fi
 * shadow whose scan lists an open device AP and a WPA2 network named home, the phone joined to
 * home, and the demo user's main screen. Subclasses reach the add screens through choose and
 * addScreen. They move the phone between networks with join and follow, and find a bound device on
 * the main screen with kindOf. tearDown destroys the BindService that addScreen started and closes
 * any DeviceAp a test created.
 */
package com.weltenia.smarthome;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.service.BindService;
import com.weltenia.smarthome.activity.AddDeviceDetailActivity;
import com.weltenia.smarthome.activity.AddDeviceTypeActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.youshang.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.Arrays;

import stubs.cloud.CloudServer;
import stubs.device.DeviceAp;

import static org.robolectric.Shadows.shadowOf;

/** Test base for adding devices: the demo user's main screen, the phone on Wi-Fi "home" with the device's AP in range. */
public abstract class AddDeviceScreens {

	protected CloudServer cloud;
	protected SlideMenuActivity main;
	protected ShadowWifiManager wifi;
	protected DeviceAp device;
	/**
	 * Built only on the first addScreen call; later calls reuse it instead of starting a second
	 * service.
	 */
	private ServiceController<BindService> bindService;
	/**
	 * Network id the phone followed last; null until follow has switched once.
	 */
	private Integer joined;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
		wifi = shadowOf(wifiManager());
		// Two scan results: the device's open AP and the WPA2 home network, each with signal level
		// and frequency.
		wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("2026_dev_ap", "02:26:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("home", "02:26:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
		join("home");
		main = Screens.login(SlideMenuActivity.class);
	}

	@After
	public void tearDown() {
		if (bindService != null) {
			bindService.destroy();
		}
		if (device != null) {
			device.close();
		}
	}

	/** The main screen's "+" and a choice made on the chooser. */
	protected AddDeviceTypeActivity choose(int choice) {
		Screens.click(main, R.id.add_action);
		AddDeviceTypeActivity chooser = Screens.next(AddDeviceTypeActivity.class);
		Screens.click(chooser, choice);
		return chooser;
	}

	/** The one-key screen that the chooser's "ufo" opens, with the BindService it starts. */
	protected AddDeviceDetailActivity addScreen() {
		choose(R.id.ufo);
		AddDeviceDetailActivity screen = Screens.next(AddDeviceDetailActivity.class);
		if (bindService == null) {
			// The screen's request to start BindService is only recorded, so the service is built
			// and started here from that intent.
			Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			bindService = Robolectric.buildService(BindService.class, asked).create().startCommand(0, 1);
		}
		return screen;
	}

	protected static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone on this Wi-Fi network, with an address. */
	protected void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The loopback address gives the phone an address on this machine.
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		wifi.setConnectionInfo(info);
	}

	/** The phone joins the network the app enabled last; true once there was one. */
	protected boolean follow() {
		Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
		// Rejoins only when the app enabled a network id other than the one followed last, so
		// repeated polls do not rejoin the same network.
		if (last != null && !last.first.equals(joined)) {
			joined = last.first;
			String ssid = wifi.getWifiConfiguration(joined).SSID;
			// WifiConfiguration keeps the SSID in double quotes; the substring strips them, so
			// "\"home\"" becomes home.
			join(ssid.substring(1, ssid.length() - 1));
		}
		return last != null;
	}

	/** The heading of the main-screen list that shows the device, null while it is not shown. */
	protected String kindOf(String mac) {
		// Each child of the container is one DeviceListView; the heading returned is that list's
		// type_tv text.
		ViewGroup lists = main.findViewById(R.id.device_container);
		for (int l = 0; l < lists.getChildCount(); l++) {
			DeviceListView list = (DeviceListView) lists.getChildAt(l);
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item instanceof SmartDevice && mac.equals(((SmartDevice) item).getDeviceEntity().getMac())) {
					return ((TextView) list.findViewById(R.id.type_tv)).getText().toString();
				}
			}
		}
		return null;
	}
}
