/*
 * Tests adding devices from the chooser set up by AddDeviceScreens. It covers a box added by
 * scanning its code and a device bound in one-key mode. It also checks two refusals: the device's
 * own AP typed as the home network, and an unknown scanned code. Each test then polls the main
 * screen with kindOf and checks the equipment the CloudServer recorded for the mac with slave id
 * 00-00.
 */
package com.weltenia.smarthome;

import android.content.Intent;
import android.widget.TextView;

import com.weltenia.smarthome.activity.AddDeviceDetailActivity;
import com.weltenia.smarthome.activity.AddDeviceTypeActivity;
import com.weltenia.smarthome.youshang.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import stubs.device.DeviceAp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chooser and code scan, one-key mode, and what adding refuses. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends AddDeviceScreens {

	/**
	 * Macs as the server and main screen know them; BOX ends in the scanned code 000001 split into
	 * pairs, as the unknown code 999999 below maps to 02-30-1D-99-99-99.
	 */
	private static final String HEAT = "02-26-10-00-00-02", AIR = "02-26-10-00-01-02", BOX = "02-30-1D-00-00-01";

	@Test
	public void aScannedBoxIsBound() {
		// The scan hands 000001 back to the chooser; the box then appears under the host group
		// heading and is bound to the demo user.
		scan(choose(R.id.hezi), "000001");
		Screens.waitFor(() -> kindOf(BOX) != null);
		assertEquals(SmartDeviceListFactory.GROUPNAME_HOST, kindOf(BOX));
		assertEquals(cloud.account(Screens.DEMO_USER).userid, cloud.equipment(BOX, "00-00").userid);
	}

	@Test
	public void oneKeyModeBindsTheDeviceThatAnswersTheProbe() throws Exception {
		device = new DeviceAp(AIR);
		AddDeviceDetailActivity oneKey = addScreen();
		// short answers ("2026APOK" alone, a bare 0x0024 length) are passed over
		try (DatagramSocket other = new DatagramSocket()) {
			for (byte[] b : new byte[][] {"2026APOK".getBytes(), {0x00, 0x24}}) {
				other.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), DeviceAp.APP_PORT));
			}
		}
		Screens.type(oneKey, R.id.password, "secret");
		Screens.click(oneKey, R.id.add_device);
		Screens.waitFor(() -> kindOf(AIR) != null);
		assertEquals(main.getString(R.string.device_tag_air), kindOf(AIR));
		assertEquals(cloud.account(Screens.DEMO_USER).userid, cloud.equipment(AIR, "00-00").userid);
		Intent success = null;
		// Keeps the last success broadcast among all the app sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.smarthome.action_add_device_ap_success".equals(i.getAction())) {
				success = i;
			}
		}
		// The success broadcast carries the device type and the smartdevice.vcode value from the
		// device's answer.
		assertEquals("00000101", success.getStringExtra("smartdevice.type"));
		assertEquals("5A3C19C20102", success.getStringExtra("smartdevice.vcode"));
		assertTrue(oneKey.isFinishing());
		// A new add screen comes up with the password typed before already filled in.
		assertEquals("secret", Screens.text(addScreen(), R.id.password));
	}

	@Test
	public void typingTheDeviceApAsHomeAndScanningAnUnknownCodeAreRefused() throws Exception {
		device = new DeviceAp(HEAT);
		// submit_action on the one-key screen opens the AP-mode screen.
		Screens.click(addScreen(), R.id.submit_action);
		AddDeviceDetailActivity ap = Screens.next(AddDeviceDetailActivity.class);
		// Typing the device's own AP as the home network is refused: no network is enabled and the
		// device receives no ssid.
		Screens.type(ap, R.id.ssid, "2026_dev_ap");
		Screens.click(ap, R.id.add_device);
		ShadowLooper.idleMainLooper();
		assertEquals("请重新选择要连接的WIFI", ShadowToast.getTextOfLatestToast());
		assertNull(wifi.getLastEnabledNetwork());
		assertNull(device.ssid);

		// An unknown code gives an error dialog and creates no equipment record.
		scan(choose(R.id.hezi), "999999");
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("设备不存在，请确认设备编号", message.getText().toString());
		assertNull(cloud.equipment("02-30-1D-99-99-99", "00-00"));
	}

	/** The code typed on the scanner and handed back to the chooser. */
	private static void scan(AddDeviceTypeActivity chooser, String code) {
		CaptureActivity capture = Screens.next(CaptureActivity.class);
		((TextView) capture.getWindow().getDecorView().findViewWithTag("scan_code")).setText(code);
		capture.getWindow().getDecorView().findViewWithTag("scan_ok").performClick();
		shadowOf(chooser).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}
}
