/*
 * Checks rules of the protocol layer: hex and temperature conversions, the layout of an outgoing
 * frame, and how TcpResponseHandler splits several joined frames and resolves cached packets by
 * their acknowledgement code. Reply frames are built with forward and Relay.frame. Outcomes are
 * recorded by Observer instances that write into one shared boolean array. PacketManager's cache
 * is static, so the test removes the entry it leaves behind.
 */
package com.weltenia.api;

import com.weltenia.api.config.Constants;
import com.weltenia.api.config.Constants.Command;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.service.TcpResponseHandler;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.TmpUtils;
import com.weltenia.api.util.VerifyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.relay.Relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the protocol layer: hex, frames, cache keys, acks. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	@Test
	public void hexConversion() {
		// Decimal to hex is zero-padded to whole bytes: 5 gives "05" and 256 gives "0100".
		assertEquals("05", HexHelper.DecConvertHex(5));
		assertEquals("0100", HexHelper.DecConvertHex(256));
		assertEquals("4F24", DataTypeConverter.DecConvertHex(20260));
		assertEquals(20260L, DataTypeConverter.HexConverDec("4F24"));
		assertEquals("0AFF", HexHelper.bytesToHexString(new byte[] {10, -1}));
		// The count argument limits the output to the first byte, so {10, -1} gives "0A" rather
		// than "0AFF".
		assertEquals("0A", DataTypeConverter.bytesToHexString(new byte[] {10, -1}, 1));
		assertArrayEquals(new byte[] {10, -1}, HexHelper.hexStringToBytes("0AFF"));
		assertEquals("54", TmpUtils.tptToData(22));
		assertEquals(21.5f, TmpUtils.DataToTpt("53"), 0);
	}

	@Test
	public void frameHasLengthTokenCrcAndEncryptedBody() {
		// The heartbeat frame is turned into hex, so the positions below count characters, two per
		// byte.
		String frame = HexHelper.bytesToHexString(DataPacketFactory.createDataPacketHeatHeart(RuntimeEnvironment.getApplication()));
		// Characters 0-3 hold the length of the whole frame in bytes.
		assertEquals(frame.length() / 2, HexHelper.HexConverDec(frame.substring(0, 4)));
		// Characters 4-11 are the app token, 12-15 the CRC16, and from 16 onward the body
		// encrypted with that token. Decrypting with the same token must give a body whose CRC
		// matches.
		assertEquals(Constants.APP_TOKEN, frame.substring(4, 12));
		byte[] body = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				HexHelper.hexStringToBytes(frame.substring(16)));
		assertEquals(frame.substring(12, 16), HexHelper.bytesToHexString(CRCTools.CRC16(body)));
		String plain = HexHelper.bytesToHexString(body);
		// In the plain body the command sits at characters 30-31, which is byte 15.
		assertEquals(HexHelper.DecConvertHex(Command.CmdBeat.getCmd()), plain.substring(30, 32));
		assertTrue(plain.endsWith("012C"));
	}

	@Test
	public void joinedFramesAreSplitAndAcksHandled() {
		boolean[] result = new boolean[3];
		Map<String, RetainPacket> store = PacketManager.getAllCachedPacket();
		PacketManager.putTcpPacket("0226AA000002", packet(Command.CmdDelete.getCmd(), "", new Observer(result, 0)));
		PacketManager.putTcpPacket("0226AA000003", packet(Command.CmdDataRW.getCmd(), "01", new Observer(result, 1)));
		PacketManager.putTcpPacket("02-26-AA-00-00-04", packet(Command.CmdDataRW.getCmd(), "02", new Observer(result, 2)));
		// Three replies: a delete with ack 64, a read with ack 0, and a read for MAC ending 04
		// with ack 7.
		String deleteFailed = forward("0226AA000002", Command.CmdDelete.getCmd(), 64, "0009");
		String readDone = forward("0226AA000003", Command.CmdDataRW.getCmd(), 0, "000001" + "AB");
		String otherAck = forward("0226AA000004", Command.CmdDataRW.getCmd(), 7, "000002");
		// The three frames arrive as one string, so the handler has to split them before it can
		// match each one to its cached packet.
		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), deleteFailed + readDone + otherAck);
		// Index 0 turns true only after a failure and index 1 only after a success; index 2 stays
		// false while its packet is unresolved.
		assertTrue(result[0] && result[1] && !result[2]);
		// Ack 64 fails the delete, ack 0 completes the read; another ack leaves the read waiting (keyed by the undashed MAC).
		assertFalse(store.containsKey("0226AA000002" + Command.CmdDelete.getCmd()));
		// The entry was stored with a dashed MAC but is found under the undashed MAC plus command
		// plus second command, the key form putTcpPacket uses.
		assertTrue(store.containsKey("0226AA000004" + Command.CmdDataRW.getCmd() + "02"));
		// The cache is static and would carry this waiting packet into later tests, so it is
		// removed here.
		store.remove("0226AA000004" + Command.CmdDataRW.getCmd() + "02");
	}

	/** A relay frame carrying a device's answer (inner frame with the device MAC at bytes 7-12). */
	private static String forward(String mac, int cmd, int ack, String data) {
		// The inner frame is a 02 byte, six zero bytes, the device MAC at bytes 7-12, then 00, 02,
		// the command, the ack code, 00 and the data, all as hex.
		String inner = "02" + "020000000000" + mac + "00" + "02" + HexHelper.DecConvertHex(cmd) + HexHelper.DecConvertHex(ack) + "00" + data;
		// Wrapped with the app token and the forward command, in the same form as frames that
		// arrive from the relay.
		return Relay.frame(Constants.APP_TOKEN, "020000000000", Command.CmdForward.getCmd(), 0, inner);
	}

	private static RetainPacket packet(int cmd, String secondCmd, DataSendDelegate observer) {
		RetainPacket p = new RetainPacket();
		p.setCmd(cmd);
		p.setSecondCmd(secondCmd);
		// An empty payload is enough, since only the handling of replies is tested.
		p.setHexPacket(new byte[0]);
		p.setPrevSendTime(System.currentTimeMillis());	// not sent by a running ConnectService
		p.setCountSent(1);
		p.setPackObserver(observer);
		return p;
	}

	/** Records a failure at index 0 (the delete) and a success elsewhere. */
	private static class Observer implements DataSendDelegate {
		/**
		 * Shared with the test method; each observer writes only its own index.
		 */
		final boolean[] result;
		final int index;

		Observer(boolean[] result, int index) {
			this.result = result;
			this.index = index;
		}

		@Override
		public void notifyTcpPacketSendSucceed(Object dataField) {
			// A success writes true except at index 0, so a delete that wrongly succeeds leaves
			// false.
			result[index] = index != 0;
		}

		@Override
		public void notifyTcpPacketFailed(DeviceStatus status) {
			// A failure writes true only at index 0, so a failed read shows as false.
			result[index] = index == 0;
		}
	}
}
