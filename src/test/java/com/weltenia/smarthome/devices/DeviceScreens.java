/*
 * Helpers shared by the device tests. start loads every simulated device from the data file into
 * the relay, signs the demo user in and waits for the devices to settle. main keeps the signed-in
 * screen. open, listed and listOf find a device in its lists by identity with DeviceManager's
 * object, so they need start first. holds, answered, at and with read and edit data 01 as a hex
 * string, two characters per byte.
 */
package com.weltenia.smarthome.devices;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.TestRelay;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.Screens;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.data.DeviceData;

/** Test helper: the demo user's main screen, a device's screen opened from its list, the dial. */
final class DeviceScreens {

	/**
	 * Set by login. listOf reads it, so opening a device before login throws a
	 * NullPointerException.
	 */
	static SlideMenuActivity main;

	/** The stand-ins up, the simulated devices as in the data file, the demo user signed in. */
	static SlideMenuActivity start() throws IOException {
		standIns();
		return login();
	}

	/** The stand-ins up, the simulated devices as in the data file. */
	static void standIns() throws IOException {
		Screens.standIns();
		for (DeviceData.Device d : DeviceData.load()) {
			TestRelay.relay().addDevice(d);
		}
	}

	/** Signs in as the demo user and waits until every device of the main screen has read its data. */
	static SlideMenuActivity login() {
		main = Screens.login(SlideMenuActivity.class);
		// Settles once the device list is filled and no packet waits in PacketManager's cache.
		settle(() -> !DeviceManager.getAllSmartDevices().isEmpty() && PacketManager.getAllCachedPacket().isEmpty());
		return main;
	}

	/** Waits until the condition has held for a while (a device reads data 01, then asks for data 02). */
	static void settle(BooleanSupplier idle) {
		int[] quiet = {0};
		// quiet counts the polls in a row on which idle held and drops to 0 whenever it fails. The
		// wait ends after six such polls in a row.
		Screens.waitFor(() -> (quiet[0] = idle.getAsBoolean() ? quiet[0] + 1 : 0) > 5);
	}

	/** Taps the device in the main list, starts the screen it asks for and lets it settle. */
	static <T extends Activity> T open(String mac, String slave, Class<T> screen) {
		int[] at = new int[1];
		ListView list = listOf(mac, slave, at);
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		T opened = Screens.next(screen);
		// Returns only when no request to this MAC is pending.
		Screens.waitFor(() -> answered(mac));
		return opened;
	}

	/** The name the main list shows for the device. */
	static String listed(String mac, String slave) {
		int[] at = new int[1];
		ListView list = listOf(mac, slave, at);
		return ((TextView) list.getAdapter().getView(at[0], null, list).findViewById(R.id.device_name)).getText().toString();
	}

	private static ListView listOf(String mac, String slave, int[] position) {
		SmartDevice device = DeviceManager.getDevice(mac, slave);
		ViewGroup lists = main.findViewById(R.id.device_container);
		for (int l = 0; l < lists.getChildCount(); l++) {
			ListView list = ((DeviceListView) lists.getChildAt(l)).getListView();
			// position is the caller's out-parameter. The loop leaves it at the row whose item is
			// the very object the manager returned.
			for (position[0] = 0; position[0] < list.getAdapter().getCount(); position[0]++) {
				if (list.getAdapter().getItem(position[0]) == device) {
					return list;
				}
			}
		}
		throw new AssertionError("not in the main list: " + mac + " " + slave);
	}

	static DeviceEntity entity(String mac, String slave) {
		return DeviceManager.getDevice(mac, slave).getDeviceEntity();
	}

	/** The simulated device. */
	static DeviceData.Device sim(String mac, String slave) throws IOException {
		return TestRelay.relay().device(mac, slave);
	}

	/** Waits until the simulated device holds these bytes of data 01 (index, hex, ...) and the app has its answer. */
	static void holds(DeviceData.Device d, Object... bytes) {
		// d.data01 is reread on each poll, so the wait sees the relay's updates. The arguments
		// must alternate an Integer index and a two-character hex String, or the cast throws.
		Screens.waitFor(() -> {
			for (int i = 0; i < bytes.length; i += 2) {
				if (!at(d.data01, (Integer) bytes[i]).equals(bytes[i + 1])) {
					return false;
				}
			}
			return answered(d.mac);
		});
	}

	/** No request to the device waits for its answer (the app keeps one request per device and kind). */
	static boolean answered(String mac) {
		for (String key : PacketManager.getAllCachedPacket().keySet()) {
			// Cache keys begin with the MAC without dashes, and an empty MAC matches every key.
			if (key.startsWith(mac.replace("-", ""))) {
				return false;
			}
		}
		return true;
	}

	/** Byte b (hex) of the data. */
	static String at(String data, int b) {
		// Byte b is characters 2b and 2b+1: at("0A0B0C", 1) is "0B". A b past the end throws.
		return data.substring(2 * b, 2 * b + 2);
	}

	/** The data with byte b replaced. */
	static String with(String data, int b, String hex) {
		// The hex replaces exactly one byte: with("0A0B0C", 1, "FF") is "0AFF0C". A hex of other
		// than two characters changes the data's length.
		return data.substring(0, 2 * b) + hex + data.substring(2 * b + 2);
	}

	/** Picks the item on the wheel of the dialog on screen and confirms it. */
	static void pick(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.main_wv)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every row whose text matches is clicked. If none matches, OK still confirms the
			// wheel's current item.
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(item)) {
				rows.getChildAt(i).performClick();
			}
		}
		dialog.findViewById(R.id.ok).performClick();
	}

	/** Puts a finger on the dial at the angle (0 left, 90 top, 180 right), holds it there and lets go. */
	static void turnDial(ThermalControlView dial, double angle) {
		Bitmap bg = BitmapFactory.decodeResource(dial.getResources(), R.drawable.round_main_bg_red);
		dial.draw(new Canvas(Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888)));
		// The point lies a quarter of the background's width from the centre. At 0 degrees cos is
		// 1 and x lies left of the screen's middle; at 90 degrees sin is 1 and y lies above the
		// background's middle. The integer divisions round each term down before the cosine or
		// sine scales it.
		float x = (float) (dial.getResources().getDisplayMetrics().widthPixels / 2 - bg.getWidth() / 4 * Math.cos(Math.toRadians(angle)));
		float y = (float) (bg.getHeight() / 2 - bg.getWidth() / 4 * Math.sin(Math.toRadians(angle)));
		touch(dial, MotionEvent.ACTION_DOWN, x, y);
		// Eighty moves on the same point hold the finger there before it lifts.
		for (int i = 0; i < 80; i++) {
			touch(dial, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(dial, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(ThermalControlView dial, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		dial.dispatchTouchEvent(e);
		e.recycle();
	}
}
