/*
 * Tests the SDK session that SdkApplication and ConnectService keep with the relay. They cover the
 * start-up exchange, heartbeats, fetching a new token after the old one expires, and recovery
 * after the relay drops the link. Each test starts from TestRelay.ready and notes how many frames
 * of one command the relay has received so far. It then acts and waits for that count or the app
 * status to change.
 */
package com.weltenia.api;

import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.config.Constants.Command;
import com.weltenia.api.service.ConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.relay.Relay;

import static com.weltenia.api.TestRelay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SDK session with the relay through ConnectService. */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {

	@Test
	public void initRegisterReadyAndHeartbeat() throws Exception {
		SdkApplication sdk = TestRelay.ready();
		Relay relay = TestRelay.relay();
		// Reaching READY needs the relay to have received at least one init frame and one register
		// frame.
		assertTrue(relay.received(Command.CmdInit.getCmd()) > 0);
		assertTrue(relay.received(Command.CmdReg.getCmd()) > 0);
		// The app learns the relay's MAC during start-up and keeps it in Config.SERVER_MAC.
		assertEquals(Relay.MAC, Config.SERVER_MAC);

		// 30 s without a beat: ConnectService beats on its own.
		int beats = relay.received(Command.CmdBeat.getCmd());
		// Zero makes the last beat look long past, so ConnectService's check sends a beat without
		// waiting.
		sdk.mLastBeatTime = 0;
		waitFor(() -> relay.received(Command.CmdBeat.getCmd()) > beats);
		// Sending the beat also refreshes mLastBeatTime, so it lies within the last 10 s.
		assertTrue(System.currentTimeMillis() - sdk.mLastBeatTime < 10000);
	}

	@Test
	public void invalidTokenIsFetchedAgain() throws Exception {
		SdkApplication sdk = TestRelay.ready();
		Relay relay = TestRelay.relay();
		String old = Constants.APP_TOKEN;
		int retokens = relay.received(Command.CmdReToken.getCmd());
		// After this the relay treats the current tokens as invalid, and the heartbeat makes the
		// app run into that.
		relay.expireTokens();
		sdk.heartBeat();
		// Waits until the app has asked for a token again and holds a different one, then until
		// the session is READY again.
		waitFor(() -> relay.received(Command.CmdReToken.getCmd()) > retokens
				&& !Constants.APP_TOKEN.equals(old) && !Constants.APP_TOKEN.equals("00000000"));
		waitFor(() -> sdk.getAppStatus() == SdkApplication.AppStatus.READY);
	}

	@Test
	public void lostLinkGoesBackToStartAndReconnects() throws Exception {
		SdkApplication sdk = TestRelay.ready();
		Relay relay = TestRelay.relay();
		int inits = relay.received(Command.CmdInit.getCmd());
		// No beat is due: the app sees the end of the relay's stream without sending anything.
		sdk.mLastBeatTime = System.currentTimeMillis();
		// Closing the relay's side must send the app back to START on its own.
		relay.dropLinks();
		waitFor(() -> sdk.getAppStatus() == SdkApplication.AppStatus.START);
		// ConnectService reopens the channel 5 s later and starts the session again 5 s after that.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> ConnectService.tcpChannelIsReady);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> sdk.getAppStatus() == SdkApplication.AppStatus.READY);
		// A new init frame shows that the session was started again from the beginning.
		assertTrue(relay.received(Command.CmdInit.getCmd()) > inits);
	}
}
