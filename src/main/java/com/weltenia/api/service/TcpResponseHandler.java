/*
 * Parses hex-encoded TCP frames from the server and settles pending requests with their results.
 * Glued frames are split using the two-byte big-endian length prefix. The data after the 8-byte
 * clear header is decrypted with the token taken from that header. The fixed 26-byte header is
 * then read for mac, server mac, command type, command and ack. Replies complete or fail
 * RetainPacket entries cached in PacketManager under keys built from mac, decimal command and, for
 * data read/write, a second command. Data read/write replies also update the matching SmartDevice
 * and broadcast the data. Each frame overwrites the shared Constants.APP_TOKEN and
 * Config.SERVER_MAC.
 */
package com.weltenia.api.service;

import android.content.Context;
import android.content.Intent;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

import java.util.Iterator;
import java.util.Map;

/**
 * TCP DAEMON SERVICE<br/>
 * TCP筛选数据的类<br/>
 */
public class TcpResponseHandler {

    /**
     * Input is hex, two characters per byte, so 52 characters is the 26-byte header; anything
     * shorter is logged and dropped.
     */
    public static void handleTcpResponse(Context contxt,String hexString) {

        if (hexString.length() < 52) {
            Log4j.w("数据包长度不够26字节 = " + hexString);
        }
        else
        {

            String hex_front = hexString.substring(0, 2);
            String hex_behind = hexString.substring(2, 4);
            // Big-endian length in bytes: "001A" gives 0*256+26 = 26, so a single frame must be
            // exactly 52 hex characters.
            int dataLength = (int) HexHelper.HexConverDec(hex_front) * 256 + (int) HexHelper.HexConverDec(hex_behind); //16进制-->长度

            if (dataLength != hexString.length()/2)
            {
                Log4j.w("可能有多包在一起的情况 = " + hexString);

                // A zero length would split off an empty first part and pass the whole string on
                // again, recursing without end; a length not smaller than the input cannot be
                // split.
                if (dataLength == 0 || dataLength >= hexString.length()/2)
                {
                    Log4j.w("数据包长度有问题 = " + hexString);
                }
                else
                {

                    String head = hexString.substring(0, 2);//长度高位

                    String head1 = hexString.substring(2, 4);//长度低位

                    int packetLength = 256*(int)HexHelper.HexConverDec(head) + (int) HexHelper.HexConverDec(head1);//长度，转换成10进制是多少

                    // Example: 140 characters with length 26 gives a 52-character first frame and
                    // an 88-character rest, which is handled recursively and split again if it
                    // holds more frames.
                    String firstPacket = hexString.substring(0, packetLength*2);//前半包

                    String restPackets = hexString.substring(packetLength*2);//剩下后半包

                    handleTcpResponse(contxt,firstPacket);

                    handleTcpResponse(contxt,restPackets);
                }

            }
            else
            {
                // The token is header bytes 2 to 5; bytes 0 to 7 stay in clear and everything
                // after is decrypted with this token.
                String token = hexString.substring(4, 12);//token
                hexString.substring(12, 16);

                Constants.APP_TOKEN = token;

                //包头
                String headerString = hexString.substring(0, 16);

                //数据域
                String payloadString = hexString.substring(16,hexString.length());

                //解密
                payloadString = HexHelper.bytesToHexString(VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(token), HexHelper.hexStringToBytes(payloadString)));

                //解密后的正确数据
                payloadString = headerString+payloadString;

                // Checked again after decryption because the decrypted data field decides the
                // final length.
                if (payloadString.length() < 52) {
                    Log4j.w("数据包长度不够26字节 = " + payloadString);
                    return;
                }

                payloadString.substring(16, 18);
                // Offsets in bytes: mac 9 to 14, server mac 15 to 20, command type 22, command 23,
                // ack 24; the data field starts at byte 26, hex offset 52.
                String hex_mac = payloadString.substring(18, 30);
                String hex_server_mac = payloadString.substring(30,42);
                payloadString.substring(42,44);
                String hex_cmdtype   = payloadString.substring(44,46);
                String hex_cmd   = payloadString.substring(46,48);
                String hex_ack   = payloadString.substring(48, 50);

                payloadString.substring(50,52);

                //app的服务器mac作为全局记录mac
                Config.SERVER_MAC = hex_server_mac;

                Log4j.i("receive cmd="+ hex_cmd +", 解密后数据包为 = "+payloadString);

                //判断TOKEN是否失效
                if (HexHelper.HexConverDec(hex_ack) == Constants.Ack.AckTokenInvalid.getAck())
                {
                    Log4j.e("TOKEN无效, Application 重新初始化");
                    SdkApplication.getInstance().regetToken();
                }
                //判断是否离线
                else if (HexHelper.HexConverDec(hex_ack) == Constants.Ack.AckOffline.getAck())
                {
                    Log4j.e("设备离线, ACK = "+hex_ack+", mac = "+hex_mac);
                    Log4j.e("离线数据包为 " + payloadString);
                    // A direct data read/write reply carries its second command at byte 28, as
                    // the request was cached under it.
                    String secondCmd = HexHelper.HexConverDec(hex_cmd) == Constants.Command.CmdDataRW.getCmd() && payloadString.length() >= 58 ? payloadString.substring(56, 58) : "";
                    notifySmartDeviceFail(payloadString, hex_mac, hex_cmd, AbstractSmartDevice.DeviceStatus.OFFLINE, secondCmd);
                }
                //判断是否是转发命令
                else if (HexHelper.HexConverDec(hex_cmd) == Constants.Command.CmdForward.getCmd())
                {
                    //得到原始的数据包,包含在数据域中
                    String originalPayload = payloadString.substring(52);

                    // The inner header is 18 bytes: source mac at inner bytes 7 to 12, then type,
                    // command and ack at bytes 14, 15 and 16, with inner data from byte 18.
                    if (originalPayload.length() < 36) {
                        Log4j.w("转发数据包长度不够 = " + payloadString);
                        return;
                    }

                    originalPayload.substring(2, 14);
                    String original_servermac = originalPayload.substring(14,26);	//原始包的源mac
                    originalPayload.substring(26,28);
                    String original_cmdtype   = originalPayload.substring(28,30);
                    String original_cmd   = originalPayload.substring(30,32);
                    String original_ack   = originalPayload.substring(32, 34);
                    originalPayload.substring(34,36);
                    int i_original_cmd = (int) HexHelper.HexConverDec(original_cmd);
                    int i_original_ack = (int) HexHelper.HexConverDec(original_ack);
                    int i_original_type = (int) HexHelper.HexConverDec(original_cmdtype);
                    originalPayload = originalPayload.substring(36);

                    // Dispatch uses the inner command, ack, type and source mac, so the reply
                    // settles the request cached for the original device.
                    handleResponse(contxt, originalPayload, i_original_cmd, i_original_ack,i_original_type, original_servermac);
                }
                else
                {
                    //不是转发命令
                    payloadString = payloadString.substring(52);
                    // Direct replies use the outer header fields and the data field after hex
                    // offset 52.
                    handleResponse(contxt, payloadString, (int) HexHelper.HexConverDec(hex_cmd), (int) HexHelper.HexConverDec(hex_ack),(int)HexHelper.HexConverDec(hex_cmdtype), hex_mac);
                }
            }
        }
    }

    /**
     * Fails the pending request for an offline device. For a forwarded packet, the mac and cmd
     * come from the inner header at data offset 2 and 30, and a data read/write's second command
     * from inner offset 40. The header needs 26 + 18 bytes in total, or 88 hex characters.
     */
    protected static void notifySmartDeviceFail(String hexString, String original_mac, String original_cmd, AbstractSmartDevice.DeviceStatus status, String secondCmd) {
        //判断是否是转发命令
        if (HexHelper.HexConverDec(original_cmd) == Constants.Command.CmdForward.getCmd()) {
            //得到原始的数据包,包含在数据域中
            if (hexString.length() < 52 + 36) {
                Log4j.w("转发数据包长度不够 = " + hexString);
                return;
            }
            String originalPayload = hexString.substring(52);

            String original_mac_back = originalPayload.substring(2, 14);
            originalPayload.substring(14, 26);
            originalPayload.substring(26, 28);
            originalPayload.substring(28, 30);
            String original_cmd_back = originalPayload.substring(30, 32);
            originalPayload.substring(32, 34);
            originalPayload.substring(34, 36);
            // Overwriting both values builds the cache key from the inner header instead of the
            // forward command.
            original_cmd = original_cmd_back;
            original_mac = original_mac_back;
            // The caller's second command is kept unless the inner command is data read/write with
            // enough data.
            if (HexHelper.HexConverDec(original_cmd) == Constants.Command.CmdDataRW.getCmd() && originalPayload.length() >= 42)
                secondCmd = originalPayload.substring(40, 42);
            setSmartDeviceStatus(original_mac, original_cmd, status, secondCmd);
        } else {
            setSmartDeviceStatus(original_mac, original_cmd, status, secondCmd);
        }
    }

    /**
     * 设置SmartDvice状态异常
     *
     * @param original_mac
     * @param original_cmd
     * @param status
     * @param secondCmd    只有在控制二次命令的时候才会有值
     */
    protected static void setSmartDeviceStatus(String original_mac, String original_cmd, AbstractSmartDevice.DeviceStatus status, String secondCmd) {
        // The command is converted to decimal before concatenation, matching the keys built from
        // int commands in handleResponse.
        String key = original_mac + HexHelper.HexConverDec(original_cmd) + secondCmd;
        Map<String, RetainPacket> store = PacketManager.getAllCachedPacket();
        Log4j.w("\n======= 收到离线消息, 离线设备 = " + key + " ======= ");
        // Without a cached entry nothing happens; the entry is removed before the observer is
        // told, so the observer sees the request already gone.
        if (store.containsKey(key)) {
            RetainPacket tcpPacket = store.get(key);
            removeItemSafely(store, key);
            if (tcpPacket.getPackObserver() != null)
                tcpPacket.getPackObserver().notifyTcpPacketFailed(status);
        }

    }

    /**
     * 处理返回包过程
     *
     * @param hexString  16进制数据域
     * @param cmd
     * @param ack
     * @param cmdtype
     * @param original_mac
     */
    private static void handleResponse(Context contxt, String hexString, int cmd, int ack, int cmdtype, String original_mac) {

        //判断是否是连接失败
        if (ack == Constants.Ack.AckNoDevice.getAck() || ack == Constants.Ack.AckRejected.getAck()
                || ack == Constants.Ack.AckValideFail.getAck() || ack == Constants.Ack.AckConnFull.getAck()) {
            // Any of these four connection failure acks fails the request cached under mac plus
            // command, with no second command.
            Log4j.e("连接失败, ACK = " + ack);
            String key = original_mac + cmd;
            Map<String, RetainPacket> store = PacketManager.getAllCachedPacket();
            if (store.containsKey(key)) {
                RetainPacket tcpPacket = store.get(key);
                removeItemSafely(store, key);
                if (tcpPacket.getPackObserver() != null)
                    tcpPacket.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
            }
        } else if (cmdtype != 1) {
            //cmdtype为1时是App广播, 接收到无回应
            String key;
            // Session-level commands are cached under the command number alone, not tied to a
            // device mac.
            if (cmd == Constants.Command.CmdInit.getCmd()
                    || cmd == Constants.Command.CmdReg.getCmd()
                    || cmd == Constants.Command.CmdReToken.getCmd()
                    || cmd == Constants.Command.CmdBeat.getCmd()
                    || cmd == Constants.Command.CmdDataAddDeviceAp.getCmd()
            )
            {
                key = "" + cmd;
            }
            else if (cmd == Constants.Command.CmdDataRW.getCmd())
            {
                // The read/write data field starts with a 2-byte slave code followed by a 1-byte
                // second command.
                if (hexString.length() < 6) {
                    Log4j.w("数据域长度不够 = " + hexString);
                    return;
                }
                String slaveCode = hexString.substring(0, 4);
                String secondCmd = hexString.substring(4, 6);
                key = original_mac + cmd + secondCmd;
                // Ack 255 carries device data; the device is looked up by mac plus slave code.
                if (ack == 255) {
                    SmartDevice smartDevice1 = DeviceManager.getSmartDevice(original_mac + slaveCode);
                    if (smartDevice1 == null)
                    {
                        Log4j.e("设备未null " + original_mac + slaveCode);
                    }
                    else
                    {

                        // Returning here skips the cache step below, so second commands "03" and
                        // "04" leave their pending request cached.
                        if (secondCmd.equals("03")||secondCmd.equals("04"))
                        {
                            return;
                        }
                        if(secondCmd.equals("01"))
                        {
                            smartDevice1.setTypeOneData(hexString);
                        }
                        else if(secondCmd.equals("02")){
                            smartDevice1.setTypeTwoData(hexString);
                        }

                        smartDevice1.pushDeviceDataFeedback();

                        //数据包广播
                        Intent intent = new Intent();
                        intent.setAction("smartdevice.data.change");
                        intent.putExtra("data", hexString);
                        intent.putExtra("mac", original_mac);
                        intent.putExtra("slaveCode", slaveCode);
                        intent.putExtra("secondCmd", secondCmd);
                        intent.setPackage(contxt.getPackageName());
                        // Listeners in this app receive the raw data field along with the mac,
                        // slave code and second command that identify the device.
                        contxt.sendBroadcast(intent);
                    }

                } else if (ack == Constants.Ack.AckOffline.getAck()) {
                    Log4j.e("设备离线, ACK = " + ack + ", mac = " + original_mac);
                    // The command goes back to hex because notifySmartDeviceFail compares it in
                    // hex form.
                    notifySmartDeviceFail(hexString, original_mac, HexHelper.DecConvertHex(cmd), AbstractSmartDevice.DeviceStatus.OFFLINE, secondCmd);
                }
            }
            else
            {
                key = original_mac + cmd;
            }

            // Only ack 0 completes a request with success and passes the data field; an ack-255
            // data push therefore settles nothing here.
            Map<String, RetainPacket> store = PacketManager.getAllCachedPacket();
            if (store.containsKey(key) && ack == 0) {
                RetainPacket tcpPacket = store.get(key);
                removeItemSafely(store, key);
                if (tcpPacket.getPackObserver() != null)
                    tcpPacket.getPackObserver().notifyTcpPacketSendSucceed(hexString);
            }
            else if (cmd != Constants.Command.CmdDataRW.getCmd())
            {
                // A delete answered with ack 64 fails its request; other unmatched non read/write
                // replies are logged unless they are offline pushes, and read/write replies with
                // other acks are dropped silently.
                if (cmd == Constants.Command.CmdDelete.getCmd() && store.containsKey(key) && ack == 64) {
                    RetainPacket tcpPacket = store.get(key);
                    removeItemSafely(store, key);
                    if (tcpPacket.getPackObserver() != null)
                        tcpPacket.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);

                }
                else if (cmd != Constants.Command.CmdOfflinePush.getCmd()) {
                    Log4j.w("UnSupportted Packet = " + cmd);
                }
            }
        }
    }


    /**
     * 安全删除集合中的元素
     *
     * @param store
     * @param key
     */
    protected static void removeItemSafely(Map<String, RetainPacket> store, String key) {
        // Walks the key set and removes through the iterator, stopping at the first equal key; an
        // absent key leaves the map unchanged.
        Log4j.e(">>>> remove TcpPacket = " + key + " <<<<");
        Iterator it = store.keySet().iterator();
        while (it.hasNext()) {
            String sKey = it.next().toString();
            if (sKey.equals(key)) {
                it.remove();
                break;
            }
        }
    }

}
