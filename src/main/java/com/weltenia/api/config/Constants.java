/*
 * Protocol constants shared by packet builders and reply handlers: the current token, the command
 * codes and the non-zero answer codes.
 */
package com.weltenia.api.config;

/**
 * 协议常量：网络令牌、命令字与应答码
 */
public class Constants {

	/** 当前网络令牌（4字节十六进制），初始化之前为 00000000 */
	public static String APP_TOKEN = "00000000";

	/**
	 * 命令字（数据包第23字节）
	 */
	public enum Command {
		CmdInit(0x01),				// APP初始化，获取令牌
		CmdReg(0x02),				// APP注册上线
		CmdReToken(0x03),			// 重新获取令牌
		CmdForward(0x04),			// 透传
		CmdBeat(0x05),				// 心跳
		CmdConnect(0x10),			// 设备连接
		CmdDataRW(0x11),			// 设备数据读写，子命令 01/02/07
		CmdDelete(0x12),			// 删除从机
		CmdOfflinePush(0x13),		// 设备离线推送
		CmdDataAddDeviceAp(0x20);	// AP模式添加设备

		private final int cmd;

		Command(int cmd) {
			this.cmd = cmd;
		}

		/**
		 * Returns the byte written into the command field; for example, CmdBeat gives 0x05.
		 */
		public int getCmd() {
			return cmd;
		}
	}

	/**
	 * 应答码（数据包第24字节）；0 为成功，255 为设备推送，删除失败为 64
	 */
	public enum Ack {
		/**
		 * Success (0), push (255) and delete failure (64) have no member in this enum, so those
		 * values are compared as plain numbers.
		 */
		AckNoDevice(0x01),			// 设备不存在
		AckRejected(0x02),			// 拒绝连接
		AckValideFail(0x03),		// 验证码错误
		AckConnFull(0x04),			// 连接数已满
		AckOffline(0x05),			// 设备离线
		AckTokenInvalid(0x06);		// 令牌无效

		private final int ack;

		Ack(int ack) {
			this.ack = ack;
		}

		/**
		 * Returns the raw code; for example, AckTokenInvalid gives 0x06.
		 */
		public int getAck() {
			return ack;
		}
	}
}
