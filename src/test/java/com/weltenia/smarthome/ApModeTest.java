/*
 * Checks AP mode end to end: the app joins the device's AP, hands it the home network and
 * password, and returns to home. The device is then reported to the server and shown on the main
 * screen. Polling follow keeps the phone's Wi-Fi on the network the app enabled last, which is how
 * the switch between the two networks happens in the test.
 */
package com.weltenia.smarthome;

import com.weltenia.smarthome.activity.AddDeviceDetailActivity;
import com.weltenia.smarthome.youshang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.DeviceAp;

import static org.junit.Assert.assertEquals;

/** AP mode (its own class: it closes the app's relay link, as the app does before leaving home Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class ApModeTest extends AddDeviceScreens {

	private static final String HEAT = "02-26-10-00-00-02";

	@Test
	public void apModeSendsTheAccountThroughTheDeviceApAndBinds() throws Exception {
		device = new DeviceAp(HEAT);
		Screens.click(addScreen(), R.id.submit_action);
		AddDeviceDetailActivity ap = Screens.next(AddDeviceDetailActivity.class);
		// The AP screen comes up with the network the phone is on filled in.
		assertEquals("home", Screens.text(ap, R.id.ssid));
		Screens.type(ap, R.id.password, "secret");
		Screens.click(ap, R.id.add_device);
		// Done once the device has got home as its ssid and the phone is back on home; getSSID
		// returns the name in quotes.
		Screens.waitFor(() -> follow() && "home".equals(device.ssid) && "\"home\"".equals(wifiManager().getConnectionInfo().getSSID()));
		assertEquals("secret", device.password);
		Thread.sleep(8000); // back home, the app waits 10 s before it reports the device
		Screens.waitFor(() -> kindOf(HEAT) != null);
		assertEquals(main.getString(R.string.device_tag_heat), kindOf(HEAT));
		// The device is bound to the demo user on the server, not only listed on the phone.
		assertEquals(cloud.account(Screens.DEMO_USER).userid, cloud.equipment(HEAT, "00-00").userid);
	}
}
