package com.weltenia.api.data;

import android.content.Context;

import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.IpUtils;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

/**
 * Builds the hex-string frames sent by the app. Every frame starts with an 8-byte prefix: a 2-byte
 * big-endian total length, the 4-byte token, and a 2-byte field that later receives the CRC16.
 * Wherever that prefix is kept, it is sent unchanged while the bytes after it are checksummed and
 * encrypted.
 */
public class DataPacketFactory {

    /**
     *
     * @param device
     * @param data 既包含从控制字段,包含从控制部分的内容
     * @param needTransmit 是否需要转发
     * @param encrypt 加密标志(true => 01, false => 00)
     * @param isFeedback 是否需要反馈
     */
    private static byte[] createDataPacket(SmartDevice device, String data, boolean needTransmit, boolean encrypt, boolean isFeedback) {
        // Builds one frame for a device. With needTransmit, the 8-byte prefix is dropped and the
        // rest is returned without CRC or encryption, ready for createTransmitDataPacket to wrap.
        // Otherwise the CRC is filled in and the body goes through specificEncrypt. encrypt only sets
        // the 01/00 encryption byte. isFeedback picks both the index byte (02 or 00) and the byte
        // after the command (00 or FF).
        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 设备 mac地址
         */
        packet.append(device.getDeviceEntity().getMac().replace("-",""));
        // Dashes are stripped so each MAC adds only its hex digits, 12 chars for a 6-byte address
        // written as in the example.
        String localMac = HardwareHelper.getMacAddress(device.getContext());
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         */
        packet.append(localMac);
        device.getPackIndex();
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         *          并且当FF字段不为00时，从设备的应答参数（包括 04 应答和 08 主动发送）不做回应。
         */
        packet.append(HexHelper.DecConvertHex(isFeedback ? 2 : 0));
        /**
         * 1Byte 包数量
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令
         */
        packet.append(HexHelper.DecConvertHex(device.getCmd()));
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，达到 0XFE 后从 0X01 重新开始，
         * 0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命令帧中
         * 的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF
         * 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         *          并且当FF字段不为00时，从设备的应答参数（包括 04 应答和 08 主动发送）不做回应。
         */
        packet.append(HexHelper.DecConvertHex(isFeedback ? 0 : 255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(encrypt ? 1 : 0));
        /**
         * 数据段
         */
        packet.append(data);

        /**
         * 存入数据段
         */
        device.setDataField(data);

        // Counts bytes of the whole frame, the prefix and the still-empty CRC field included, at
        // two hex chars per byte. For example, a 28-byte frame gives h=0 and l=28, so the first
        // two bytes become 00 1C. Two bytes cap the length at 65535.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        // Each replace swaps exactly two chars, so the fields after it stay in place only if
        // DecConvertHex returns two hex digits.
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        byte[] result;
        if(needTransmit){
            String packet_str = packet.toString();
            // Drops the first 16 hex chars (the 8-byte prefix), so the length and token just
            // written are not part of the result; the outer frame sets its own.
            packet_str = packet_str.substring(16,packet_str.length());
            result = HexHelper.hexStringToBytes(packet_str);
        }else{
            // CRC16 covers only the bytes after the prefix, so the length, the token and the CRC
            // field itself are excluded. The result goes into the reserved bytes at chars 12 to
            // 16.
            byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
            packet.replace(12,16,HexHelper.bytesToHexString(crc));

            String frame = packet.toString();
            Log4j.i("创建数据包 = " + frame);

            // Only the body after the prefix is encrypted. The prefix is reattached unchanged, so
            // length, token and CRC stay readable without decrypting.
            String prefix = frame.substring(0,16);
            String str = frame.substring(16,frame.length());
            result = HexHelper.hexStringToBytes(str);
            result = VerifyTools.specificEncrypt(result);
            str = HexHelper.bytesToHexString(result);

            StringBuffer buf = new StringBuffer();
            buf.append(prefix);
            buf.append(str);
            result = HexHelper.hexStringToBytes(buf.toString());
        }

        return result;
    }

    /**
     *
     * @param originalByteArray 数据+token加密+完整的数据包(除去了高度位)
     */
    private static byte[] createTransmitDataPacket(Context context, String originalByteArray){
        // Wraps an inner frame body (hex, without its own prefix) as the data of an outer frame.
        // The outer frame is addressed to SERVER_MAC with command 04 and encryption flag 00. The
        // outer CRC also covers the inner bytes, and the whole outer body, inner frame included,
        // is encrypted by tokensEncrypt.
        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 服务器 mac地址
         */
        packet.append(Config.SERVER_MAC);
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         * 默认为0x01
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 透传命令 0x04
         * 该字段命令由服务器与APP沟通,这个跟从控制信息无关确认是否放在网路层
         */
        packet.append(HexHelper.DecConvertHex(Constants.Command.CmdForward.getCmd()));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *              APP或者SOC发送的命令会默认为255,1~254由服务器控制,平台默认好255了，确认服务器是否需要从1开始
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));
        // Appended as is; it has to be an even-length hex string, or the byte count below is off
        // by half a byte.
        packet.append(originalByteArray);


