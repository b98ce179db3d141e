/*
 * Robolectric tests that drive SmartDevice objects against the relay prepared by TestRelay. Each
 * test brings the SDK session to READY and empties DeviceManager. It then registers devices from
 * the relay's device data, starts them, and polls with waitFor until the status and the values
 * read match. The tests cover reading every device kind, slave devices created from a host's slave
 * list, a pushed data frame that updates a device and is acknowledged, and a refused slave delete
 * that is broadcast as a failure. Broadcasts are read back through the shadow application.
 */
package com.weltenia.api;

import android.content.Intent;

import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.Predicate;

import stubs.data.DeviceData;
import stubs.relay.Relay;

import static com.weltenia.api.TestRelay.device;
import static com.weltenia.api.TestRelay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Connect and read, pushes; a delete the host refuses. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProtocolTest {

	private static final String HOST = "02-26-10-00-02-01";
	private Relay relay;

	@Before
	public void setUp() throws Exception {
		TestRelay.ready();
		relay = TestRelay.relay();
		// The device map is static and outlives each test, so without this, devices registered
		// earlier would be found again.
		DeviceManager.getAllSmartDevices().clear();
	}

	/** Starts the device and waits until its data has arrived. */
	private static SmartDevice connect(DeviceData.Device d, Predicate<SmartDevice> read) {
		// The device is registered under its undashed MAC plus slave id before it starts, so
		// replies for that key reach this object.
		SmartDevice device = device(d);
		device.start();
		// Both conditions must hold, because values arrive some time after the status changes.
		waitFor(() -> device.getStatus() == DeviceStatus.CONNECTTED && read.test(device));
		return device;
	}

	@Test
	public void connectsEachKindAndReadsItsState() {
		// The last value each kind reads (data 02 where it has one).
		connect(relay.device("02-26-10-00-00-01", "00-00"), d -> d.getMaxTptSetting() == 32 && d.getPower() == 300);
		// Each predicate checks values that the relay's data for that MAC is expected to give. A
		// wrong reading never satisfies it, so waitFor fails after about 10 s.
		connect(relay.device("02-26-10-00-01-01", "00-00"), d -> d.getMaxTptSetting() == 30 && d.getTptSetting() == 24);
		connect(relay.device("02-26-10-07-01-01", "00-00"), d -> ((AirKingDevice) d).getMaxTptCold() == 30);
		connect(relay.device("02-26-10-07-00-01", "00-00"), d -> "01".equals(((AirMediaDevice) d).getWindSpeed()));
		connect(relay.device("02-26-10-08-00-01", "00-00"), d -> d.getTptSetting() == 45 && d.getMaxTptSetting() == 55);
		connect(relay.device("02-26-10-02-00-01", "00-00"), d -> ((BoilerDevice) d).isFire() && d.getMaxTptSetting() == 85);
		connect(relay.device("02-26-10-06-00-01", "00-00"), d -> ((RocDevice) d).getTempSetting() == 65);
		// These four devices only need to connect; their values are not checked.
		for (String mac : new String[] {"02-26-11-22-33-44", "02-26-11-22-33-55", "02-26-11-22-33-66", "02-26-11-22-33-77"}) {
			connect(relay.device(mac, "00-00"), d -> true);
		}
	}

	@Test
	public void hostSlaveListCreatesItsSlaves() {
		// This is a static switch, so finally restores it and later tests in the same sandbox run
		// with it off.
		SdkApplication.SDK_NO_USERS = true;
		try {
			device(relay.device(HOST, "00-00")).start();
			// Only the host is created and started. Slaves 00-01 to 00-03 must appear in
			// DeviceManager from the list it receives, and the wait covers both their creation and
			// their first data.
			waitFor(() -> DeviceManager.getDevice(HOST, "00-03") != null
					&& ((PowerDistributer) DeviceManager.getDevice(HOST, "00-03")).getMaxPower() == 8000
					&& DeviceManager.getDevice(HOST, "00-02").getMaxTptSetting() == 30);
			HeatDevice heat = (HeatDevice) DeviceManager.getDevice(HOST, "00-01");
			assertEquals(20f, heat.getTptSetting(), 0);
			assertEquals("00000001", heat.getDeviceEntity().getPrdtype());
			assertEquals("01", heat.getPowerControlled());
			assertEquals(26f, ((AirDevice) DeviceManager.getDevice(HOST, "00-02")).getTptSetting(), 0);
		} finally {
			SdkApplication.SDK_NO_USERS = false;
		}
	}

	@Test
	public void pushedDataUpdatesTheDeviceAndIsAcknowledged() throws Exception {
		// Uses a copy under an unused MAC, so the push and its changed value leave the entry that
		// other tests read unchanged.
		DeviceData.Device d = TestRelay.copy("02-26-10-00-00-01", "00-00", "02-26-99-00-00-01", "00-00");
		HeatDevice heat = (HeatDevice) connect(d, x -> x.getMaxTptSetting() == 32);
		// Replaces the hex characters at positions 30-31 of data01, which is one byte, with 5A;
		// the wait below expects the set temperature to become 25.
		String pushed = d.data01.substring(0, 30) + "5A" + d.data01.substring(32);
		assertTrue(relay.push(d.mac, d.slaveId, pushed));
		// The relay counts the acknowledgements it received for this device, so a count above zero
		// shows that the app answered the push.
		waitFor(() -> heat.getTptSetting() == 25f && relay.feedbacks(d.mac, d.slaveId) > 0);
		// the data goes to this app's listeners alone
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last("smartdevice.data.change").getPackage());
	}

	@Test
	public void aRefusedDeleteBroadcastsFailure() throws Exception {
		// The host and the slave are copied to the same new MAC, the slave as 00-09, so making its
		// delete fail leaves the original pair intact.
		TestRelay.copy(HOST, "00-00", "02-26-99-00-02-01", "00-00");
		SmartDevice slave = device(TestRelay.copy(HOST, "00-01", "02-26-99-00-02-01", "00-09"));
		// The relay is shared by every test in the sandbox, hence the reset in finally.
		relay.setDeleteFails(true);
		try {
			slave.deleteSlaveSmartDevice();
			waitFor(() -> last("smartdevice.list.change") != null);
			// The default is true, so a broadcast without the extra also fails the assertion.
			assertFalse(last("smartdevice.list.change").getBooleanExtra("result", true));
		} finally {
			relay.setDeleteFails(false);
		}
	}

	private static Intent last(String action) {
		// Scans every broadcast sent so far and keeps the last one with the action; returns null
		// when none matched.
		Intent last = null;
		for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}
}
