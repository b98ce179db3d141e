/*
 * Fills list rows for AirKingDevice thermostats by overriding both the icon hook and the shared
 * row hook. displayViews sets the power and mode images. displayCommonViews loads the device
 * picture with Picasso and makes the switch icon toggle power and refresh the list. It also marks
 * the row 主 or 副 from the slave id, and shows the name and return-air temperature.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AirKingDeviceAdapter extends CommonDeviceListAdapter {
    
    public AirKingDeviceAdapter(Context context, List<SmartDevice> data) {
        super(context, data);
    }
    
    @Override
    protected void displayViews(SmartDevice device, ImageView modeImg, ImageView switchImg) {
        if(device.getPowerOn()) {
            switchImg.setImageResource(R.drawable.device_open);
        } else {
            switchImg.setImageResource(R.drawable.device_closed);
        }
        String mode = ((AirKingDevice)device).getMode();
        // Only "00", "01", "03" and "04" set an image; other codes such as "02" leave the view as
        // it was.
        if(mode.equals("00")) {
            modeImg.setImageResource(R.drawable.warm_1_mode0);
        } else if(mode.equals("01")) {
            modeImg.setImageResource(R.drawable.warm_1_mode1);
        } else if(mode.equals("03")) {
            modeImg.setImageResource(R.drawable.warm_1_mode3);
        } else if(mode.equals("04")) {
            modeImg.setImageResource(R.drawable.warm_1_mode4);
        }
    }
    
    @Override
    protected void displayCommonViews(final SmartDevice device, Holder holder) {
        String picurl = device.getDeviceEntity().getPicurl();
        // A URL that is blank after trimming counts as absent, so "  " loads the default device
        // drawable instead of an empty path.
        if (picurl != null && ! TextUtils.isEmpty(picurl.trim())) {
            Picasso.with(mContext).load(picurl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceIv);
        }
        // The listener is set again on every bind, so a recycled row always toggles the device it
        // currently shows. Flipping power on the device and then calling notifyDataSetChanged lets
        // displayViews redraw the switch from the new getPowerOn value.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                device.changeStatusOn(!device.getPowerOn());
                notifyDataSetChanged();
            }
        });
        
        // Dashes are stripped first, so "FF-FE" matches "FFFE". When the channel string resource
        // is "squirrel", the tag view is not touched. Otherwise FFFE shows a red 主, 0000 hides the
        // tag, and any other id shows a green 副.
        String slaveId = device.getDeviceEntity().getSlaveid().replace("-", "");
        if(!mContext.getString(R.string.channel).equals("squirrel")) {
            if (slaveId.equals("FFFE")) {
                holder.tagView.setText("主");
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_red);
            } else if (slaveId.equals("0000")) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setText("副");
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_green);
            }
        }
        
        String name = device.getDeviceEntity().getName();
        // A null, empty or whitespace-only name falls back to the label "温控器".
        boolean nameNull = name == null || name.trim().isEmpty();
        
        // The return-air temperature is inserted as returned, with no formatting, between the
        // label and ℃.
        holder.tempTv.setText("吸入温度:" + ((AirKingDevice)device).getReturnAirTpt() + "℃");
        holder.deviceNameTv.setText(nameNull ? "温控器" : name);
    }
}
