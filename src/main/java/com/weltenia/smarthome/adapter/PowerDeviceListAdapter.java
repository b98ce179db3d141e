/*
 * Binds a list of power distributors to list rows, showing each one's name, picture, connection
 * state, power switch and allocation mode. getView reuses inflated rows through a Holder kept in
 * the view's tag. It then picks one display state from the app-wide status and the device status,
 * and sets the visibility of each part of the row. Tapping the switch asks the device to flip its
 * power and redraws the list, so the switch icon is read back from the device on the next bind.
 * The list passed in is kept as the same object, and getSmartDeviceList hands that same list back.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PowerDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list; every element must be a PowerDistributer, because getView casts it without
     * checking and would throw ClassCastException otherwise.
     */
    private List<SmartDevice> mDevices;
    
    protected LayoutInflater mInflater;

    public PowerDeviceListAdapter(Context context, List<SmartDevice> devices) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only stay stable while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final PowerDistributer device = (PowerDistributer) mDevices.get(i);
        Holder holder = null;
        // Inflate and look up the child views once per new row; recycled rows get their Holder
        // back from the tag, which is why every branch below sets visibility itself rather than
        // relying on the layout's defaults.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.item_power_device_linearlayout_style,
                    viewGroup, false);
            holder = new Holder();

            holder.deviceIv = (ImageView) convertView
                    .findViewById(R.id.deviceImage);
            holder.deviceNameTv = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        AbstractSmartDevice.DeviceStatus deviceStatus = device.getStatus();
        // An app-wide FAIL status wins over any device status, so every row shows the same failure
        // text and hides its controls.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.tempTv.setVisibility(View.GONE);

            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("初始化失败");
        } else if (deviceStatus == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);

            if(device.getPowerOn()) {
            	holder.switchIv.setImageResource(R.drawable.device_open);
            }else {
            	holder.switchIv.setImageResource(R.drawable.device_closed);
            }
            
            // Modes 1, 0 and 2 each show their own mode icon with the "enabled" text; any other
            // value, such as -1, hides the icon and shows the "disabled" text.
            int mode = device.getMode();
            String strTemp = "";
            if (mode == 1) {
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.drawable.power_p_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                strTemp = "功率自动分配功能已开启";
                holder.tempTv.setText(strTemp);
            } else if (mode == 0) {
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.drawable.power_t_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                strTemp = "功率自动分配功能已开启";
                holder.tempTv.setText(strTemp);
            } else if (mode == 2) {
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.drawable.power_s_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                strTemp = "功率自动分配功能已开启";
                holder.tempTv.setText(strTemp);
            } else {
                holder.modeIv.setVisibility(View.GONE);
                holder.tempTv.setVisibility(View.VISIBLE);
                strTemp = "功率自动分配功能已关闭";
                holder.tempTv.setText(strTemp);
            }
            
        } else if (deviceStatus == AbstractSmartDevice.DeviceStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.tempTv.setVisibility(View.GONE);

            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("连接失败");
        } else if (deviceStatus == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.tempTv.setVisibility(View.GONE);

            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("设备离线");
        } else {
            // Any status not handled above is treated as still in progress, so only the progress
            // bar is shown.
            holder.controlView.setVisibility(View.GONE);
            holder.tempTv.setVisibility(View.GONE);

            if (null != holder.progress) {
                holder.progress.setVisibility(View.VISIBLE);
            }

            holder.statusTv.setVisibility(View.GONE);
		}

		// A null or blank picture URL, such as "  ", falls back to the bundled icon; Picasso binds
		// the load to the ImageView, so a recycled row's earlier request is replaced.
		String deviceThumbnailUrl = device.getDeviceEntity().getPicurl();
		if (deviceThumbnailUrl == null
				|| TextUtils.isEmpty(deviceThumbnailUrl.trim())) {
			Picasso.with(mContext).load(R.drawable.power_item_ico)
					.into(holder.deviceIv);
		} else {
			Picasso.with(mContext).load(deviceThumbnailUrl).into(holder.deviceIv);
		}

        // The listener is set on every bind because the recycled switch view would otherwise still
        // act on the device of the row it showed before.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View arg0) {
				// 设置为相反状态
				device.changeStatusOn(!device.getPowerOn());
				// Redraw all rows so the switch icon is chosen again from getPowerOn after the
				// change request.
				notifyDataSetChanged();
			}
		});

        // A null or blank name shows the generic device label instead.
        String name = device.getDeviceEntity().getName();
        boolean isBlank = name == null || name.trim().isEmpty();
        holder.deviceNameTv.setText(isBlank ? "功率分配器" : name);

        return convertView;
    }

    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class Holder {
        public ImageView deviceIv;
        public TextView deviceNameTv;
        public TextView tempTv;
        private ProgressBar progress;
        private TextView statusTv;
        public View controlView;
        public ImageView modeIv;
        public ImageView switchIv;
    }
}
