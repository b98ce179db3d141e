/*
 * Shows a wall-hung boiler (RocDevice, taken from the inherited mDevice) and lets the user switch
 * it on or off, toggle winter/summer, pick a heating water temperature and confirm a reset. onInit
 * fills the fault-code table that onInitViews later uses to explain a reported exception.
 * onInitViews paints flame, power, temperatures, season and fault text from the device state.
 * Power and season clicks write to the device directly, while reset and temperature open dialogs.
 * Each user action records an analytics event through UmengUtil.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.RocDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;
import com.weltenia.smarthome.youshang.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 壁挂炉详情界面
 */
public class RocDetailActivity extends SmartDeviceDetailActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	private ImageView mFireImageView;
	private TextView mTmpSettingView;
	private TextView mActiveTmpView;
	private TextView mResetView;
	private ImageView mOnOffImageView;
	private TextView mSeasonTv;
	private TextView mErrorTv;
	
	
	
	/**
	 * Maps device fault codes to display text and is filled in onInit, so it must be ready before
	 * onInitViews. E6 and E7 share a message, and codes with no entry, such as E8, are shown as an
	 * unknown fault.
	 */
	HashMap<String,String> ERROR_TABLE = new HashMap<String, String>();
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_roc_detail);
		ERROR_TABLE.put("E1", "点火失败故障");
		ERROR_TABLE.put("E2", "超温故障");
		ERROR_TABLE.put("E3", "排烟故障");
		ERROR_TABLE.put("E4", "水压故障");
		ERROR_TABLE.put("E5", "残火故障");
		ERROR_TABLE.put("E6", "温度传感器故障");
		ERROR_TABLE.put("E7", "温度传感器故障");
		ERROR_TABLE.put("E9", "防冻保护");
	}

	@Override
	protected void onFindViews() {
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("壁挂炉");
		
		mTmpSettingView = (TextView) findViewById(R.id.setting);
		mTmpSettingView.setOnClickListener(this);

		mActiveTmpView = (TextView) findViewById(R.id.tmp);
		
		mResetView = (TextView) findViewById(R.id.reset);
		mResetView.setOnClickListener(this);
		
		mFireImageView = (ImageView) findViewById(R.id.fire);
		mOnOffImageView = (ImageView) findViewById(R.id.onoff);
		mOnOffImageView.setOnClickListener(this);
		mErrorTv = (TextView) findViewById(R.id.exception);
		
		mSeasonTv = (TextView) findViewById(R.id.season);
		mSeasonTv.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {

		RocDevice device = (RocDevice) mDevice;
		mFireImageView.setImageResource(device.isFire() ? R.drawable.fire_state: R.drawable.fire_state_off);
		mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.drawable.device_open : R.drawable.device_closed);
		
		mActiveTmpView.setText(device.getTempActive() + "℃");

		mTmpSettingView.setText(device.getTempSetting() + "℃");
		
		//季节转换
		boolean isWinter = device.getSeason() == 0;
		mSeasonTv.setText(isWinter ? "冬" : "夏");
		
		boolean hasException = device.getException();
		String code = device.getExceptionCode();
		
		// Fault text appears only when the device flags an exception, and the raw code is always
		// shown next to the looked-up message.
		if(hasException){
			mErrorTv.setVisibility(View.VISIBLE);
			if (ERROR_TABLE.containsKey(code)){
				mErrorTv.setText("故障提示：" + ERROR_TABLE.get(code) + "\n故障代码：" + code);
			}else{
				mErrorTv.setText("故障提示：未知故障\n故障代码：" + code);
			}
		}else{
			mErrorTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		RocDevice device = (RocDevice) mDevice;

		switch (v.getId()) {
		case R.id.reset:
			showResetDialog();
			break;
			
		case R.id.onoff:{

			// Requests the opposite of the current power state, then repaints from what the device
			// reports afterwards rather than from the requested value.
			device.open(!device.isStatusOnOff());
			mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.drawable.device_open
					: R.drawable.device_closed);
			notifySmartDeviceDataChanged();
			
			// 记录事件
			HashMap<String, String> mAttrs = new HashMap<String, String>();
			mAttrs.put("device", mDevice.getDeviceEntity().getPrdtype());
			// The event carries the power state after the toggle, as "true" or "false".
			mAttrs.put("on", device.isStatusOnOff() + "");
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerLock, mAttrs);
		}break;
			
		case R.id.setting:
			showTempSetting();
			break;
			
		case R.id.season:{
			//转换季节
			boolean isWinter = device.getSeason() == 0;
			
			Log4j.e(isWinter ? "当前为冬" : "当前为夏");
			
			// Flips between 0 and 1 and commits; the label is set from the value before the flip,
			// so winter (0) becomes summer and the label shows summer.
			device.setSeason(isWinter ? 1 : 0);
			device.commit(null);
			mSeasonTv.setText(isWinter ? "夏" : "冬");
			
			//记录事件
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerSeason,new HashMap<String, String>());
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void setTempView() {
		// Refreshes only the set-temperature label from the device.
		mTmpSettingView.setText(((RocDevice) mDevice).getTempSetting() +"℃");
	}

	/**
	 * 复位
	 */
	protected void showResetDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("当壁挂炉遇到某些故障自动锁定后，点击复位，壁挂炉将重新启动，尝试清除故障。\n如复位后壁挂炉仍不可用，请联系售后服务解决。");

		builder.setTitle("复位壁挂炉");

		builder.setPositiveButton("复位", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Confirming dismisses the dialog, shows a success toast and records the reset
				// event.
				dialog.dismiss();
				toast("复位成功");
				RocDevice mDevice = (RocDevice) RocDetailActivity.this.mDevice;
				
				//记录事件
				UmengUtil.Event(RocDetailActivity.this, UmengUtil.UmengEventId.EventBoilerReset, new HashMap<String, String>());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	
	/**
	 * 温度设置
	 */
	protected void showTempSetting() {

		// 55 labels cover 31 to 85 inclusive (85 - 31 + 1), with index = degree - 31.
		final String[] temp = new String[55];
		for(int i=31; i<=85; i++) 
		{ 
			temp[i-31] = i+"℃";
		} 

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_temp, null);

		final WheelView wheelView = (WheelView) view.findViewById(R.id.main_wv);

		// Preselects the current setting using the same offset: a setting of 60 degrees selects
		// index 29.
		wheelView.setSeletion(((RocDevice) mDevice).getTempSetting()-31); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置采暖热水温度");
		builder.setView(view);
		builder.create();

		// builder.show() creates and displays the dialog, and the returned instance is the one the
		// buttons dismiss.
		final AlertDialog dialog = builder.show();


		Button okButton = (Button) view.findViewById(R.id.ok);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String selectItem = wheelView.getSeletedItem();
				mTmpSettingView.setText(selectItem);
				
				RocDevice device = (RocDevice) mDevice;
				// Converts the chosen index back to degrees, so index 29 gives 60. The label above
				// is set from the item text, which holds the same value with a degree sign.
				device.setTemp(wheelView.getSeletedIndex()+31);
				
				dialog.dismiss();
				
				// 记录事件
				HashMap<String, String> mAttrs = new HashMap<String, String>();
				mAttrs.put("device", mDevice.getDeviceEntity().getPrdtype());
				mAttrs.put("T", (wheelView.getSeletedIndex() + 31) + "");
				UmengUtil.Event(RocDetailActivity.this, UmengUtil.UmengEventId.EventBoilerT, mAttrs);
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// set data
		wheelView.setOffset(1);
		wheelView.setItems(Arrays.asList(temp)); 
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				
				
			}
		}); 
	}
	
}
