/*
 * Keeps one TCP connection to a fixed server and serves it with two long-lived threads: a reader
 * that hex-encodes incoming bytes for TcpResponseHandler, and a loop that sends heartbeats and
 * resends cached outgoing packets from PacketManager. The static tcpChannelIsReady flag ties them
 * together: the reader sets it once connected, any read or write failure clears it, the sender
 * idles while it is false, and startTcpDeamon and the Wi-Fi receiver only start a new connection
 * while it is false. Losing the link resets shared session values and broadcasts
 * "network.disconnect", and reconnects are scheduled after delays.
 */
package com.weltenia.api.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class ConnectService extends IntentService {

	private static final String TAG = ConnectService.class.getSimpleName();
	/**
	 * Replaced on each connect and set to null when a connect fails; the reader thread treats null
	 * as failure, and sendTcpPacket checks it before writing.
	 */
	Socket socket;//与server通讯的Socket对象  
	InputStream inStream;
	OutputStream outStream;
	
	Thread initTcpChannelThread, dellPacketThread;
	public static boolean tcpChannelIsReady = false;

    public ConnectService(){
         super("");
    }
    
    public ConnectService(String name) {
        super(name);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 连接远程服务器
     */
	private void openTcpChannel(){
		try {
			if(socket != null){
				socket = null;
			}
			socket = new Socket();  
			// Blocks for up to 20 seconds; a timeout or refused connection throws IOException,
			// which leaves socket null for the reader thread to detect.
			socket.connect(new InetSocketAddress("tcp.server.example", 2026), 20000); 
			socket.setReuseAddress(true);
			if(!socket.isConnected()){
				Log4j.e("socket连接失败，重新连接");
				socket.connect(new InetSocketAddress("tcp.server.example", 2026), 20000); 
				socket.setReuseAddress(true);
			}
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			socket = null;
		}
    }
     
    private void startTcpDeamon(){
    	Log4j.i("startTcpDeamon ..");
    	// The guard stops a second connection from starting while one is ready. Before
    	// reconnecting, every known device is set back to START; the packet loop starts only if it
    	// is not already alive, and 5 seconds later initSmartApp runs only if the app status is
    	// still START.
    	if(!tcpChannelIsReady){
    		//NioService 重新启动，设备状态刷新为START
			Map<String, SmartDevice> devices = DeviceManager.getAllSmartDevices();
			Iterator<String> it = devices.keySet().iterator();
			while(it.hasNext()){
				String macAddr = it.next();
				SmartDevice device = devices.get(macAddr);
				device.setStatus(AbstractSmartDevice.DeviceStatus.START);
			}    		
        	initTcpChannel();
        	if(dellPacketThread == null || !dellPacketThread.isAlive()) dellPacket();
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
						Log4j.e("SdkApplication.getInstance().initSmartApp()");
						if(SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.START){
							SdkApplication.getInstance().initSmartApp();
						}
				}
			}, 5000L);
			Log4j.e("tcpChannelIsReady = " + tcpChannelIsReady);
    	}
    }
    
    /**
     * 注册网络监听广播
     */
    private void registerBroadcastReceiver(){
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction("network.close");//网络关闭消息
        getApplication().registerReceiver(broadcastReceiver, intentFilter);//注册网络监听广播
    }
    
    /**
     * 监听网络状态广播
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {      
      @Override      
      public void onReceive(Context context, Intent intent) {      
       String action = intent.getAction();
       Log4j.i("BroadcastReceiver onReceive///////////////////////////");
       if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {      
    	   Log4j.i("SUPPLICANT_CONNECTION_CHANGE_ACTION");
		   if(intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)) {//如果当前是连接的
 		   }else {//网络连接已经断开
	       }
	   }else if(action.equals("network.close")){
		   Log4j.e(">>>>>   收到TCP关闭通知  <<<<<<<<");
		   try{
			   // Closing the socket makes the reader's blocked read throw, which ends that thread;
			   // if the reader is running, its exit path sends a second disconnect notice.
			   if(socket != null) socket.close();
		   }catch(IOException e){
			   e.printStackTrace();
		   }
		   notifyNetworkDisconnect();
	   }else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {      
		   Log4j.i("NETWORK_STATE_CHANGED_ACTION");
		   Log4j.i("tcpChannelIsReady = " + tcpChannelIsReady);
		   NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		   if(info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED){
			   WifiManager myWifiManager = (WifiManager) 
					   context.getSystemService(Context.WIFI_SERVICE); 
			   WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
			   // Connects only on a usable Wi-Fi link: the SSID must be known (Android reports
			   // "<unknown ssid>" when it cannot tell), must not contain APModeManager.SSID, so
			   // joining the device's own access point starts nothing, and no channel may already
			   // be ready.
			   if(wifiInfo.getSSID() != null && !TextUtils.isEmpty(wifiInfo.getSSID()) 
					   && (!wifiInfo.getSSID().equals("<unknown ssid>")) && !(wifiInfo.getSSID().contains(APModeManager.SSID)) && !tcpChannelIsReady){
				   Log4j.e("ip = " + wifiInfo.getIpAddress());
				   //延时连接服务器
				   new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							startTcpDeamon();
						}
				   }, 10000L);	
				   
			   }
		   }else if(info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED){
			   Log4j.e("network is disconnected!!!!!!");
		   }
		}    
      }    
    }; 

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {	
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {	
		Log4j.e("##########################################");
		Log4j.e("unregisterReceiver");
		Log4j.e("##########################################");
	}
	

   	public IBinder onBind(Intent arg0)
   	{
   		return null;
   	}

   	@Override  
   	protected void onHandleIntent(Intent intent) {  
	      Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
	      Log4j.e("onHandleIntent");
	      Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
     	  // Runs on the IntentService worker thread: the connection starts first, then the Wi-Fi
     	  // receiver is registered on the Application context, so it is tied to the Application
     	  // rather than to this service.
     	  startTcpDeamon();
     	  registerBroadcastReceiver();
   	
   	} 
   	
   	/**
	 * 初始化TCP信道
	 */
	private void initTcpChannel(){
		initTcpChannelThread = new Thread(new Runnable() {
			@Override
			public void run() {
				openTcpChannel();
				if (socket== null){
					Log4j.e("tcpChannel or selector is null");
				}else{
	            	Log4j.e("Open tcpChannel OK");
				    try {  
		            	tcpChannelIsReady = true;
				        boolean isRead = true;  
				        int len = 0;  
				        byte [] recvBuf = new byte[1024];  
				        while(isRead){  
				        	if(!tcpChannelIsReady){
				        		Thread.sleep(500L);
				        	}else{
				        		try{
				        			// Each read hands on whatever bytes have arrived, up to 1024,
				        			// so one handleTcpResponse call may carry part of a server
				        			// packet or several packets.
				        			len= inStream.read(recvBuf);  
				        		}catch (IOException e) {
				        			e.printStackTrace();
				        			Thread.sleep(500L); 
				        			// A read error ends the loop without scheduling a reconnect; a
				        			// new attempt waits until startTcpDeamon is called again, for
				        			// example by the Wi-Fi receiver.
				        			tcpChannelIsReady = false;
				        			isRead = false;
				        			break;
				        		}
				        		Log4j.e("len = " + len);
				        		if(len == Integer.MAX_VALUE){
				        			Thread.sleep(500L); 
				        			continue;
				        		}
				        		if(len > 0){
				        			byte[] buf = new byte[len];  
				        			System.arraycopy(recvBuf, 0, buf, 0, len);
				        			String received = HexHelper.bytesToHexString(buf, buf.length);
				        			Log4j.w("receive = " + received);
				        			TcpResponseHandler.handleTcpResponse(ConnectService.this, received);
				        		}else if(len < 0){
				        			//服务器关闭了连接，5秒后重新连接
				        			isRead = false;
				        			// A return of -1 means the server closed the stream: the loop
				        			// ends and a reconnect is posted to the main looper for 5
				        			// seconds later. By then the exit code below has cleared the
				        			// flag, so startTcpDeamon's guard lets it run.
				        			new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
				        				@Override
				        				public void run() {
				        					startTcpDeamon();
				        				}
				        			}, 5000L);
				        		}else{
				        			Thread.sleep(500L);
				        		}
				        	}
				        }  
				    }catch(Exception e){  
				    	e.printStackTrace();
				    }
				    // Reached on every exit from the loop; clearing the flag pauses the packet
				    // loop and lets a later startTcpDeamon reconnect.
				    tcpChannelIsReady = false;
				    Log4j.e("NioService stop..");
			        try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					notifyNetworkDisconnect();
                }
			}
		});	
		initTcpChannelThread.start();
	}
	
	private void notifyNetworkDisconnect(){
		// Overwrites the shared token and server MAC with fixed default strings and sets the app
		// status back to START, the state the delayed initSmartApp in startTcpDeamon waits for.
		Constants.APP_TOKEN = "00000000";
		Config.SERVER_MAC = "000000000000";
		SdkApplication.getInstance().setAppStatus(SdkApplication.AppStatus.START);
		Intent intent = new Intent("network.disconnect");
		ConnectService.this.sendBroadcast(intent);
	}
   	
   	//处理TCP数据包状况
   	private void dellPacket(){
       	//TCP缓存排空、心跳包处理。
   		dellPacketThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Never exits; polls every 100 ms and does nothing while the channel is not ready.
				while(true){
					if(!tcpChannelIsReady){
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						//心跳包
						long curBeatTime = System.currentTimeMillis();
						// A heartbeat goes out only when more than 30 seconds have passed since
						// mLastBeatTime and the app status is READY.
						if(curBeatTime - SdkApplication.getInstance().mLastBeatTime > 30000L){
							if(SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY){
								SdkApplication.getInstance().heartBeat();
							}
						}
						
						//数据包处理
						Map<String, RetainPacket> packetMap = PacketManager.getAllCachedPacket();
						if(!packetMap.isEmpty()){
							Iterator<String> it = packetMap.keySet().iterator();
							while(it.hasNext()){
								String key = it.next();
								RetainPacket curRP = packetMap.get(key);
								if(curRP != null){
									long curTime = System.currentTimeMillis();
									long prevSendTime = curRP.getPrevSendTime();
										// Each cached packet is sent at most three times, more
										// than 10 seconds apart, then dropped with a FAIL notice.
										// For example, sends at 0 s, about 10.1 s and 20.2 s are
										// followed by removal on the first pass after about 30.3
										// s. Removal goes through the key-set iterator, which
										// deletes the entry from the map.
										if(prevSendTime == 0){
											sendTcpPacket(curRP.getHexPacket());
											curRP.setPrevSendTime(curTime);
											curRP.setCountSent(1);
										}else{
											if(curTime - prevSendTime > 10000L){
												int countSent = curRP.getCountSent();
												if(countSent < 3){
													sendTcpPacket(curRP.getHexPacket());
													curRP.setPrevSendTime(curTime);
													curRP.setCountSent(countSent+1);
												}else{
													//删除未完成的数据包
													it.remove();
													if(curRP.getPackObserver() != null){
														curRP.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
													}
												}
											}
										}
									}
							}
						}
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							Log.e(TAG, e.toString());
						}
					}
				}
			}
		});
   		dellPacketThread.start();
   	}
   	
   	/**
	 * 发送TCP数据包
	 * @param tcpPacket 二进制数据包
	 */
	private void sendTcpPacket(byte[] tcpPacket){
		// Writes the whole packet and flushes. A closed or missing socket only logs, so the packet
		// loop still counts the attempt and later retries or fails the packet.
		if(socket!=null && !socket.isClosed()){
        	String tcpKey = HexHelper.bytesToHexString(tcpPacket, tcpPacket.length);
			Log4j.i("send tcp = " + tcpKey);
        	try {
				outStream.write(tcpPacket, 0, tcpPacket.length);
				outStream.flush();
			} catch (IOException e) {
				Log4j.e("发送TCP包失败" + e.getMessage());
				Log4j.e("失败数据包内容 = " + tcpKey);
				e.printStackTrace();
				// A write error is treated as a lost link: the flag is cleared, the disconnect
				// notice is sent, and a reconnect is posted to the main looper for 5 seconds
				// later.
				tcpChannelIsReady = false;
				notifyNetworkDisconnect();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
					@Override
					public void run() {
						startTcpDeamon();
					}
				}, 5000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log4j.e("TCP is closed!!");
		}
	}
   
}
