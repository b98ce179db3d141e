// Stand-in for the vendor's TCP relay server and the devices behind it (see the class comment).
package stubs.relay;

import com.weltenia.api.config.Constants.Ack;
import com.weltenia.api.config.Constants.Command;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.VerifyTools;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import stubs.data.DeviceData;

/**
 * Stands in for the vendor's TCP relay server (the app's tcp.server.example:2026) and the devices
 * behind it. Frames as DataPacketFactory builds and TcpResponseHandler parses them: 2-byte length,
 * 4-byte token, CRC16 of the plain body, then the body (type, 6-byte MAC, 6-byte MAC, index,
 * cmdtype, cmd, ack, flag, data), XOR-encrypted by VerifyTools. It answers init, register,
 * re-token and heartbeat itself; transmit frames (0x04) go to the simulated devices, which answer
 * connect, read/write of data 01/02, slave list 07 and delete. A write keeps the written bytes,
 * except that an FF byte keeps the device's own byte (FF is the app's "no value"; not so for a
 * power distributer).
 */
public class Relay implements Closeable {

	/** The relay's own MAC, sent as the server MAC of every reply. */
	public static final String MAC = "02AB20260001";

	private final int port;
	private ServerSocket server;
	private final List<Link> links = new CopyOnWriteArrayList<>();
	private final Map<String, DeviceData.Device> devices = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Integer> received = new ConcurrentHashMap<>();
	private final Map<String, Integer> feedbacks = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private volatile boolean deleteFails;
	private final Set<String> offline = ConcurrentHashMap.newKeySet();
	/** Told (MAC, slave id, undashed) of each slave the relay deleted; the cloud of the same backend drops it. */
	public volatile BiConsumer<String, String> onDelete;

	private static class Link {
		Socket socket;
		String token = "00000000";
		String appMac = "000000000000";
	}

	public Relay(int port) {
		this.port = port;
	}

