package com.weltenia.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.weltenia.api.TestRelay;
import com.weltenia.api.util.AddDeviceUtil;
import com.weltenia.smarthome.youshang.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.cloud.CloudServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app driven screen by screen, as its users drive it, against the stand-ins. */
public final class Screens {

	public static final String DEMO_USER = "13800000000";
	public static final String DEMO_PWD = "123456";

	/** Stand-ins up with fresh cloud data and the demo account; the SDK session READY; add-device packets to loopback. */
	public static CloudServer standIns() throws IOException {
		CloudServer cloud = StandIns.cloud();
		cloud.reset();
		cloud.addUser(DEMO_USER, DEMO_PWD);
		TestRelay.ready();
		AddDeviceUtil.BROADCAST_ADDRESS = "127.0.0.1";
		return cloud;
	}

	/** Starts an activity for this intent, as the system would. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Asserts that the manifest declares the activity, then runs it through create, start and
		// resume with the given intent.
		Intent declared = new Intent(RuntimeEnvironment.getApplication(), cls);
		assertNotNull("not in the manifest: " + cls.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(declared, 0));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity the app asked for last (waiting for the ask). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		final Intent[] asked = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out once. The one-element array lets the lambda store it for the lines below.
		waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// If a different activity was started, the test fails with that activity's class name.
		if (!expected.getName().equals(asked[0].getComponent().getClassName())) {
			throw new AssertionError("started " + asked[0].getComponent().getClassName());
		}
		return open(expected, asked[0]);
	}

	/** Signs in as the demo user on the login screen; returns the main screen. */
	public static <T extends Activity> T login(Class<T> main) {
		Activity login = open(com.weltenia.smarthome.activity.LoginActivity.class, new Intent());
		type(login, R.id.username, DEMO_USER);
		type(login, R.id.password, DEMO_PWD);
		click(login, R.id.login);
		return next(main);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Every wait in the tests goes through TestRelay.waitFor.
	 */
	public static void waitFor(BooleanSupplier condition) {
		TestRelay.waitFor(condition);
	}
}
