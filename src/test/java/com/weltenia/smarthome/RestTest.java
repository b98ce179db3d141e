package com.weltenia.smarthome;

import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.cloud.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rest under the app against the cloud stand-in: state 1, another state, an HTTP error, a multipart upload. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

	private CloudServer cloud;
	private volatile String answer;
	private JSONObject raw;

	private final Callback callback = new Callback() {
		public void onSuccess(JSONObject data, int state, String msg) {
			raw = data;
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
		cloud = Screens.standIns();
	}

	private String answer() {
		Screens.waitFor(() -> answer != null);
		return answer;
	}

	@Test
	public void stateOneIsSuccess() throws Exception {
		new Rest("client/list_urls").get(callback);
		assertEquals("ok 1 成功", answer());
		assertEquals("about", raw.getJSONArray("data").getJSONObject(0).getString("name"));
	}

	@Test
	public void otherStateIsFailureWithTheServersMessage() {
		Rest rest = new Rest("user/login");
		rest.addParam("username", Screens.DEMO_USER);
		rest.addParam("password", Md5Util.MD5Encode("wrong"));
		rest.post(callback);
		assertEquals("fail 0 用户名或密码错误", answer());
	}

	@Test
	public void unknownPathIsError() {
		new Rest("no/such/path").get(callback);
		assertEquals("error", answer());
	}

	@Test
	public void postFileUploadsTheBytes() throws Exception {
		byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(bytes);
		}
		Rest rest = new Rest("user/upload");
		rest.addParam("userid", cloud.account(Screens.DEMO_USER).userid);
		rest.addParam("image", image);
		rest.postFile(callback);
		assertEquals("ok 1 成功", answer());
		assertArrayEquals(bytes, cloud.file(raw.getJSONArray("data").getJSONObject(0).getString("url")));
	}
}
