// Host runner: the README's start command (the app started by Robolectric against the stand-ins).
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.LauncherActivity;
import com.weltenia.smarthome.Screens;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.youshang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): brings up the stand-ins on loopback with the demo account, lets
 * Robolectric, the app's host here, start the app from its launcher activity, signs in on the login
 * screen and prints each screen it reaches (its title and texts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.standIns();
		print(Screens.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		LoginActivity login = Screens.next(LoginActivity.class);
		print(login);
		Screens.type(login, R.id.username, Screens.DEMO_USER);
		Screens.type(login, R.id.password, Screens.DEMO_PWD);
		Screens.click(login, R.id.login);
		SlideMenuActivity main = Screens.next(SlideMenuActivity.class);
		long end = System.currentTimeMillis() + 10000;
		while (!allConnected() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		print(main);
	}

	private static boolean allConnected() {
		for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
			if (device.getStatus() != AbstractSmartDevice.DeviceStatus.CONNECTTED) {
				return false;
			}
		}
		return !DeviceManager.getAllSmartDevices().isEmpty();
	}

	private static void print(Activity activity) {
		StringBuilder sb = new StringBuilder("\n== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				sb.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
