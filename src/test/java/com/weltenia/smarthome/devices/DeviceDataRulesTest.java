/*
 * For each kind of simulated device, reads its data 01 into the app without signing in, then
 * commits the unchanged device. It checks that the simulated device gets the same bytes back.
 * Devices are started in the relay, and the app waits until the distributer's slave is connected
 * and no request is pending. Each commit is awaited through its success callback.
 */
package com.weltenia.smarthome.devices;

import com.weltenia.api.TestRelay;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.util.DataSendDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.data.DeviceData;

import static com.weltenia.smarthome.Screens.waitFor;
import static com.weltenia.smarthome.devices.DeviceScreens.answered;
import static com.weltenia.smarthome.devices.DeviceScreens.settle;
import static com.weltenia.smarthome.devices.DeviceScreens.sim;
import static org.junit.Assert.assertEquals;

/** The data formats: each kind sends back the data 01 it read, byte for byte, when nothing was changed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataRulesTest {

	private static final String HOST = "02-26-10-00-02-01";

	@Test
	public void eachKindEchoesItsData01() throws Exception {
		DeviceScreens.standIns();
		// Starts from an empty device list, so only the devices started below are known.
		DeviceManager.getAllSmartDevices().clear();
		String[] macs = {"02-26-10-00-00-01", "02-26-10-00-01-01", "02-26-10-07-01-01", "02-26-10-07-00-01",
				"02-26-10-08-00-01", "02-26-10-02-00-01", "02-26-10-06-00-01", HOST};
		for (String mac : macs) {
			TestRelay.device(sim(mac, "00-00")).start();
		}
		// the power distributer lists the host's heat thermostat with its flag
		TestRelay.device(sim(HOST, "00-01"));
		TestRelay.device(sim(HOST, "00-03"));
		// answered with an empty MAC matches every pending key, so it holds only when no request
		// at all is pending.
		settle(() -> DeviceManager.getDevice(HOST, "00-03").getStatus() == DeviceStatus.CONNECTTED && answered(""));

		String[][] kinds = {{macs[0], "00-00"}, {macs[1], "00-00"}, {macs[2], "00-00"}, {macs[3], "00-00"},
				{macs[4], "00-00"}, {macs[5], "00-00"}, {macs[6], "00-00"}, {HOST, "00-03"}};
		for (String[] kind : kinds) {
			DeviceData.Device d = sim(kind[0], kind[1]);
			String read = d.data01;
			// The failure callback does nothing, so the wait ends only once a send succeeds.
			boolean[] done = {false};
			DeviceManager.getDevice(kind[0], kind[1]).commit(new DataSendDelegate() {
				@Override
				public void notifyTcpPacketSendSucceed(Object dataField) {
					done[0] = true;
				}

				@Override
				public void notifyTcpPacketFailed(DeviceStatus status) {
				}
			});
			waitFor(() -> done[0]);
			// the AirKing adds room temperature, state, alarm and Wi-Fi strength after its 24 bytes
			assertEquals(kind[0], read, d.data01.substring(0, read.length()));
			// Eight hex digits are four bytes, the AirKing's four extra values; every other kind
			// keeps its length.
			assertEquals(kind[0], macs[2].equals(kind[0]) ? read.length() + 8 : read.length(), d.data01.length());
		}
	}
}
