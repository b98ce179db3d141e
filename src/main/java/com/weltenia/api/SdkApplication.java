/*
 * Runs the app's session with the server. initSmartApp starts ConnectService once and queues an
 * init packet; when that succeeds it queues a register packet, whose success sets the status to
 * READY. Either failure sets FAIL. Every packet is wrapped in a RetainPacket addressed to
 * Config.SERVER_MAC and handed to PacketManager, and results come back through DataSendDelegate
 * callbacks. Each move to READY is broadcast as ACTION_READY. heartBeat stamps its send time, and
 * regetToken moves the session back to READY or to FAIL.
 */
package com.weltenia.api;

import android.content.Context;
import android.content.Intent;

import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.service.ConnectService;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;

/**
 * SDK会话：初始化 => 注册 => READY，心跳与重新获取令牌。数据包都交给 ConnectService 发送。
 */
public class SdkApplication {

	public enum AppStatus {
		START, READY, FAIL
	}

	/** 会话进入 READY 时发出的广播 */
	public static final String ACTION_READY = "sdkapplication.ready";

	/** 设备没有用户注册时，主机连接后向设备读取从机列表 */
	public static boolean SDK_NO_USERS = false;

	/**
	 * Singleton. The first getInstance(Context) call fixes it.
	 */
	private static SdkApplication mInstance;

	/**
	 * Stamped when a heartbeat is queued, not when its reply arrives.
	 */
	public long mLastBeatTime;

	private final Context mContext;
	/**
	 * Volatile because the delegate callbacks that set it and the code that reads it may run on
	 * different threads.
	 */
	private volatile AppStatus mAppStatus = AppStatus.START;
	private boolean mServiceStarted;

	private SdkApplication(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized SdkApplication getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SdkApplication(context);
		}
		return mInstance;
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static SdkApplication getInstance() {
		return mInstance;
	}

	public AppStatus getAppStatus() {
		return mAppStatus;
	}

	/**
	 * The broadcast goes out on every set to READY, so a successful regetToken sends it again.
	 */
	public void setAppStatus(AppStatus status) {
		Log4j.i("SdkApplication status = " + status);
		mAppStatus = status;
		if (status == AppStatus.READY) {
			mContext.sendBroadcast(new Intent(ACTION_READY));
		}
	}

	/**
	 * 初始化：发送初始化包，成功后注册，注册成功即 READY；失败为 FAIL。
	 * TCP通道由 ConnectService 打开，第一次调用时启动它。
	 */
	public void initSmartApp() {
		// The flag stops later calls from starting the service again, but each call still queues a
		// fresh init packet.
		if (!mServiceStarted) {
			mServiceStarted = true;
			mContext.startService(new Intent(mContext, ConnectService.class));
		}
		queue(Constants.Command.CmdInit.getCmd(), DataPacketFactory.createDataPacketAppInit(mContext),
				new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.i("初始化成功, token = " + Constants.APP_TOKEN);
				// Registration is queued only from the init success callback, so it never goes out
				// before init has answered.
				register();
			}
			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
				Log4j.e("初始化失败");
				setAppStatus(AppStatus.FAIL);
			}
		});
	}

	private void register() {
		queue(Constants.Command.CmdReg.getCmd(), DataPacketFactory.createDataPacketAppReg(mContext),
				new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.i("注册成功");
				setAppStatus(AppStatus.READY);
			}
			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
				Log4j.e("注册失败");
				setAppStatus(AppStatus.FAIL);
			}
		});
	}

	/** 心跳 */
	public void heartBeat() {
		mLastBeatTime = System.currentTimeMillis();
		queue(Constants.Command.CmdBeat.getCmd(), DataPacketFactory.createDataPacketHeatHeart(mContext),
				new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.i("心跳成功");
			}
			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
				Log4j.e("心跳失败");
			}
		});
	}

	/** 令牌失效：重新获取令牌，新令牌由回应包头带回 */
	public void regetToken() {
		queue(Constants.Command.CmdReToken.getCmd(), DataPacketFactory.createDataPacketAppRegetToken(mContext),
				new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.i("重新获取令牌成功, token = " + Constants.APP_TOKEN);
				setAppStatus(AppStatus.READY);
			}
			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
				Log4j.e("重新获取令牌失败");
				setAppStatus(AppStatus.FAIL);
			}
		});
	}

	/**
	 * The MAC is read when the packet is queued, so packets built before the init reply carry
	 * Config's initial value. secondCmd is empty because session packets have no sub-command.
	 */
	private void queue(int cmd, byte[] hexPacket, DataSendDelegate observer) {
		RetainPacket packet = new RetainPacket();
		packet.setCmd(cmd);
		packet.setMac(Config.SERVER_MAC);
		packet.setSecondCmd("");
		packet.setHexPacket(hexPacket);
		packet.setPackObserver(observer);
		PacketManager.putTcpPacket(Config.SERVER_MAC, packet);
	}
}
