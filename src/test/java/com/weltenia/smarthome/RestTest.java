package com.weltenia.smarthome;

import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Rest under the app against the cloud stand-in: an HTTP error. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

	/**
	 * Volatile because the callback may run on a thread other than the test's. It stays null until
	 * some callback has run, and JUnit's fresh instance per test starts it at null again.
	 */
	private volatile String answer;

	private final Callback callback = new Callback() {
		public void onSuccess(JSONObject data, int state, String msg) {
			answer = "ok " + state + " " + msg;
		}

		public void onFailure(JSONObject data, int state, String msg) {
			answer = "fail " + state + " " + msg;
		}

		public void onError() {
			answer = "error";
		}
	};

	@Before
	public void setUp() throws Exception {
		Screens.standIns();
	}

	@Test
	public void unknownPathIsError() {
		new Rest("no/such/path").get(callback);
		Screens.waitFor(() -> answer != null);
		assertEquals("error", answer);
	}
}
