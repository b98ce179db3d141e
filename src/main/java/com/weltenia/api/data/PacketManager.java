/*
 * Holds packets that still await a reply in one shared map, keyed so a later response can find its
 * request. putTcpPacket builds the key and stores the packet, replacing any earlier entry with
 * that key.
 */
package com.weltenia.api.data;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.Log4j;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存包管理类
 */
public class PacketManager {

    protected static final Map<String, RetainPacket> mRetainPackets = new ConcurrentHashMap<>();

    /**
     * 根据状态存储 需要监听回传的包 Map集合
     * @param mac 设备或者主机MAC
     * @param packet 包类对象
     */
    public static void putTcpPacket(String mac, RetainPacket packet) {
        // Key is the MAC without dashes followed by the command and second command, concatenated
        // as text.
        String key = mac.replaceAll("-","") + packet.getCmd() + packet.getSecondCmd();
        /**
         * 这些包的map存储Key只使用命令值
         */
        if(packet.getCmd() == Constants.Command.CmdInit.getCmd() ||
                packet.getCmd() == Constants.Command.CmdReg.getCmd() ||
                packet.getCmd() == Constants.Command.CmdReToken.getCmd() ||
                packet.getCmd() == Constants.Command.CmdBeat.getCmd() ||
                packet.getCmd() == Constants.Command.CmdDataAddDeviceAp.getCmd()
        ) {
            // These five commands key on the command alone, so one entry per command is kept,
            // whatever the MAC.
            key = "" + packet.getCmd();
        }
        Log4j.e(">>>> putTcpPacket = " + key + " <<<<");
        mRetainPackets.put(key, packet);
    }

    /**
     * 获取所有需要监听反馈的 map集合
     */
    public static Map<String, RetainPacket> getAllCachedPacket() {
        // Returns the live map, not a copy, so callers see and change the same entries.
        return mRetainPackets;
    }

    public static void feedback() {

    }
}
