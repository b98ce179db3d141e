/*
 * Shows one row per plug device, reading live state from the shared AirplugKit by each device's
 * handle. Connected devices get controls with temperature, power and mode. Failed or offline
 * devices get a status label, and any other status shows a progress bar. Tapping the power icon
 * first calls showCloudMatch, which may show a dialog leading to CloudMatchActivity. Power is
 * toggled through the kit and the list refreshed only if that call returns false. getView writes
 * the read temperature and power state back into each PluginDevice, so later renders without kit
 * info reuse the last values.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galaxywind.wukit.clibinterface.ClibAirPlugInfo;
import com.galaxywind.wukit.clibinterface.ClibEhAirplugInfo;
import com.galaxywind.wukit.support_devs.eh_wk.EhAirplugKit;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.activity.CloudMatchActivity;
import com.weltenia.smarthome.utils.DevTypeUtil;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

public class PluginDeviceListAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Every element must be a PluginDevice, because getView casts each one.
	 */
	private List<SmartDevice> mDevices;
	
	public PluginDeviceListAdapter(Context context,List<SmartDevice> devices) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDevices = devices;
	}


	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast throws if a non-PluginDevice SmartDevice was put in the list.
		final PluginDevice item = (PluginDevice)mDevices.get(position);

		Holder holder = null;
		// Rows are inflated only when no recycled row is offered. Otherwise the cached Holder is
		// taken from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style, parent, false);
			holder = new Holder();
			holder.deviceIv = (ImageView) convertView.findViewById(R.id.deviceImage);
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
			holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.controlView = convertView.findViewById(R.id.control_view);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
			holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AbstractSmartDevice.DeviceStatus status = item.getStatus();
        final AirplugKit kit = GlobalApplication.getKit();
        // Info is fetched anew on each render and may be null. The click listener below also
        // captures this snapshot.
        final ClibAirPlugInfo info  = kit.acGetInfo(item.handle);
		DevTypeUtil.DevType type = DevTypeUtil.getInstance().getDevType(item.handle);
        if(status == AbstractSmartDevice.DeviceStatus.CONNECTTED){
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);
            if(info != null){
                // Copies the kit's readings into the item so the no-info branch can still show the
                // last known temperature.
                item.setInnerTpt(info.room_temp);
                item.setPowerOn(info.air_work_stat.onoff);
				// For this device type the same kit object is cast to EhAirplugKit to read
				// humidity. Both numbers are truncated by the int cast, so 23.7 shows as 23.
				if(type == DevTypeUtil.DevType.DEV_WUKONG_EH){
					EhAirplugKit ehkit = (EhAirplugKit) kit;
                    ClibEhAirplugInfo ehInfo = ehkit.ehacGetInfo(item.handle);
					holder.tempTv.setText("室温:"+(int)(info.room_temp) + "℃    湿度 " +  (int)(ehInfo.temp_humidity )+ "%");
				}else {
					holder.tempTv.setText("室温:"+(int)(info.room_temp) + "℃");
				}

				if(info.air_work_stat.onoff == true){
					holder.switchIv.setImageResource(R.drawable.device_open);
				}else {
					holder.switchIv.setImageResource(R.drawable.device_closed);
				}
                // Maps the kit's numeric mode 0 to 4 onto the matching mode icons.
                switch (info.air_work_stat.mode) {
                    case 0:
                    	holder.modeIv.setImageResource(R.drawable.detail_airmode_h3);
                        break;
                    case 1:
                    	holder.modeIv.setImageResource(R.drawable.detail_airmode_h1);
                        break;
                    case 2:
                    	holder.modeIv.setImageResource(R.drawable.detail_gwairmode_h2);
                        break;
                    case 3:
                    	holder.modeIv.setImageResource(R.drawable.detail_airmode_h0);
                        break;
                    case 4:
                    	holder.modeIv.setImageResource(R.drawable.detail_airmode_h2);
                        break;

                        
                    }
            }else{
                // With no kit info the last temperature stored on the item is shown, and the
                // switch is drawn as off.
                holder.tempTv.setText("室温:"+item.getInnerTpt()+"℃");
                holder.switchIv.setImageResource(R.drawable.device_closed);
            }
        }else if(status == AbstractSmartDevice.DeviceStatus.FAIL){
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("连接失败");
        }else if(status == AbstractSmartDevice.DeviceStatus.OFFLINE){
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("设备离线");
        }else{
            holder.controlView.setVisibility(View.GONE);
            if(holder.progress!=null)
                holder.progress.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        }

        String url = item.getDeviceEntity().getPicurl();
        // A null or blank picture URL falls back to the bundled default device image.
        if (url == null || TextUtils.isEmpty(url.trim())) {
            Picasso.with(mContext).load(R.drawable.default_gwdevice_0).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(url).into(holder.deviceIv);
        }
		// The listener is set again on every render, so a recycled row always acts on its current
		// item, kit and info snapshot.
		holder.switchIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// True from showCloudMatch means no info or no match, so the toggle is skipped.
				if(showCloudMatch(item)){
					return ;
				}
				if(info != null){
					boolean powerOn = info.air_work_stat.onoff;
					// Sends the opposite of the power state captured at render time, then redraws
					// so the row is read back from the kit.
					kit.acSetPower(item.handle, !powerOn);
					PluginDeviceListAdapter.this.notifyDataSetChanged();
				}
			}
		});
		// A trimmed blank name shows the fallback label. Otherwise the name is URL-decoded, so
		// "Hall+A" or "Hall%20A" both show as "Hall A".
		String deviceNameValue = item.getDeviceEntity().getName().trim();
		String deviceName;
		if (TextUtils.isEmpty(deviceNameValue)) {
			deviceName = "未命名设备";
		} else {
			deviceName = URLDecoder.decode(deviceNameValue);
		}
		holder.deviceNameTv.setText(deviceName);
		
		return convertView;
	}

	 /**
	  * A device counts as matched if the match flag is set or the last match info reports a
	  * positive code count. For example, flag false with code_num 3 is matched, and flag false
	  * with no last match info is not.
	  */
	 boolean isMatched(ClibAirPlugInfo gwInfo) {
	        return gwInfo.is_match_code || (gwInfo.last_match_info!=null&&gwInfo.last_match_info.code_num>0);
	    }
	 
	 /**
	  * Returns true when the caller must not go on: when the kit has no info, with no dialog, or
	  * when the device is unmatched, after showing a non-cancelable dialog. Returns false only for
	  * a matched device.
	  */
	 protected boolean showCloudMatch(final PluginDevice item){
	        AirplugKit kit  = GlobalApplication.getKit();
	        ClibAirPlugInfo info = kit.acGetInfo(item.handle);
	        if(info == null)
	            return true;
	        if(!isMatched(info)){
	            // 显示未匹配界面
	            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("设备还未进行云匹配，是否现在云匹配？");
                builder.setTitle("提示");
                builder.setCancelable(false);
                builder.setPositiveButton("现在云匹配", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

            	        Bundle bundle = new Bundle();
            			// The device handle travels to CloudMatchActivity as the int extra
            			// "handle".
            			bundle.putInt("handle", item.handle);
                        Intent intent = new Intent();
            			intent.setClass(mContext, CloudMatchActivity.class);
                        intent.putExtras(bundle);
            			mContext.startActivity(intent);

                    }


                });
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

	            return true;
	        }
	        return false;
	    }
	


	/**
	 * Returns the same list the adapter renders, not a copy.
	 */
	public List<SmartDevice> getSmartDeviceList() {
		return mDevices;
	}
	
	/**
	 * Cached child views of one device row, filled once when the row is inflated.
	 */
	class Holder {
		ImageView deviceIv;
		TextView deviceNameTv;
		TextView tempTv;
		ProgressBar progress;
		View controlView;
		TextView statusTv;
		ImageView modeIv;
		ImageView switchIv;
	}
}
