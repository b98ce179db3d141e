/*
 * Shared helpers for the SDK tests. ready brings SdkApplication to READY against the relay and
 * starts ConnectService through Robolectric at most once per sandbox. device and copy register
 * simulated devices with the app and with the relay. waitFor polls a condition while running the
 * main looper. State lives in static fields and in the relay, so all tests in a sandbox share one
 * session and one relay.
 */
package com.weltenia.api;

import android.app.Application;
import android.content.Intent;

import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.service.ConnectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.data.DeviceData;
import stubs.relay.Relay;

import static org.junit.Assert.fail;

/**
 * Test helper: the relay stand-in on 127.0.0.1:2026 (once per Robolectric sandbox) and the app's
 * SDK session brought to READY through the real ConnectService.
 */
public final class TestRelay {

	/**
	 * Static, so the service is built only once per sandbox even though every test calls ready.
	 */
	private static boolean serviceStarted;

	public static Relay relay() throws IOException {
		return StandIns.relay();
	}

	/** Waits for READY; starts the session and the ConnectService it asked for if nobody did yet. */
	public static SdkApplication ready() throws IOException {
		// Called for its side effect of making sure the relay runs before the app connects.
		relay();
		dropRepeatedInit();
		Application app = RuntimeEnvironment.getApplication();
		SdkApplication sdk = SdkApplication.getInstance(app);
		if (sdk.getAppStatus() != SdkApplication.AppStatus.READY) {
			// An already live session is reused; only a session that is not READY is started.
			sdk.initSmartApp();
		}
		// Uses the Intent the SDK passed when it asked for the service, if any; otherwise a plain
		// Intent for ConnectService.
		Intent asked = Shadows.shadowOf(app).getNextStartedService();
		// Skipped when this sandbox already started the service or when the channel is already up.
		if (!serviceStarted && !ConnectService.tcpChannelIsReady) {
			serviceStarted = true;
			Robolectric.buildService(ConnectService.class, asked != null ? asked : new Intent(app, ConnectService.class))
					.create().startCommand(0, 1);
		}
		waitFor(() -> sdk.getAppStatus() == SdkApplication.AppStatus.READY);
		return sdk;
	}

	/**
	 * A later test's new app queues init again on the live session, with its token (a real process
	 * inits once); the relay drops that frame and 30 s on the session turns FAIL.
	 */
	private static void dropRepeatedInit() {
		if (SdkApplication.getInstance() != null && SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY) {
			// The init packet is cached under its command number alone, written as text, so
			// removing that key drops the queued init.
			PacketManager.getAllCachedPacket().remove("" + Constants.Command.CmdInit.getCmd());
		}
	}

	/** A SmartDevice for a simulated device, registered under its undashed MAC + slave id. */
	public static SmartDevice device(DeviceData.Device d) {
		// The factory picks the class by prdtype, so the object matches the kind of device.
		SmartDevice device = SmartDeviceFactory.getSmartDeviceInstance(d.prdtype, RuntimeEnvironment.getApplication());
		device.setDeviceEntity(d.prdtype, d.mac, d.validateCode, d.slaveId);
		// For example, MAC 02-26-10-00-00-01 with slave 00-00 gives the key 0226100000010000.
		DeviceManager.putBaseDevice((d.mac + d.slaveId).replace("-", ""), device);
		return device;
	}

	/** A copy of a device of the file under another MAC / slave id, added to the relay. */
	public static DeviceData.Device copy(String mac, String slave, String newMac, String newSlave) throws IOException {
		// The source device must exist in the relay's data; the copy takes its prdtype, validate
		// code, data and name.
		DeviceData.Device from = relay().device(mac, slave);
		DeviceData.Device d = new DeviceData.Device();
		d.mac = newMac;
		d.slaveId = newSlave;
		d.prdtype = from.prdtype;
		d.validateCode = from.validateCode;
		d.data01 = from.data01;
		d.data02 = from.data02;
		d.name = from.name;
		// Added to the relay so that it answers for the new MAC and slave id.
		relay().addDevice(d);
		return d;
	}

	/** Polls (running the main looper) until the condition holds, at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, so a condition that never holds ends in an assertion
		// failure after about 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs main-thread tasks posted so far, where the SDK delivers results; the short
			// sleep gives the network threads time to work.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
