// Stand-in for a new device's Wi-Fi module while the app adds it (UDP on 127.0.0.1; see the class comment).
package stubs.device;

import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.VerifyTools;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubs.data.DeviceData;

/**
 * Stands in for a new device's Wi-Fi module while the app adds it (UDP on 127.0.0.1 only). AP mode:
 * the account packet on port 44444 ("2026APCG", phone MAC, 01, SSID and password lengths, SSID,
 * password) is kept and answered with "2026APOK", the device MAC and the phone MAC. One-key mode: the
 * probe on port 10000 is answered with a 0x24-byte frame (length, the probe's token, CRC16 of the
 * plain body, body XOR-encrypted by that token): type 02, phone MAC, device MAC, index, cmdtype 02,
 * cmd 33, ack, flag, then product type and validate code. Both answers go to the sender's port 50505.
 */
public class DeviceAp implements Closeable {

	public static final int AP_PORT = 44444, ONEKEY_PORT = 10000, APP_PORT = 50505;

	private final DeviceData.Device device;
	private final DatagramSocket ap, oneKey;
	/** The Wi-Fi account the app sent in AP mode (null until then). */
	public volatile String ssid, password;

	/** The device of stubs/devices.txt with this (dashed) MAC, listening at once. */
	public DeviceAp(String mac) throws IOException {
		DeviceData.Device found = null;
		for (DeviceData.Device d : DeviceData.load()) {
			if (d.mac.equalsIgnoreCase(mac) && d.slaveId.equals("00-00")) {
				found = d;
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("not in " + DeviceData.FILE + ": " + mac);
		}
		device = found;
		InetAddress lo = InetAddress.getLoopbackAddress();
		ap = new DatagramSocket(new InetSocketAddress(lo, AP_PORT));
		oneKey = new DatagramSocket(new InetSocketAddress(lo, ONEKEY_PORT));
		listen(ap);
		listen(oneKey);
	}

	private void listen(DatagramSocket socket) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					String answer = answer(socket == ap, HexHelper.bytesToHexString(p.getData(), p.getLength()));
					if (answer != null) {
						byte[] out = HexHelper.hexStringToBytes(answer);
						socket.send(new DatagramPacket(out, out.length, new InetSocketAddress(p.getAddress(), APP_PORT)));
					}
				} catch (Exception e) {
					if (!socket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "device-ap-" + socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private String answer(boolean apPort, String hex) {
		String mac = device.mac.replace("-", "");
		if (apPort && hex.startsWith(ascii("2026APCG"))) {
			String phone = hex.substring(16, 28);
			int ls = Integer.parseInt(hex.substring(30, 32), 16), lp = Integer.parseInt(hex.substring(32, 34), 16);
			ssid = text(hex.substring(34, 34 + 2 * ls));
			password = text(hex.substring(34 + 2 * ls, 34 + 2 * ls + 2 * lp));
			return ascii("2026APOK") + mac + phone;
		}
		if (!apPort && hex.length() >= 16) {
			byte[] token = HexHelper.hexStringToBytes(hex.substring(4, 12));
			String probe = HexHelper.bytesToHexString(VerifyTools.tokensDecrypt(token, HexHelper.hexStringToBytes(hex.substring(16))));
			String phone = probe.length() >= 26 ? probe.substring(14, 26) : "000000000000";
			byte[] body = HexHelper.hexStringToBytes("02" + phone + mac + "0002330000" + device.prdtype + device.validateCode);
			return String.format("%04X", body.length + 8) + hex.substring(4, 12)
					+ HexHelper.bytesToHexString(CRCTools.CRC16(body)) + HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(token, body));
		}
		return null;
	}

	private static String ascii(String s) {
		return HexHelper.bytesToHexString(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static String text(String hex) {
		return new String(HexHelper.hexStringToBytes(hex), StandardCharsets.UTF_8);
	}

	@Override
	public void close() {
		ap.close();
		oneKey.close();
	}
}
