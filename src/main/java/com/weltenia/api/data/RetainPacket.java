/*
 * Holds one outgoing packet while it waits for a reply: its command, sub-command, target MAC,
 * encoded bytes and the callback to notify. It also holds a send count and a last-send time, which
 * a sender can use to pace resends.
 */
package com.weltenia.api.data;

import com.weltenia.api.util.DataSendDelegate;

/**
 * 等待回应的数据包：发送次数、上次发送时间与回调
 */
public class RetainPacket {

    private int cmd;
    private String mac;
    private String secondCmd;
    /**
     * The setter stores the array reference it is given, so changing that array afterwards changes
     * what is held here.
     */
    private byte[] hexPacket;
    private DataSendDelegate packObserver;
    /**
     * Zero until set, so a new packet reads as never sent.
     */
    private long prevSendTime;
    /**
     * Starts at zero and changes only through setCountSent.
     */
    private int countSent;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSecondCmd() {
        return secondCmd;
    }

    public void setSecondCmd(String secondCmd) {
        this.secondCmd = secondCmd;
    }

    public byte[] getHexPacket() {
        return hexPacket;
    }

    public void setHexPacket(byte[] hexPacket) {
        this.hexPacket = hexPacket;
    }

    public DataSendDelegate getPackObserver() {
        return packObserver;
    }

    public void setPackObserver(DataSendDelegate packObserver) {
        this.packObserver = packObserver;
    }

    public long getPrevSendTime() {
        return prevSendTime;
    }

    public void setPrevSendTime(long prevSendTime) {
        this.prevSendTime = prevSendTime;
    }

    public int getCountSent() {
        return countSent;
    }

    public void setCountSent(int countSent) {
        this.countSent = countSent;
    }
}
