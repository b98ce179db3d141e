/*
 * Binds a list of boiler devices to rows of an AdapterView and reuses recycled rows through a
 * Holder stored as the view tag. For each row, getView first picks one of five display states from
 * the SDK's app status and the device's connection status. It then loads the icon with Picasso,
 * wires the power button, and fills in the heating temperature and the name. Tapping the button
 * asks the device to flip its on/off state and rebinds every visible row from the device's current
 * state.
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
import com.weltenia.api.device.IBoilerDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoilerListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is stored by reference and never copied, so a caller that changes it must
     * call notifyDataSetChanged before getCount and getView see the new contents.
     */
    private List<SmartDevice> mDevices;

    protected LayoutInflater mInflater;

    public BoilerListAdapter(Context context, List<SmartDevice> devices){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDevices = devices;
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
    /**
     * Returns the same list instance the adapter reads, so edits made through it show after the
     * next notifyDataSetChanged.
     */
    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    /**
     * Caches a row's child views after the first inflate, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    class Holder
    {
        ImageView deviceIv;
        TextView deviceNameTv;
        TextView tempTv;
        ProgressBar progress;
        View controlView;
        TextView statusTv;
        ImageView switchIv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SmartDevice device = mDevices.get(position);
        // This is the same item cast to IBoilerDevice, so every element of the list must implement
        // that interface or binding throws ClassCastException.
        final IBoilerDevice boilerDevice = (IBoilerDevice) mDevices.get(position);
        Holder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // Holder is attached as the tag; otherwise the tag attached here earlier is reused.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_boiler_device_linearlayout_style, parent, false);
            holder = new Holder();
            holder.deviceIv = (ImageView) convertView.findViewById(R.id.deviceImage);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        AbstractSmartDevice.DeviceStatus status = boilerDevice.getStatus();

        // A failed SDK initialisation is checked before any device status, so the row shows the
        // failure text even for a connected device.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) { //初始化失败
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("初始化失败");
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) { //已连接
            // Only the connected state shows the control view, and only this branch refreshes the
            // switch icon from the on/off flag.
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);

            //开关键
            if (boilerDevice.isStatusOnOff()) {
                holder.switchIv.setImageResource(R.drawable.device_open);
            } else {
                holder.switchIv.setImageResource(R.drawable.device_closed);
            }
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) { //失败
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("连接失败");
        } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) { //设备离线
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("设备离线");
        } else { //连接中
            // Any status that is not connected, failed or offline lands here and shows only the
            // spinner.
            holder.controlView.setVisibility(View.GONE);
            if (holder.progress != null)
                holder.progress.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        }

        //设备图标
        String picUrl = device.getDeviceEntity().getPicurl();
        // A null or whitespace-only URL, such as "  ", falls back to the bundled boiler icon.
        if (picUrl != null && !TextUtils.isEmpty(picUrl.trim())) {
            Picasso.with(mContext).load(picUrl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.listitem_boiler_ico).into(holder.deviceIv);
        }

        //开关
        // The listener is replaced on every bind, so it always acts on this row's current device.
        holder.switchIv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                boilerDevice.open(!boilerDevice.isStatusOnOff());

                // The new state is taken from the flag read at tap time, and the full rebind then
                // redraws the switch icon from whatever the device reports after open returns.
                notifyDataSetChanged();
            }
        });

        //设备名
        String deviceName = device.getDeviceEntity().getName();
        // A null, empty or blank name counts as missing, and the fixed boiler label is shown
        // instead.
        boolean nameNull = deviceName == null || deviceName.trim().isEmpty();
        //是否需要显示采暖温度
        if (boilerDevice.getTempActive() == 0) {
            // A reading of exactly 0 hides the line; any other value, for example 45, shows as
            // 采暖实时温度:45℃.
            holder.tempTv.setVisibility(View.GONE);
        } else {
            holder.tempTv.setVisibility(View.VISIBLE);
            holder.tempTv.setText("采暖实时温度:" + boilerDevice.getTempActive() + "℃");
        }

        //显示设备名
        holder.deviceNameTv.setText(nameNull? "壁挂炉" : deviceName);
        return convertView;
    }
}