	/** Listens on 127.0.0.1 with the devices of stubs/devices.txt. */
	public Relay start() throws IOException {
		for (DeviceData.Device d : DeviceData.load()) {
			addDevice(d);
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Link link = new Link();
					link.socket = server.accept();
					links.add(link);
					Thread t = new Thread(() -> serve(link), "relay-link");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "relay-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	@Override
	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		dropLinks();
	}

	// ---- test hooks ----

	public void addDevice(DeviceData.Device d) {
		devices.put(key(d.mac, d.slaveId), d);
	}

	/** The simulated device (its data01/data02 are what the device holds now), or null. */
	public DeviceData.Device device(String mac, String slaveId) {
		return devices.get(key(mac, slaveId));
	}

	/** The device reports new data 01 to every app link (ack 255); false when no app is linked. */
	public synchronized boolean push(String mac, String slaveId, String data01) {
		DeviceData.Device d = device(mac, slaveId);
		d.data01 = data01;
		String rest = clean(mac) + "00" + "02" + hex(Command.CmdDataRW.getCmd()) + "FF00" + clean(slaveId) + "01" + data01;
		boolean sent = false;
		for (Link link : links) {
			sent |= send(link, Command.CmdForward.getCmd(), 0, "02" + link.appMac + rest);
		}
		return sent;
	}

	/** How many times the app acknowledged pushed data of this device. */
	public int feedbacks(String mac, String slaveId) {
		return feedbacks.getOrDefault(key(mac, slaveId), 0);
	}

	/** How many frames with this (outer) command the relay received. */
	public int received(int cmd) {
		return received.getOrDefault(cmd, 0);
	}

	/** Forgets every token issued, so the next frame carrying one is answered "token invalid". */
	public void expireTokens() {
		tokens.clear();
	}

	/** Makes delete requests fail (ack 64). */
	public void setDeleteFails(boolean fails) {
		deleteFails = fails;
	}

	/** Makes reads and writes of this device answer "device offline" (ack 5). */
	public void setOffline(String mac, String slaveId, boolean isOffline) {
		if (isOffline) {
			offline.add(key(mac, slaveId));
		} else {
			offline.remove(key(mac, slaveId));
		}
	}

	/** Closes every app link, as a relay going away does. */
	public void dropLinks() {
		for (Link link : links) {
			try {
				link.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		links.clear();
	}

	// ---- frames ----

	private void serve(Link link) {
		try {
			DataInputStream in = new DataInputStream(link.socket.getInputStream());
			while (true) {
				int len = in.readUnsignedShort();
				byte[] frame = new byte[len];
				frame[0] = (byte) (len >> 8);
				frame[1] = (byte) len;
				in.readFully(frame, 2, len - 2);
				handle(link, HexHelper.bytesToHexString(frame));
			}
		} catch (IOException | RuntimeException e) {
			links.remove(link);
		}
	}

	private void handle(Link link, String frame) {
		String token = frame.substring(4, 12);
		byte[] plain = HexHelper.hexStringToBytes(frame.substring(16));
		// XOR: encrypting again with the same key decrypts.
		plain = token.equals("00000000") ? VerifyTools.specificEncrypt(plain) : VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(token), plain);
		if (!HexHelper.bytesToHexString(CRCTools.CRC16(plain)).equals(frame.substring(12, 16))) {
			System.err.println("relay: bad CRC, dropped " + frame);
			return;
		}
		String body = HexHelper.bytesToHexString(plain);
		link.appMac = body.substring(14, 26);
		int cmd = dec(body.substring(30, 32));
		String data = body.substring(36);
		received.merge(cmd, 1, Integer::sum);
		if (cmd == Command.CmdInit.getCmd() || cmd == Command.CmdReToken.getCmd()) {
			String newToken;
			do {
				newToken = String.format("%08X", random.nextInt());
			} while (newToken.equals("00000000"));
			tokens.add(newToken);
			link.token = newToken;
			send(link, cmd, 0, "");
		} else if (!tokens.contains(token)) {
			send(link, cmd, Ack.AckTokenInvalid.getAck(), "");
		} else if (cmd == Command.CmdReg.getCmd() || cmd == Command.CmdBeat.getCmd()) {
			send(link, cmd, 0, data);
		} else if (cmd == Command.CmdForward.getCmd()) {
			String reply = answer(data);
			if (reply == null) {
				send(link, cmd, Ack.AckOffline.getAck(), data);
			} else {
				send(link, cmd, 0, reply);
			}
		}
	}

	/** A device's answer (the inner frame) to an inner request, or null when its MAC is unknown. */
	private synchronized String answer(String inner) {
		String mac = inner.substring(2, 14);
		String appMac = inner.substring(14, 26);
		String index = inner.substring(26, 28);
		int cmd = dec(inner.substring(30, 32));
		boolean write = inner.substring(34, 36).equals("01");
		String data = inner.substring(36);
		boolean known = false;
		for (DeviceData.Device d : devices.values()) {
			known |= clean(d.mac).equals(mac);
		}
		if (!known) {
			return null;
		}
		int ack = 0;
		String reply = "";
		if (cmd == Command.CmdConnect.getCmd()) {
			DeviceData.Device d = device(mac, "0000");
			if (d == null || !(clean(d.prdtype) + clean(d.validateCode)).equalsIgnoreCase(data)) {
				ack = Ack.AckValideFail.getAck();
			}
		} else if (cmd == Command.CmdDelete.getCmd()) {
			reply = data;
			if (deleteFails || devices.remove(key(mac, data)) == null) {
				ack = 64;
			} else if (onDelete != null) {
				onDelete.accept(mac, data);
			}
		} else if (cmd == Command.CmdDataRW.getCmd()) {
			String slave = data.substring(0, 4);
			String sub = data.substring(4, 6);
			DeviceData.Device d = device(mac, slave);
			if (d == null) {
				ack = Ack.AckNoDevice.getAck();
			} else if (offline.contains(key(mac, slave))) {
				ack = Ack.AckOffline.getAck();
				reply = slave + sub;
			} else if (sub.equals("07")) {
				StringBuilder list = new StringBuilder();
				int count = 0;
				for (DeviceData.Device s : devices.values()) {
					if (clean(s.mac).equals(mac) && !clean(s.slaveId).equals("0000")) {
						list.append(clean(s.slaveId)).append(clean(s.prdtype)).append(clean(s.validateCode)).append("0000");
						count++;
					}
				}
				reply = slave + sub + hex(count) + list;
			} else {
				if (write && index.equals("02")) {
					feedbacks.merge(key(mac, slave), 1, Integer::sum);
				} else if (write && sub.equals("01")) {
					// a power distributer's FF is a value (allocation off, thermostat not allowed)
					d.data01 = clean(d.prdtype).equals("00000003") ? data.substring(6) : merge(d.data01, data.substring(6));
				} else if (write && sub.equals("02")) {
					d.data02 = merge(d.data02, data.substring(6));
				}
				reply = slave + sub + (sub.equals("01") ? d.data01 : sub.equals("02") ? d.data02 : "");
			}
		} else {
			ack = Ack.AckRejected.getAck();
		}
		return "02" + appMac + mac + index + "02" + hex(cmd) + hex(ack) + "00" + reply;
	}

	private static String merge(String held, String written) {
		StringBuilder sb = new StringBuilder(written);
		for (int i = 0; i + 2 <= Math.min(held.length(), written.length()); i += 2) {
			if (written.startsWith("FF", i)) {
				sb.replace(i, i + 2, held.substring(i, i + 2));
			}
		}
		return sb.toString();
	}

	private boolean send(Link link, int cmd, int ack, String data) {
		String frame = frame(link.token, link.appMac, cmd, ack, data);
		try {
			OutputStream out = link.socket.getOutputStream();
			synchronized (link) {
				out.write(HexHelper.hexStringToBytes(frame));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** One relay-to-app frame (hex): cmdtype 02, the app's MAC, the relay's MAC, body encrypted with the token. */
	public static String frame(String token, String appMac, int cmd, int ack, String data) {
		String body = "02" + appMac + MAC + "00" + "02" + hex(cmd) + hex(ack) + "00" + data;
		byte[] plain = HexHelper.hexStringToBytes(body);
		int len = 8 + plain.length;
		return String.format("%04X", len) + token + HexHelper.bytesToHexString(CRCTools.CRC16(plain))
				+ HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(token), plain));
	}

	private static String key(String mac, String slaveId) {
		return clean(mac) + clean(slaveId);
	}

	private static String clean(String s) {
		return s.replace("-", "").toUpperCase();
	}

	private static String hex(int b) {
		return String.format("%02X", b);
	}

	private static int dec(String hex) {
		return Integer.parseInt(hex, 16);
	}
}
