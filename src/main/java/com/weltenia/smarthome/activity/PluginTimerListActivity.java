/*
 * Lists the device's timers and lets the user add, edit, delete or toggle them. onInit reads the
 * handle extra and the kit; onFindViews binds the adapter, registers for events 0 to 99 and loads
 * the timer info. Event 4 reloads that info and redraws. Add and row taps open
 * PluginTimerEditActivity with the handle and a timerId, 0 for a new timer. A long press asks
 * before timerDelete, and a row's switch flips enable and sends the timer with timerSet.
 * TimerAdapter reads the shared timerInfo field.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galaxywind.wukit.clibinterface.ClibBaseTimer;
import com.galaxywind.wukit.clibinterface.ClibPeriodTimer;
import com.galaxywind.wukit.clibinterface.ClibTimerInfo;
import com.galaxywind.wukit.kitapis.KitTimerApi;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class PluginTimerListActivity extends BaseActivity implements View.OnClickListener, WukitEventHandler, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
	private ActionBar mActionBar;
	private ListView mTimerListView;
	private KitTimerApi timerApi;
	/**
	 * Snapshot the adapter reads; null until onFindViews and replaced only there and when event 4
	 * arrives.
	 */
	private ClibTimerInfo timerInfo;
	private int handle;
	
	private TimerAdapter adapter = new TimerAdapter();
    
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_plugin_timer_list);
		handle = this.getIntent().getIntExtra("handle", 0);
		// timerApi is assigned only when the global kit implements KitTimerApi.
		if(GlobalApplication.getKit() instanceof KitTimerApi)
	    	timerApi = (KitTimerApi)GlobalApplication.getKit();
	}
	

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mTimerListView = (ListView) findViewById(R.id.timer_list);
		mTimerListView.setAdapter(adapter);
		mTimerListView.setOnItemLongClickListener(this);
		mTimerListView.setOnItemClickListener(this);
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
	    mActionBar.setTitle("定时器");
	    mActionBar.getSumbitView().setText("添加");//submit - add
	    mActionBar.getSumbitView().setOnClickListener(this);
	    
	    // Released in onDestroy rather than onStop, so events that arrive while the edit screen is
	    // on top still reach callback.
	    GlobalApplication.getKit().registerEvent(0, 99, handle, this);
		timerInfo = timerApi.timerGetInfo(handle);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalApplication.getKit().unRegisterEvent(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			{   //add timer
				Intent it = new Intent();
			    it.putExtra("handle", handle);
		    	// A timerId of 0 tells the edit screen to build a new timer.
		    	it.putExtra("timerId", 0);
		    	it.setClass(this, PluginTimerEditActivity.class);
		    	startActivity(it);
			}
			break;
		default:
			break;
		}
		
	}

	
	@Override
	public void callback(int wukitEvent, int obj_handle, int err_no) {
		switch (wukitEvent) {
			// Only event 4 is acted on: it refetches the timer info and redraws the list; other
			// events in the registered range are ignored.
			case 4:
				timerInfo = timerApi.timerGetInfo(handle);
				adapter.notifyDataSetChanged();
				break;
			default:break;
		}
	}

	/**
	 * 返回param的第n位（0或1）
	 */
	protected int getBitN(int param, int n){
		return ((int) Math.pow(2, n) & param) >> n;
	}

	
	/**
	 * Walks bits 0..6 like the edit screen but returns the text. All seven set gives the every-day
	 * label, none set gives the no-repeat label, and otherwise the labels of the set days are
	 * joined: 0x03 gives the Monday and Tuesday labels.
	 */
	protected String setWeekViews(byte week)
	{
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
			return "每天";
		}
		else
		{
			if (TextUtils.isEmpty(buf.toString())) {
				return "不重复";
			}else{
				return buf.toString();
			}
		}
	}
	
	/**
	 * Confirms before deleting. For a nonzero id, timerDelete is called and the list is redrawn
	 * from the current timerInfo, which changes only once event 4 reloads it.
	 */
	protected void popupDeleteItem(final ClibBaseTimer timer) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该定时器？");
        builder.setTitle("提示");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	byte timerId = timer.id;
            	if(timerId != 0)
            	{
            		timerApi.timerDelete(handle, timerId);
            		adapter.notifyDataSetChanged();
            	}
              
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
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int pos,
			long id) {
		ClibBaseTimer timer = (ClibBaseTimer) adapterView.getItemAtPosition(pos);
		popupDeleteItem(timer);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos,
			long id) {
		// timer.id is a byte, so the extra is stored as a byte, which the edit screen reads back
		// with getByte.
		ClibBaseTimer timer = (ClibBaseTimer) adapterView.getItemAtPosition(pos);
	    Intent it = new Intent();
	    it.putExtra("handle", handle);
    	it.putExtra("timerId", timer.id);
    	it.setClass(this, PluginTimerEditActivity.class);
    	startActivity(it);
	}
	
	/**
	 * Holds one row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder
	{
		public TextView    stime;
		public TextView    etime;
		public TextView    days;
		public ImageView   enable;
		public View        bar;
		
		public void initView(View convertView)
		{
			stime = (TextView) convertView.findViewById(R.id.stime);
			etime = (TextView) convertView.findViewById(R.id.etime);
			days = (TextView) convertView.findViewById(R.id.days);
			enable = (ImageView) convertView.findViewById(R.id.deviceToggle);
			bar = convertView.findViewById(com.soto.sdk.R.id.container);
		}
	}
	
	class TimerAdapter extends BaseAdapter
    {

		@Override
		public int getCount() {
			// Zero while the info or its list is missing, so the list stays empty before the first
			// load.
			return (timerInfo == null || timerInfo.timers == null)?0: timerInfo.timers.size();
		}

		@Override
		public ClibBaseTimer getItem(int pos) {
			return timerInfo == null?null:timerInfo.timers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Fills one row. Period timers show the start with the on suffix and an end of start plus
		 * duration, wrapped once past 1440: 23:50 plus 30 gives 1430+30=1460, minus 1440 = 20,
		 * shown as 00:20. Base timers show only the start and hide the end view.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup viewgroup) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; a recycled one brings its
			// holder in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PluginTimerListActivity.this).inflate(R.layout.timer_item, null);
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ClibBaseTimer mData = getItem(pos);
		    if(timerInfo != null)
		    {
		    	if(timerInfo.is_support_period_timer)
			    {
			    	
			    	ClibPeriodTimer pt = (ClibPeriodTimer)mData;
			    	viewHolder.stime .setText(String.format("%02d", pt.hour)+":"+String.format("%02d", pt.minute)+"开启");
			    	int startPeriod = pt.hour*60+pt.minute;

                    int duration = pt.duration;//getDuration
                    int endPeriod = startPeriod + duration;
                    if(endPeriod >= 1440)
                    	endPeriod = endPeriod -1440;

                    int eHour = endPeriod/60;
                    int eMin = endPeriod%60;
			    	viewHolder.etime .setVisibility(View.VISIBLE);
			    	viewHolder.etime .setText(String.format("%02d", eHour)+":"+String.format("%02d", eMin)+"关闭");
			    	viewHolder.days.setText(setWeekViews(pt.week));
			    }
			    else
			    {
			    	viewHolder.stime .setText(String.format("%02d", mData.hour)+":"+String.format("%02d", mData.minute));
			    	viewHolder.etime .setVisibility(View.GONE);
			    	viewHolder.days.setText(setWeekViews(mData.week));
			    }
		    	// The switch image shows enable for both timer kinds.
		    	if(mData.enable)
		    	   viewHolder.enable . setImageResource(R.drawable.switch_on);
		    	else
		    	   viewHolder.enable . setImageResource(R.drawable.switch_off);
		    	// At click time the listener fetches the timer by position and flips enable on
		    	// that object, which belongs to timerInfo. It then sends the timer and redraws, so
		    	// the new switch state shows before any reload.
		    	viewHolder.enable.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						ClibBaseTimer data = getItem(pos);
						data.enable = !data.enable;
						timerApi.timerSet(handle, data);
						PluginTimerListActivity.TimerAdapter.this.notifyDataSetChanged();
					}
				});
		    }
			
			return convertView;
		}
    	
    }

}
