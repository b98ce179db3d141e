/*
 * Launches the app from its launcher activity against a freshly reset cloud and checks where it
 * goes. With no stored credentials it shows the login screen while the page URLs are fetched from
 * the cloud. With the stored demo credentials it goes straight to the main screen, signed in. With
 * a stored wrong password it goes back to login.
 */
package com.weltenia.smarthome;

import android.content.Intent;

import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;

import static org.junit.Assert.assertEquals;

/** The app's start, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Screens.standIns();
	}

	private void launch() {
		Screens.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		// Runs the main-looper work due in the next two seconds of simulated time, so tasks the
		// launcher posts with a delay run before next looks for the started activity.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void withoutStoredUserShowsLoginAndFetchesUrls() {
		launch();
		Screens.next(LoginActivity.class);
		Screens.waitFor(() -> GlobalApplication.URL_HELP.startsWith("http://" + CloudServer.HOST));
		assertEquals("http://" + CloudServer.HOST + "/pages/about.html", GlobalApplication.URL_ABOUT);
	}

	@Test
	public void storedUserSignsInAutomatically() {
		GlobalApplication.PREF_MANAGER.putString("username", Screens.DEMO_USER);
		GlobalApplication.PREF_MANAGER.putString("password", Screens.DEMO_PWD);
		launch();
		Screens.next(SlideMenuActivity.class);
		assertEquals(Screens.DEMO_USER, GlobalApplication.getInstance().getLoginUser().getUsername());
	}

	@Test
	public void storedUserWithOldPasswordGoesToLogin() {
		GlobalApplication.PREF_MANAGER.putString("username", Screens.DEMO_USER);
		GlobalApplication.PREF_MANAGER.putString("password", "changed elsewhere");
		launch();
		Screens.next(LoginActivity.class);
	}
}
