/*
 * Lets the user create or change one device timer. onCreate looks the timer up by the handle and
 * timerId extras in the kit's timer info, then fills the start, end and repeat fields. save reads
 * those fields back, looks the timer up again the same way, and sends it with timerSet before
 * closing. A timerId of 0 means a new timer: a period timer when the device supports them, a base
 * timer otherwise. The shared week field holds the repeat days as a bitmask; setWeekViews reads it
 * and the day dialog rewrites it. The time pickers only change the text views, so save depends on
 * their HH:mm text.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galaxywind.wukit.clibinterface.ClibBaseTimer;
import com.galaxywind.wukit.clibinterface.ClibPeriodTimer;
import com.galaxywind.wukit.clibinterface.ClibTimerInfo;
import com.galaxywind.wukit.kitapis.KitTimerApi;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PluginTimerEditActivity extends BaseActivity implements WukitEventHandler, View.OnClickListener {
	private ActionBar mActionBar;
	private TextView   mModeTv;
	private TextView   mTempTv;
	private TextView   mSTimeTv;
	private TextView   mETimeTv;
	private TextView   mRepeatTv;
	/**
	 * Device handle from the launching extras; every timer lookup, set and delete and the event
	 * registration use it.
	 */
	private int handle;
	/**
	 * Id of the edited timer, also written back into the timer on save, so a new timer is sent
	 * with id 0.
	 */
	private byte timerId;
	private KitTimerApi timerApi;
	/**
	 * Repeat days as a bitmask, bit 0 for Monday through bit 6 for Sunday, matching the labels
	 * setWeekViews appends.
	 */
	private byte week;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit);
		
		mModeTv = (TextView) findViewById(R.id.mode);
		mTempTv = (TextView) findViewById(R.id.t);
		mSTimeTv = (TextView) findViewById(R.id.stime);
		mETimeTv = (TextView) findViewById(R.id.etime);
		mRepeatTv = (TextView) findViewById(R.id.repeat);
		
		mModeTv.setOnClickListener(this);
		mTempTv.setOnClickListener(this);
		mSTimeTv.setOnClickListener(this);
		mETimeTv.setOnClickListener(this);
		mRepeatTv.setOnClickListener(this);
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
	    mActionBar.setTitle("定时器");
	    mActionBar.getSumbitView().setText("保存");
	    mActionBar.getSumbitView().setOnClickListener(this);
		
	    // getExtras is used without a null check, so the screen must be started with extras, as
	    // the list screen does.
	    Bundle b = this.getIntent().getExtras();
	    handle = b.getInt("handle",0);
	    timerId = b.getByte("timerId");  //如果是0 则表示是添加 否则为删除或者修改timerId的定时器
	    
	    // timerApi is assigned only when the global kit implements KitTimerApi.
	    if(GlobalApplication.getKit() instanceof KitTimerApi)
	    	timerApi = (KitTimerApi)GlobalApplication.getKit();

        ClibPeriodTimer pt = null;
	    ClibBaseTimer t =null;
	    // Only the id travels in the intent; the timer itself is looked up here and again in save.
	    ClibTimerInfo tinfo = timerApi.timerGetInfo(handle);
	    if(tinfo == null) return ;
	    if(timerId != 0)
	    {
	    	// Linear scan for the matching id; when period timers are supported the match is cast
	    	// to ClibPeriodTimer, so every element must be of that type then.
	    	for(ClibBaseTimer tmp : tinfo.timers)
	    	{
	    		if(tmp.id == timerId)
	    		{
	    			if(!tinfo.is_support_period_timer)
	    				t = tmp;
	    			else
	    				pt = (ClibPeriodTimer) tmp;
	    			break;
	    		}
	    	}
	    }
	    else//添加定时器
	    {
	    	// A new timer, of the kind the device supports, starts with default field values, so the
	    	// times shown come from those defaults.
	    	if(tinfo.is_support_period_timer)
	    		pt = new ClibPeriodTimer();
	    	else
	    		t = new ClibBaseTimer();
	    }
	    // A timer no longer in the list (deleted meanwhile) leaves the screen empty, as no info does.
	    if(pt == null && t == null) return ;
	   
	   if(tinfo.is_support_period_timer)//设置界面
	   {
        pt.id = timerId;
         // The end time is start minutes plus duration, wrapped once past midnight: 22:30 with
         // duration 120 gives 1350+120=1470, minus 1440 = 30, shown as 00:30.
         int startPeriod = pt.hour*60+pt.minute;
         int endPeriod = startPeriod + pt.duration;
         if(endPeriod >= 1440)
             endPeriod = endPeriod -1440;
         int eHour = endPeriod/60;
         int eMin = endPeriod%60;

	     mSTimeTv .setText(String.format("%02d", pt.hour)+":"+String.format("%02d", pt.minute));
	     mETimeTv.setText(String.format("%02d", eHour)+":"+ String.format("%02d", eMin));
	     // Keeps the loaded mask so the day dialog and save start from it.
	     week = pt.week;
	     setWeekViews(pt.week);
	   }
	  else
	  {
	     // Base timers carry no duration, so only the start field is filled.
	     t.id = timerId;
	     mSTimeTv.setText(String.format("%02d", t.hour)+":"+String.format("%02d", t.minute));
	     week = t.week;
	     setWeekViews(t.week);
	  }
	}
	
	/**
	 * Concatenates the label of each set bit 0..6 in order, with no separator, and shows the
	 * every-day label only when all seven are set. Bit 7 is never read, and a mask of 0 leaves the
	 * text empty. E.g. 0x05 shows the Monday and Wednesday labels joined.
	 */
	protected void setWeekViews(byte week)
	{
		// A negative byte is sign-extended to int, which leaves bits 0 to 6 unchanged.
		int day0 = getBitN(week, 0);
		int day1 = getBitN(week, 1);
		int day2 = getBitN(week, 2);
		int day3 = getBitN(week, 3);
		int day4 = getBitN(week, 4);
		int day5 = getBitN(week, 5);
		int day6 = getBitN(week, 6);
		boolean everydayflag = true;
		StringBuffer buf = new StringBuffer();
		if(day0 == 1)
		{
			buf.append("周一");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day1 == 1)
		{
			buf.append("周二");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day2 == 1)
		{
			buf.append("周三");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day3 == 1)
		{
			buf.append("周四");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day4 == 1)
		{
			buf.append("周五");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day5 == 1)
		{
			buf.append("周六");
		}
		else
		{
			everydayflag = false;
		}
		
		if(day6 == 1)
		{
			buf.append("周日");
		}
		else
		{
			everydayflag = false;
		}
		
		if(everydayflag)
		{
			mRepeatTv.setText("每天");
		}
		else
		{
			mRepeatTv.setText(buf.toString());
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers for events 400 to 499 of this device while the screen is visible; onStop
		// removes the registration.
		GlobalApplication.getKit().registerEvent(400, 499, handle, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.getKit().unRegisterEvent(this);
	}

	/**
	 * Returns minutes from start to end, adding a day when the end is earlier: 23:00 to 01:00
	 * gives 60, below 1380, so 60+1440-1380 = 120. Equal times give 0.
	 */
	private short calcDuration(byte sh,byte sm, byte eh,byte em)
	{
		if(eh == 255)
			return  -1;

		int s = sh*60+sm;
		int e = eh*60+em;
		
		if(e>=s)
			return (short)(e-s);
		
		e += 24*60;
		s = (short)(e-s);
		
		return (short) s; 
	}
	
	/**
	 * Deletes only an existing timer (nonzero id), then closes in either case.
	 */
	public void onClickDel(View v)
	{
		if(timerId != 0)
			timerApi.timerDelete(handle, timerId);
		this.finish();
	}
	
	@Override
	public void callback(int wukitEvent, int obj_handle, int err_no) {
		switch (wukitEvent) {
			default:
				break;
		}
	}

	/**
	 * Opens a 24-hour picker preset from the field's HH:mm text. OK writes the picked time back
	 * zero-padded and closes; Cancel just closes. Nothing reaches the device until save.
	 */
	protected void popupTimePicker(final  TextView textview) {
		
		String date = textview.getText().toString();
		if (date == null || TextUtils.isEmpty(date)) {
			Date dat = new Date();
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm");
			date = timeFormat.format(dat);
		}
		
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_selector, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("修改分组");
	    builder.setView(view);
	    builder.create();
	    final TimePicker mPicker = (TimePicker) view.findViewById(R.id.date);
	    mPicker.setIs24HourView(true);
	    
	    //initTimeString 08:40 为例
	    String[] array = date.split(":");
	    // The picker is preset only when the text splits into exactly two parts; parseInt throws
	    // on a part that is not a number.
	    if ((array != null) && (array.length == 2)) {
		    int hour = Integer.parseInt(array[0]);
			int minute = Integer.parseInt(array[1]);
			mPicker.setCurrentHour(hour);
			mPicker.setCurrentMinute(minute);
	    }
	    // The shown dialog is kept so the layout's own OK and Cancel buttons can dismiss it.
	    final AlertDialog dialog = builder.show();
	   
	    View btnOk = view.findViewById(R.id.ok);
	    btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = mPicker.getCurrentHour();
				int minute = mPicker.getCurrentMinute();
				// Zero-padded so save can parse it as HH:mm and a later popup can split it on ':'.
				String date = String.format("%02d", hour)+":"+String.format("%02d", minute);
				textview.setText(date);
				dialog.dismiss();
			}
		});
	    
	    View btnCancel = view.findViewById(R.id.cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Parses both fields, derives the duration, refetches the timer as onCreate does, and
	 * overwrites its start, repeat mask and on state before timerSet, the toast and finish. Base
	 * timers get everything but the duration.
	 */
	protected void save()
	{
		String stimeStr = mSTimeTv.getText().toString();
		String etimeStr = mETimeTv.getText().toString();
		Date startDate = DateUtil.parseDate(stimeStr, "HH:mm");
		Date endDate = DateUtil.parseDate(etimeStr, "HH:mm");
		// The fields stay empty when onCreate found no timer, and an empty field does not parse.
		if(startDate == null || endDate == null) return ;
		// Only the hour and minute of each parsed Date are used.
		byte sh = (byte) startDate.getHours();
		byte sm = (byte) startDate.getMinutes();
		byte eh = (byte) endDate.getHours();
		byte em = (byte) endDate.getMinutes();
		short duration = calcDuration(sh, sm, eh, em);
		
		ClibPeriodTimer pt = null;
	    ClibBaseTimer t =null;
	    // With no timer info, or no timer of this id, this returns without saving or closing.
	    ClibTimerInfo tinfo = timerApi.timerGetInfo(handle);
	    if(tinfo == null) return ;
	    if(timerId != 0)
	    {
	    	for(ClibBaseTimer tmp : tinfo.timers)
	    	{
	    		if(tmp.id == timerId)
	    		{
	    			if(!tinfo.is_support_period_timer)
	    				t = tmp;
	    			else
	    				pt = (ClibPeriodTimer) tmp;
	    			break;
	    		}
	    	}
	    }
	    else//添加定时器
	    {
	    	if(tinfo.is_support_period_timer)
	    		pt = new ClibPeriodTimer();
	    	else
	    		t = new ClibBaseTimer();
	    }
	    if(pt == null && t == null) return ;
	    if(tinfo.is_support_period_timer)
	    {
	    	pt.id = timerId;
	    	pt.hour = sh;
	    	pt.minute = sm;
	    	pt.week = week;
	    	// onoff is set to true on every save, whatever it was before.
	    	pt.onoff = true;
	    	pt.duration = duration;
	        timerApi.timerSet(handle, pt);		    
	    }
	    else
	    {
	    	t.id = timerId;
	    	t.hour = sh;
	    	t.minute = sm;
	    	t.week = week;
	    	t.onoff = true;
	    	timerApi.timerSet(handle, t);
	    }
	    
	    this.toast("设置成功");
	    this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			save();
			break;
		case R.id.stime:
			popupTimePicker(mSTimeTv);
			break;
		case R.id.etime:
			popupTimePicker(mETimeTv);
			break;
		case R.id.repeat:
			showSettingDialog();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 返回param的第n位（0或1）
	 */
	protected int getBitN(int param, int n){
		// Masks with 2^n and shifts back down, giving 0 or 1: getBitN(0x05, 2) = (4 & 5) >> 2 = 1.
		return ((int) Math.pow(2, n) & param) >> n;
	}
	/**
	 * Shows seven checkboxes, day1..day7 preset from bits 0..6 of week. OK rebuilds week from the
	 * checked boxes and refreshes the repeat text; Cancel leaves week untouched. The mask only
	 * reaches the device when save runs.
	 */
	protected void showSettingDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_edit_week, null);
		
		final CheckBox dayCb1, dayCb2, dayCb3, dayCb4, dayCb5, dayCb6, dayCb7;
		dayCb1 = (CheckBox) view.findViewById(R.id.day1);
		dayCb2 = (CheckBox) view.findViewById(R.id.day2);
		dayCb3 = (CheckBox) view.findViewById(R.id.day3);
		dayCb4 = (CheckBox) view.findViewById(R.id.day4);
		dayCb5 = (CheckBox) view.findViewById(R.id.day5);
		dayCb6 = (CheckBox) view.findViewById(R.id.day6);
		dayCb7 = (CheckBox) view.findViewById(R.id.day7);

		int day0 = getBitN(week, 0);
		int day1 = getBitN(week, 1);
		int day2 = getBitN(week, 2);
		int day3 = getBitN(week, 3);
		int day4 = getBitN(week, 4);
		int day5 = getBitN(week, 5);
		int day6 = getBitN(week, 6);
		//取其中的值如果是1 说明选择了这一天 则选中
		dayCb1.setChecked(day0==1);
		dayCb2.setChecked(day1==1);
		dayCb3.setChecked(day2==1);
		dayCb4.setChecked(day3==1);
		dayCb5.setChecked(day4==1);
		dayCb6.setChecked(day5==1);
		dayCb7.setChecked(day6==1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择日期");
		builder.setView(view);
		builder.create();

		final AlertDialog dialog = builder.show();

		Button okButton = (Button)view. findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<CheckBox> list = new ArrayList<>();
				list.add(dayCb1);
				list.add(dayCb2);
				list.add(dayCb3);
				list.add(dayCb4);
				list.add(dayCb5);
				list.add(dayCb6);
				list.add(dayCb7);
				//每个选中的日期置对应的第i位
				week = 0;
				for (int i=0; i<list.size(); i++)
				{
					if (list.get(i).isChecked() == true)
					{
						// The compound assignment narrows to byte; with i at most 6 the mask stays
						// at or below 0x7F and never turns negative.
						week |= 0x0001 << i;
					}
				}
				setWeekViews(week);
				dialog.dismiss();
			}
		});

		View btnCancel = view. findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
}
