package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/** Rest: envelope state 1 / other state / I/O or bad JSON, and the wire format, against a server on api.app-vendor.example:80. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestTest {
	private static HttpServer server;
	private static volatile String query, body;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/v1/t/", ex -> {
			String p = ex.getRequestURI().getPath();
			query = ex.getRequestURI().getRawQuery();
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			for (int b; (b = is.read()) >= 0; ) in.write(b);
			body = in.toString("UTF-8");
			String out = p.endsWith("ok") ? "{\"state\":1,\"msg\":\"fine\",\"data\":{}}"
					: p.endsWith("no") ? "{\"state\":3,\"msg\":\"refused\"}" : "<html>";
			byte[] bytes = out.getBytes("UTF-8");
			ex.sendResponseHeaders(p.endsWith("500") ? 500 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private String call(String path, String method, Object extra) throws Exception {
		Field f = GlobalApplication.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		if (f.get(null) == null) f.set(null, new GlobalApplication());
		final String[] got = new String[1];
		Callback cb = new Callback() {
			public void onSuccess(JSONObject d, int s, String m) { got[0] = "ok " + s + " " + m; }
			public void onFailure(JSONObject d, int s, String m) { got[0] = "fail " + s + " " + m; }
			public void onError() { got[0] = "error"; }
		};
		Rest rest = new Rest("t/" + path);
		rest.addParam("a", "x");
		rest.addParam("arr", extra);
		if (method.equals("get")) rest.get(cb);
		else if (method.equals("post")) rest.post(cb);
		else rest.postFile(cb);
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got[0];
	}

	@Test
	public void stateOneIsSuccessWithParamsInQuery() throws Exception {
		assertEquals("ok 1 fine", call("ok", "get", new JSONArray().put(3)));
		assertEquals("a=x&arr=%5B3%5D", query);
	}

	@Test
	public void otherStateIsFailureWithFormBody() throws Exception {
		assertEquals("fail 3 refused", call("no", "post", new JSONArray().put(3)));
		assertEquals("a=x&arr=%5B3%5D", body);
	}

	@Test
	public void badJsonAndHttpErrorAreErrors() throws Exception {
		assertEquals("error", call("bad", "get", "1"));
		assertEquals("error", call("500", "post", "1"));
	}

	@Test
	public void postFileSendsMultipart() throws Exception {
		File img = File.createTempFile("pic", ".jpg");
		FileOutputStream out = new FileOutputStream(img);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		assertEquals("ok 1 fine", call("ok", "file", img));
		assertTrue(body.contains("name=\"a\"") && body.contains("filename=\"" + img.getName() + "\""));
		assertTrue(body.contains("Content-Type: image/jpeg") && body.contains("JPEGDATA"));
	}
}
