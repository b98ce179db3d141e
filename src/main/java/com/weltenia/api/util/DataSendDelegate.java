/*
 * Per-packet callback that reports either the reply's data field or a failure device status.
 */
package com.weltenia.api.util;

import com.weltenia.api.device.AbstractSmartDevice;

/**
 * 数据包发送结果回调
 */
public interface DataSendDelegate {

	void notifyTcpPacketSendSucceed(Object dataField);

	void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status);
}