        // Here the length includes the wrapped inner frame, so it grows with the inner data.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
        packet.replace(12,16,HexHelper.bytesToHexString(crc));

        String frame = packet.toString();
        Log4j.i("创建数据包 = " + frame);

        String prefix = frame.substring(0,16);
        String str = frame.substring(16,frame.length());

        // The key is the current APP_TOKEN, the same value written into the prefix above.
        byte[] tokenKey = HexHelper.hexStringToBytes(Constants.APP_TOKEN);
        byte[] st = HexHelper.hexStringToBytes(str);
        st = VerifyTools.tokensEncrypt(tokenKey,st);
        str = HexHelper.bytesToHexString(st);

        StringBuffer buf = new StringBuffer();
        buf.append(prefix);
        buf.append(str);
        byte[] res = HexHelper.hexStringToBytes(buf.toString());
        return res;
    }

    public static byte[] createDataPacketExchangeData(SmartDevice smartDevice, String childCommand, boolean write, String dataField){
        StringBuffer buf = new StringBuffer();
        // Data order is slave id (dashes removed), child command, then data field. write becomes
        // the inner encryption flag byte. The inner frame is built with feedback off, so its index
        // byte is 00 and the next byte FF.
        buf.append(smartDevice.getDeviceEntity().getSlaveid().replace("-",""));
        buf.append(childCommand);
        buf.append(dataField);
        byte[] packetTemp = createDataPacket(smartDevice,buf.toString(),true,write,false);
        String packetTempStr = HexHelper.bytesToHexString(packetTemp);
        return createTransmitDataPacket(smartDevice.getContext(),packetTempStr);
    }

    public static byte[] createDataPacketExchangeDataFeedback(SmartDevice smartDevice, String childCommand, boolean write, String dataField){
        StringBuffer buf = new StringBuffer();
        // Same as createDataPacketExchangeData, except feedback is on: index byte 02, following
        // byte 00.
        buf.append(smartDevice.getDeviceEntity().getSlaveid().replace("-",""));
        buf.append(childCommand);
        buf.append(dataField);
        byte[] packetTemp = createDataPacket(smartDevice,buf.toString(),true,write,true);
        String packetTempStr = HexHelper.bytesToHexString(packetTemp);
        return createTransmitDataPacket(smartDevice.getContext(),packetTempStr);
    }

    /**
     * 查询设备在线状态
     * CMD:0x33
     * @param deviceMac 设备的MAC
     * @param context context
     */
    public static byte[] createDataPacketQueryDeviceOnline(Context context, String deviceMac){
        // Two layers: a 0x33 body with no data, wrapped as a 04 transmit frame.
        byte[] packetTemp = createDataPacket0x33(context, deviceMac);
        String packetTempStr = HexHelper.bytesToHexString(packetTemp);
        return createTransmitDataPacket(context,packetTempStr);
    }

    private static byte[] createDataPacket0x33(Context context, String deviceMac){
        // Builds a 0x33 frame with an empty data section. The length is set and then dropped along
        // with the prefix. No CRC or encryption is applied, because the result is only used as
        // inner data of a transmit frame.
        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 设备 mac地址
         */
        packet.append(deviceMac.replace("-",""));
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         * 默认为0x01
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令 0x33 查询设备在线状态
         */
        packet.append(HexHelper.DecConvertHex(51));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *              APP或者SOC发送的命令会默认为255,1~254由服务器控制,平台默认好255了，确认服务器是否需要从1开始
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));

        // With a 4-byte token and 6-byte MACs, this frame is 26 bytes: 8 prefix, 1 type, 6+6 MAC,
        // then 5 one-byte fields.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        String frame = packet.toString();
        String str = frame.substring(16,frame.length());

        byte[] st = HexHelper.hexStringToBytes(str);
        return st;
    }

    /**
     * 设备首次连接的包
     * @param device
     */
    public static byte[] createDataPacketDeviceConnect(SmartDevice device) {
        StringBuilder buf = new StringBuilder();
        // Data is the product type followed by the validate code, dashes removed. getPrdtype() is
        // not checked and must not be null.
        buf.append(device.getDeviceEntity().getPrdtype().replace("-", ""));
        String validateCode = device.getDeviceEntity().getValidatecode();
        // A null validate code counts as empty, so only the product type is sent.
        validateCode = (validateCode != null) ? validateCode : "";
        buf.append(validateCode.replace("-", ""));
        byte[] packetTemp = createDataPacket(device,buf.toString(),true,false,false);
        String packetTempStr = HexHelper.bytesToHexString(packetTemp);
        return createTransmitDataPacket(device.getContext(),packetTempStr);
    }



    /**
     * 创建APP初始化数据包
     * CMD: 应用初始化包
     * @param context
     */
    public static byte[] createDataPacketAppInit(Context context) {

        /**
         * int ip
         * 2Byte 端口号
         * 32Byte 操作系统版本
         *  Android系统则填 4E65656D69613100000000000000000000000000000000000000000000000000
         *
         */
        String ip = IpUtils.getIpAddressHexString();
        // Fixed 32-byte field (64 hex chars). Its length feeds straight into the length bytes
        // below.
        String version = "4E65656D69613100000000000000000000000000000000000000000000000000";
        // 20260 is 0x4F24, the two-byte port field.
        String port = HexHelper.DecConvertHex(20260);
        // Data order is IP, port, OS version, matching the field list above.
        String allInfo = ip;
        allInfo += port;
        allInfo += version;

        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 服务器 mac地址
         */
        packet.append(Config.SERVER_MAC);
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         * 默认为0x01
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令 初始化
         */
        packet.append(HexHelper.DecConvertHex(Constants.Command.CmdInit.getCmd()));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *              APP或者SOC发送的命令会默认为255,1~254由服务器控制,平台默认好255了，确认服务器是否需要从1开始
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 数据部分
         */
        packet.append(allInfo);

        // The length covers the data part too, so it changes with the size of the IP string.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        /**
         * 做属于自己的CRC
         */
        // CRC is taken over the plain body before encryption, so it must stay ahead of the encrypt
        // step.
        byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
        packet.replace(12,16,HexHelper.bytesToHexString(crc));

        /**
         * 特殊加密
         */
        String frame = packet.toString();
        Log4j.i("创建数据包 = " + frame);

        String prefix = frame.substring(0,16);
        String str = frame.substring(16,frame.length());
        // Init frames use specificEncrypt, not the token-keyed cipher used by heartbeat and
        // register frames.
        byte[] res = HexHelper.hexStringToBytes(str);
        res = VerifyTools.specificEncrypt(res);
        str = HexHelper.bytesToHexString(res);

        StringBuffer buf1 = new StringBuffer();
        buf1.append(prefix);
        buf1.append(str);
        res = HexHelper.hexStringToBytes(buf1.toString());
        return res;
    }


    /**
     * 请求Token包
     * @param context
     */
    public static byte[] createDataPacketAppRegetToken(Context context) {
        // Resets the shared token before building. This frame, and every later frame built here,
        // carries the reset value until something else assigns APP_TOKEN.
        Constants.APP_TOKEN = "00000000";

        /**
         * int ip
         * 2Byte 端口号
         */
        String ip = IpUtils.getIpAddressHexString();
        // Same port value as the init frame, 0x4F24.
        String port = HexHelper.DecConvertHex(20260);
        String allInfo = ip;
        allInfo += port;

        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 服务器 mac地址
         */
        packet.append(Config.SERVER_MAC);
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         * 默认为0x01
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令 请求token
         */
        packet.append(HexHelper.DecConvertHex(Constants.Command.CmdReToken.getCmd()));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *              APP或者SOC发送的命令会默认为255,1~254由服务器控制,平台默认好255了，确认服务器是否需要从1开始
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 数据部分
         */
        packet.append(allInfo);

        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        /**
         * 做属于自己的CRC
         */
        // As in the init frame, the CRC covers the body only and is computed before encryption.
        byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
        packet.replace(12,16,HexHelper.bytesToHexString(crc));

        /**
         * 特殊加密
         */
        String frame = packet.toString();
        Log4j.i("创建数据包 = " + frame);

        String prefix = frame.substring(0,16);
        String str = frame.substring(16,frame.length());
        byte[] res = HexHelper.hexStringToBytes(str);
        // Token requests also use specificEncrypt rather than tokensEncrypt.
        res = VerifyTools.specificEncrypt(res);
        str = HexHelper.bytesToHexString(res);

        StringBuffer buf1 = new StringBuffer();
        buf1.append(prefix);
        buf1.append(str);
        res = HexHelper.hexStringToBytes(buf1.toString());
        return res;
    }

    /**
     * 心跳，保活
     * @param context
     */
    public static byte[] createDataPacketHeatHeart(Context context) {
        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 服务器 mac地址
         */
        packet.append(Config.SERVER_MAC);
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         * 默认为0x01
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令 心跳
         */
        packet.append(HexHelper.DecConvertHex(Constants.Command.CmdBeat.getCmd()));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *              APP或者SOC发送的命令会默认为255,1~254由服务器控制,平台默认好255了，确认服务器是否需要从1开始
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 数据固定填 0x012C
         */
        packet.append("012C");

        // 26 header and field bytes plus the 2 data bytes give 28 bytes, so the length becomes 00
        // 1C.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));

        /**
         * 做属于自己的CRC
         */
        byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
        // The CRC field is overwritten in place; the length bytes written above are not part of
        // the CRC.
        packet.replace(12,16,HexHelper.bytesToHexString(crc));

        /**
         * 默认加密
         */
        String frame = packet.toString();
        Log4j.i("创建 心跳 数据包 = " + frame);

        String prefix = frame.substring(0,16);
        String str = frame.substring(16,frame.length());

        // The heartbeat body is encrypted with the token bytes, so it depends on APP_TOKEN being
        // set first.
        byte[] tokenKey = HexHelper.hexStringToBytes(Constants.APP_TOKEN);
        byte[] st = HexHelper.hexStringToBytes(str);
        st = VerifyTools.tokensEncrypt(tokenKey,st);
        str = HexHelper.bytesToHexString(st);

        StringBuffer buf = new StringBuffer();
        buf.append(prefix);
        buf.append(str);
        byte[] res = HexHelper.hexStringToBytes(buf.toString());
        return res;
    }

    /**
     * 注册APP 上线
     * @param context
     */
    public static byte[] createDataPacketAppReg(Context context) {
        // The data section is 68 zero bytes (136 hex chars), which makes the frame 94 bytes:
        // length 00 5E.
        StringBuilder buf = new StringBuilder();
        /**
         * 数据段填充68字节的00
         */
        for(int cnt = 0; cnt < 68; cnt++) {
            buf.append("00");
        }
        String data = buf.toString();

        StringBuffer packet = new StringBuffer();
        /**
         * 2Byte 报文开始标志,这个由服务器与APP自行处理这个跟原始数据无关
         */
        packet.append("0000");
        /**
         * 4Byte 网络包 token验证字段
         */
        packet.append(Constants.APP_TOKEN);
        /**
         * 2Byte 预留字段
         */
        packet.append("0000");
        /**
         * 1Byte 消息类型?
         */
        packet.append(HexHelper.DecConvertHex(2));
        /**
         * 6Byte MAC 服务器 mac地址
         */
        packet.append(Config.SERVER_MAC);
        String localMac = HardwareHelper.getMacAddress(context);
        localMac = localMac.replace("-","");// 11-22-33-44-55-66
        /**
         * 6Byte MAC APP/H5 手机MAC地址
         * app、加解密主板，手机端约定全球唯一码
         */
        packet.append(localMac);
        /**
         * 1Byte 主控制字段从客户端到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，当服务器应答时，将命
         * 令帧中的索引号填入 0XFF 字段，例如：请求帧索引号为 0X05，那么应答帧 0XFF 字段为 FF。
         *          当服务器应答从 APP 发过来的数据到从控制设备时,FF字段填请求帧的序号
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 1Byte 包数量
         */
        packet.append(HexHelper.DecConvertHex(1));
        /**
         * 1Byte 命令 注册
         */
        packet.append(HexHelper.DecConvertHex(Constants.Command.CmdReg.getCmd()));
        /**
         * 1Byte 主控制字段从SOC到服务器的指令帧,索引号位 1~254（0x01~0xFE）之间不断增加（步进值为 1）的十六进制数，
         * 达到 0XFE 后从 0X01 重新开始，0XFF 保留；服务器到从客户端的响应帧，
         * 当服务器应答时，将命令帧中的索引号填入 0XFF 字段，例如：请求帧索
         * 引号为 0X05，那么应答帧 0XFF 字段为 FF。
         */
        packet.append(HexHelper.DecConvertHex(255));
        /**
         * 1Byte 加密标志如下：
         *  01 => 密文传输
         *  00 => 明文传输
         */
        packet.append(HexHelper.DecConvertHex(0));
        /**
         * 数据段
         */
        packet.append(data);

        // Worked for the fixed 68-byte data: 26 + 68 = 94 bytes, h=0, l=94.
        int datalen = packet.length() / 2;

        int h = datalen / 256;
        int l = datalen % 256;
        packet.replace(0,2,HexHelper.DecConvertHex(h));
        packet.replace(2,4,HexHelper.DecConvertHex(l));


        byte[] crc =  CRCTools.CRC16(HexHelper.hexStringToBytes(packet.substring(16)));
        packet.replace(12,16,HexHelper.bytesToHexString(crc));

        /**
         * 默认加密
         */
        String frame = packet.toString();
        Log4j.i("创建数据包 = " + frame);

        String prefix = frame.substring(0,16);
        String str = frame.substring(16,frame.length());

        // Registration uses the token-keyed cipher, like the heartbeat.
        byte[] tokenKey = HexHelper.hexStringToBytes(Constants.APP_TOKEN);
        byte[] st = HexHelper.hexStringToBytes(str);
        st = VerifyTools.tokensEncrypt(tokenKey,st);
        str = HexHelper.bytesToHexString(st);

        StringBuffer buf1 = new StringBuffer();
        buf1.append(prefix);
        buf1.append(str);
        byte[] res = HexHelper.hexStringToBytes(buf1.toString());
        return res;
    }
}
