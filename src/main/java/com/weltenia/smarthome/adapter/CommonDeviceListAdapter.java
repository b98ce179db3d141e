/*
 * Base list adapter for device rows. getView inflates or recycles a row and chooses the status
 * display from the SDK app status and the device's connection status. It then always calls
 * displayCommonViews to fill the icon, power button, tag label, room temperature and name.
 * Subclasses change rows through two protected hooks: displayViews, which is empty here and runs
 * only for connected devices, and displayCommonViews, which they can replace entirely. The power
 * button flips the power flag at once, commits it, and restores the old flag one second after a
 * failed send.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonDeviceListAdapter extends BaseAdapter {
    /**
     * These fields are protected so subclasses can load images and read resources in their own
     * displayCommonViews.
     */
    protected Context mContext;
    protected List<SmartDevice> mDevices;

    protected LayoutInflater mInflater;

    public CommonDeviceListAdapter(Context context, List<SmartDevice> devices){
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
     * Empty hook: in this class connected rows show the control view without setting the mode or
     * switch icons, and subclasses override it to draw them from device state.
     */
    protected void displayViews(SmartDevice item, ImageView modeView, ImageView switchView) {
    }

    /**
     * The default fill reads the icon URL and the name from the device entity and falls back to
     * bundled values when they are blank.
     */
    protected void displayCommonViews(final SmartDevice item, final Holder holder) {
        //设备图标
        String picUrl = item.getDeviceEntity().getPicurl();
        if (picUrl != null && !TextUtils.isEmpty(picUrl.trim())) {
            Picasso.with(mContext).load(picUrl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceIv);
        }

        //电源键
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is captured at tap time so the failure path can restore exactly that
                // value.
                final boolean isOn = item.getPowerOn();

                //切换电源状态
                item.setPowerOn(!isOn);

                // The success callback does nothing, so the already toggled flag stays in place.
                item.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object data) {
                    }

                    @Override
                    public void notifyTcpPacketFailed(final AbstractSmartDevice.DeviceStatus status) {

                        // Posting to the main looper runs the revert, refresh and Toast on the UI
                        // thread whatever thread reports the failure; the 1000 ms delay keeps the
                        // toggled state on screen for a second before the rollback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //控制失败，恢复控制前电源
                                item.setPowerOn(isOn);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, "网络异常，调节失败", Toast.LENGTH_SHORT).show();
                            }
                        },1000);
                    }
                });

                // The refresh runs right after the commit starts, before any callback, so the
                // switch icon flips immediately.
                notifyDataSetChanged();
            }
        });

        //主副标识
        String slaveid = item.getDeviceEntity().getSlaveid().replace("-","");
        // Dashes are stripped first, so "FF-FE" matches "FFFE", and the slave id must be non-null.
        // When the channel resource is "squirrel", the tag view is never touched and keeps
        // whatever visibility it already had.
        if (!mContext.getString(R.string.channel).equals("squirrel")) {
            // FFFE shows the red 主 tag, 0000 hides the tag, and any other id shows the green 副
            // tag.
            if (slaveid.equals("FFFE")) {
                holder.tagView.setText("主");
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_red);
            } else if (slaveid.equals("0000")) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setText("副");
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_green);
            }
        }

        //设备名
        String deviceName = item.getDeviceEntity().getName();
        // A blank name counts as missing, so the fixed thermostat label is used.
        boolean nameNull = deviceName == null || deviceName.trim().isEmpty();
        //是否需要显示室温
        if (item.getInnerTpt() == 0.0f) {
            // Exactly 0.0 counts as no reading and hides the line; 23.5 would show as 室温:23.5℃.
            holder.tempTv.setVisibility(View.GONE);
        } else {
            holder.tempTv.setText("室温:" + item.getInnerTpt() + "℃");
            holder.tempTv.setVisibility(View.VISIBLE);
        }

        //显示设备名
        holder.deviceNameTv.setText(nameNull? "温控器" : deviceName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmartDevice item = mDevices.get(position);
        Holder holder = null;

        if (convertView == null)
        {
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
            holder.tagView = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        AbstractSmartDevice.DeviceStatus status = item.getStatus();

        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) { //初始化失败
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("初始化失败");
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) { //已连接
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);
            // This is the only call to displayViews, so subclass switch and mode icons are drawn
            // only for connected devices.
            displayViews(item, holder.modeIv, holder.switchIv);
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
            holder.controlView.setVisibility(View.GONE);
            if (holder.progress != null)
                holder.progress.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        }

        // Runs after the status block for every row, including offline and failed ones.
        displayCommonViews(item, holder);

        return convertView;
    }

    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    /**
     * Package-visible so subclasses in this package can use the cached views passed to
     * displayCommonViews.
     */
    class Holder
    {
        ImageView deviceIv;
        TextView deviceNameTv;
        TextView tempTv;
        ProgressBar progress;
        View controlView;
        TextView statusTv;
        ImageView modeIv;
        ImageView switchIv;
        TextView tagView;
    }
}
