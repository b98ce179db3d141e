/*
 * Runs a UDP endpoint for device binding: onStartCommand opens a non-blocking datagram channel on
 * a fixed local port plus a selector, starts a thread that waits for incoming datagrams, and
 * registers a receiver for "datagram.send" broadcasts. Incoming packets are hex-encoded and
 * reported either as an AP bind reply or, after decryption, as a one-key feedback, each result
 * leaving as a broadcast with the device fields as extras. Outgoing packets arrive as hex strings
 * in broadcasts and are sent from the same channel on short-lived threads. onDestroy closes the
 * selector and channel, which ends the receive thread.
 */
package com.weltenia.api.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * BIND 过程主要是收发基于UDP协议的消息包
 */
public class BindService extends Service{

	private DatagramChannel udpChannel;
	private Selector selector;
	private Thread initUdpChanelThread;
	private UdpDataReceiver mReceiver;
	
	@Override
	public void onDestroy() {
		Log4j.e("mReceiver onDestroy");
		this.unregisterReceiver(mReceiver);
		//关闭UDP信道连接
		if(selector!=null){
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(udpChannel!=null){
			try {
				udpChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		initUdpChanelThread = null;
		selector = null;
		udpChannel = null;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The channel and selector must exist before InitUdpChanel runs, because its thread
			// exits at once if either is null; an IOException here leaves the service running with
			// no receive loop.
			udpChannel = DatagramChannel.open();
			udpChannel.configureBlocking(false);
			DatagramSocket socket = udpChannel.socket();
			socket.setReuseAddress(true);  
			socket.bind(new InetSocketAddress(50505));
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InitUdpChanel();
		mReceiver = new UdpDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("datagram.send");
		// From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// NOT_EXPORTED limits send requests to broadcasts from this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			this.registerReceiver(mReceiver, filter);
		}
		Log4j.w("Udp Service started ..");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 初始化UDP信道
	 */
	private void InitUdpChanel(){
		initUdpChanelThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					System.err.println("udpChannel == null ?" + (udpChannel == null));
					System.err.println("selector == null ?" + (selector == null));
					if(udpChannel!=null&&selector!=null){
						SelectionKey key = udpChannel.register(selector, SelectionKey.OP_READ, 1 << 2);
						try{
							if(udpChannel==null || selector==null) System.out.println("=========null========");
							// Loops while the channel is open and select() reports ready keys;
							// each key is removed from the selected set so it is handled once per
							// readiness. An IOException while reading cancels the key and closes
							// its channel, so isOpen() fails, the loop ends, and the code below
							// closes everything and stops the service.
							while (udpChannel.isOpen()&&selector.select() > 0) {
								Set<SelectionKey> readyKeys = selector.selectedKeys();
								for (Iterator<SelectionKey> it = readyKeys.iterator(); it.hasNext();) {
									key=null;
									try {
										key = it.next();
										it.remove();
										if (key.isReadable()) {
											receive(key);
										}
										else if (key.isAcceptable()) {
											receive(key);
										}
									} catch (IOException ex) {
										ex.printStackTrace();
										if (key != null) {
											try {
												key.cancel();
												key.channel().close();
											} catch (IOException cex) {
												cex.printStackTrace();
											}
										}
									}
								}
								readyKeys.clear();
							}
							selector.close();
							udpChannel.close();
							stopSelf();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				} catch (ClosedChannelException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
		initUdpChanelThread.start();
	}


	/**
	 * 接收UDP包
	 * @param key
	 * @throws IOException
	 */
	private void receive(SelectionKey key) throws IOException {
		String data = "";
		DatagramChannel datagramChannel = (DatagramChannel) key.channel();
		// One datagram is read into a 300-byte buffer; bytes of a longer datagram beyond that are
		// dropped by the channel, and flip() sets the limit to the count actually received.
		ByteBuffer bb = ByteBuffer.allocate(300);
		if(datagramChannel.isConnected()){
			datagramChannel.read(bb);
		}else{
			datagramChannel.receive(bb);
		}
		bb.flip();
		data = DataTypeConverter.bytesToHexString(bb.array(), bb.limit());
		Log4j.e("\n" + "udp receive = " + data +"\n");
		if(!TextUtils.isEmpty(data)){
		    // A reply starting with this fixed hex prefix and at least 28 hex chars long is an AP
		    // bind reply; the MAC is everything after the 16-char prefix except the last 12 chars,
		    // e.g. a 20-byte packet (40 hex chars) yields chars 16 to 28, a 12-char MAC.
		    if(data.startsWith("3230323641504F4B") && data.length() >= 28)
        	{
        		String mac = data.substring(16, data.length() - 12);
        		Log4j.e("AP绑定返回数据包 = " + data);
        		Intent i = new Intent("com.smarthome.action_add_device_ap");
        		i.putExtra("smartdevice.mac", mac);
				sendBroadcast(i);
        	}else{
        		isOneKeyFeedback(data);
        	}
		}
		
	}
	
	/**
	 * 发送数据包
	 * @param data
	 * @param ip
	 * @param port
	 */
	private void sendUdpPacket(final String data, final String ip,final int port){
		if(udpChannel != null){
			// Sending runs on a new thread because the calling broadcast receiver runs on the main
			// thread, where Android forbids network I/O.
			new Thread(){
				@Override
				public void run() {
					try {
						udpChannel.send(ByteBuffer.wrap(DataTypeConverter.hexStringToBytes(data)), new InetSocketAddress(ip, port));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}.start();
			
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 解密返回的数据包
	 * @param data
	 */
	boolean isOneKeyFeedback(String data){
		boolean isOneKeyFb = false;
		// Handles only packets starting with "0024" and at least 60 hex chars long: the first 16
		// hex chars stay clear, the rest is decrypted with Constants.APP_TOKEN, and from header
		// plus decrypted hex the MAC is taken at 30–42, the type at 52–60 and the verify code from
		// 60 on. A decrypted part under 44 hex chars makes substring throw.
		if(data.startsWith("0024") && data.length() >= 60){
			String header = data.substring(0, 16);
			String encryptHex = data.substring(16);
			byte[] rawHexBytes = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), HexHelper.hexStringToBytes(encryptHex));
			String rawHex = HexHelper.bytesToHexString(rawHexBytes);
			String allString = header + rawHex;
			String deviceMac = allString.substring(30, 42);
			String deviceType = allString.substring(52, 60);
			String deviceVCode = allString.substring(60);
			isOneKeyFb = true;
			Intent intent = new Intent("com.smarthome.action_add_device");
			intent.putExtra("deviceMac", deviceMac);
			intent.putExtra("deviceType", deviceType);
			intent.putExtra("deviceVCode", deviceVCode);
			sendBroadcast(intent);
		}
		return isOneKeyFb;
	}
	
	
	private class UdpDataReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String dgram = intent.getStringExtra("data");
			String ip = intent.getStringExtra("ip");
			// A missing port extra falls back to 10000.
			int port = intent.getIntExtra("port", 10000);
			sendUdpPacket(dgram, ip, port);
		}
	
	}
	
	
}
