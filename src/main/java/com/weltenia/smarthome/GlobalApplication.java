/*
 * Application object that holds process-wide state: the singleton instance, the preference
 * manager, the screen size, the logged-in user, the HTTP client and the device kit. onCreate sets
 * these up in order: preferences, a one-shot location request, a crash handler, screen metrics,
 * the smart-app SDK, then the kit. Because the kit comes last, getKit returns null until onCreate
 * has finished. Activities register themselves in mActivityList, and the clear methods finish them
 * in bulk.
 */
package com.weltenia.smarthome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galaxywind.utils.LogHelp.LogHelp;
import com.galaxywind.wukit.support_devs.eh_wk.EhAirplugKit;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.api.SdkApplication;
import com.weltenia.smarthome.config.PfUtil;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class GlobalApplication extends Application  {
	public static String URL_BUY="http://www.vendor.example";
	public static String URL_ABOUT="http://www.vendor.example";
	public static String URL_HELP="http://cs.vendor.example/wx/list.aspx?id=40";
	
	private final OkHttpClient client = new OkHttpClient();
	public Tag currentTag;
	/**
	 * Filled by BaseActivity in creation order and pruned in its onDestroy, so index 0 is the
	 * oldest live screen.
	 */
	public List<Activity> mActivityList=new ArrayList<Activity>();
	public int clearIndex=0;
	private static final String TAG=GlobalApplication.class.getName();
	
	protected LocationClient mLocationClient=null;
	
	private static GlobalApplication mInstance=null;

	public static synchronized GlobalApplication getInstance(){
		return mInstance;
	}
    /**
     * Static but assigned in onCreate, so reads before that see null.
     */
    public static PfUtil PREF_MANAGER;
	/**
	 * Defaults used until start() overwrites them with the real display size.
	 */
	public static int WINDOWS_WIDTH_PX=720;
	public static int WINDOWS_HEIGHT_PX=1280;
	
	private Map<String, String> deviceInfos = new HashMap<String, String>();
	private static AirplugKit sdk;
	public void setUser(User user) {
		mUser = user;
	}
	public User getLoginUser() {
		return mUser;
	}
	
	private User mUser;

	public static AirplugKit getKit() {
		return sdk;
	}

	private void startApp(){
		sdk= EhAirplugKit.getInstance_2();
		sdk.init(getApplicationContext());
		LogHelp.SetAllDebugEnable(false);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance works in the callbacks started below, such as the location
		// listener.
		mInstance=this;
		PREF_MANAGER=PfUtil.getInstance();
		PREF_MANAGER.init(getApplicationContext());
		
		startLocation();
		//crash
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable throwable) {
				// On any uncaught exception, a new thread appends the message and stack trace to a
				// log file on external storage. It then collects device info, releases the kit,
				// finishes every registered activity and exits the process with status 1.
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						File logf= new File(Environment.getExternalStorageDirectory() + File.separator + "Log2026.txt");
						// The stack trace is printed into memory first so it can be written out as
						// one string.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						PrintStream ps = new PrintStream(baos);
						LogWriter mLogWriter= null;
						try {
							mLogWriter = LogWriter.open(logf.getAbsolutePath());
							if(mLogWriter!=null&&throwable!=null){
							 	throwable.printStackTrace(ps);
							 	ps.flush();
						 		mLogWriter.print(throwable.getLocalizedMessage());
							 	mLogWriter.print(new String(baos.toByteArray()));
							}
						} catch (IOException e) {
							Log.d("2026",e.getMessage());
						}
				
					    handleException(throwable);
						finish();
						System.exit(1);
						Looper.loop();
					}
				}).start();
				Log.e(TAG,throwable.getMessage(),throwable);
			}
		});
		
		start();
		
		mInstance=this;
        SdkApplication.getInstance(getApplicationContext()).initSmartApp();

		startApp();
	}
    
	public void start(){
		WINDOWS_HEIGHT_PX=getResources().getDisplayMetrics().heightPixels;
		WINDOWS_WIDTH_PX=getResources().getDisplayMetrics().widthPixels;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		}else {
		}
	}
	
	/**
	 * Requests a high-accuracy fix with address and direction; the listener stops the client after
	 * the first result.
	 */
	private void startLocation(){
		mLocationClient=new LocationClient(getApplicationContext());
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		
		HDLocationLister mLocationListener=new HDLocationLister();
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		
	}
	 public OkHttpClient getHttpClient() {
		    return client;
	  }
	public void clearActivityList(){
		for(int i=0;i<mActivityList.size();i++){
			Activity activity=mActivityList.get(i);
			activity.finish();
		}
		mActivityList.clear();
	}
	/**
	 * Finishes doSize activities sitting just below the top one and keeps the top screen. For
	 * example, size 5 and doSize 2 give k=2, so indices 3 then 2 are removed, leaving the first
	 * two and the last. Counting downward keeps the lower indices valid while entries are removed.
	 */
	public void clearActivityListInSize(int doSize){
		int k= mActivityList.size()-(doSize+1);
		for(int i= mActivityList.size()-2;i>=k;i--){
			Activity activity=mActivityList.get(i);
			activity.finish();
			mActivityList.remove(i);
		}
	}
	/**
	 * doIndex is one-based: 1 finishes the first registered activity, and 0 does nothing.
	 */
	public void clearActivityListInIndex(int doIndex){
		if(doIndex!=0){
			int k=doIndex-1;
			Activity activity=mActivityList.get(k);
			activity.finish();
			mActivityList.remove(k);
		}
	}
	
	/**
	 * Releases the kit through onTerminate before finishing every activity.
	 */
	public void finish(){
		onTerminate();
		clearActivityList();
		System.gc();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		sdk.release();
	}
	
	class HDLocationLister implements BDLocationListener{
		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only results with an address update the city; either way the client is stopped, so
			// one callback ends the request.
			String mAddr=location.getAddrStr();
			if(!TextUtils.isEmpty(mAddr)){
				String mCity=location.getCity();
				if(!TextUtils.isEmpty(mCity)){
					// Drops the last character whenever the name contains 市, so a name ending in
					// that suffix is stored without it.
					if(mCity.contains("市")){
						mCity=mCity.substring(0, mCity.length()-1);
					}
					// Saves the city and broadcasts the "baidu.location" action so listening
					// screens can reload it.
					GlobalApplication.getInstance().PREF_MANAGER.putString("city",mCity);
					Intent bindInfoIntent=new Intent("baidu.location");
					sendBroadcast(bindInfoIntent);
				}
				
			}
			mLocationClient.stop();
		}
	}

	/**
	 * Collects device info for a non-null throwable; on null it returns false and does nothing.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		collectDeviceInfo(this);
		saveCrashInfo2File(ex);
		return true;
	}
	
	/**
	 * 收集设备参数信息
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// Stores the version name and code, then every declared Build field read by reflection, in
		// deviceInfos. Each field is read in its own try, so one failure is logged and skipped. An
		// exception from getPackageInfo skips the Build fields too.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfos.put("versionName", versionName);
				deviceInfos.put("versionCode", versionCode);
			}
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					deviceInfos.put(field.getName(), field.get(null).toString());
					Log.d(TAG, field.getName() + " : " + field.get(null));
				} catch (Exception e) {
					Log.e(TAG, "an error occured when collect crash info", e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
	}

	private String saveCrashInfo2File(Throwable ex) {
		return null;
	}
	
}
