// Host runner: starts the stand-ins (cloud API, relay) on loopback, once per Robolectric sandbox.
package stubs;

import java.io.Closeable;
import java.io.IOException;

import stubs.cloud.CloudServer;
import stubs.relay.Relay;

/**
 * Brings up the stand-ins on 127.0.0.1, once per Robolectric sandbox (one per test JVM here): the
 * cloud API on port 80 and the relay on port 2026 (the app reaches them as api.app-vendor.example
 * and tcp.server.example via stubs/hosts). A stand-in left by another sandbox of the same JVM is
 * closed first. The two stand for one backend: a slave that the relay deleted leaves its owner's
 * cloud list.
 */
public final class StandIns {

	private static CloudServer cloud;
	private static Relay relay;

	public static synchronized CloudServer cloud() throws IOException {
		if (cloud == null) {
			close("stubs.cloud");
			cloud = new CloudServer(80);
			cloud.start();
			System.getProperties().put("stubs.cloud", (Closeable) cloud::stop);
		}
		return cloud;
	}

	public static synchronized Relay relay() throws IOException {
		if (relay == null) {
			close("stubs.relay");
			relay = new Relay(2026).start();
			relay.onDelete = (mac, slaveId) -> {
				if (cloud != null) {
					cloud.removeDevice(mac, slaveId);
				}
			};
			System.getProperties().put("stubs.relay", relay);
		}
		return relay;
	}

	private static void close(String key) throws IOException {
		Object other = System.getProperties().get(key);
		if (other instanceof Closeable) {
			((Closeable) other).close();
		}
	}
}
