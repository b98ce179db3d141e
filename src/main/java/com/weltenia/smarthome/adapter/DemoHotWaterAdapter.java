/*
 * Keeps the base class's status handling but shows a fixed icon, a fixed name and a fixed
 * water-temperature text in place of device data.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DemoHotWaterAdapter extends CommonDeviceListAdapter {

    public DemoHotWaterAdapter(Context context, List<SmartDevice> devices) {
        super(context, devices);
    }

    @Override
    protected void displayViews(SmartDevice item, ImageView modeView, ImageView switchView) {
        // Runs only for connected rows, so the switch icon reflects getPowerOn only while the
        // device is connected.
        if (item.getPowerOn()) {
            switchView.setImageResource(R.drawable.device_open);
        } else {
            switchView.setImageResource(R.drawable.device_closed);
        }

        // The mode icon is the same drawable whatever the device state is.
        modeView.setImageResource(R.drawable.air_1_mode2);
    }

    @Override
    protected void displayCommonViews(final SmartDevice item, final CommonDeviceListAdapter.Holder holder) {
        //设备图标
        Picasso.with(mContext).load(R.drawable.demo_hot_water).into(holder.deviceIv);

        //电源键
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The power flag changes through changeStatusOn, with no commit callback and no
                // revert on failure; notifyDataSetChanged then redraws the row.
                item.changeStatusOn(!item.getPowerOn());

                notifyDataSetChanged();
            }
        });

        //主副标识
        String slaveid = item.getDeviceEntity().getSlaveid().replace("-","");
        // The tag logic matches the base class: FFFE after dash removal is red 主, 0000 hides the
        // tag, others are green 副, and the squirrel channel is skipped.
        if (!mContext.getString(R.string.channel).equals("squirrel")) {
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

        //水温
        holder.tempTv.setText("水温: 22℃");
        // The water temperature shown is a constant and does not track the device.
        holder.tempTv.setVisibility(View.VISIBLE);

        //设备名
        holder.deviceNameTv.setText("中央热水系统");
    }
}
