/*
 * Fills list rows for AirMediaDevice thermostats. displayViews logs and draws the power state,
 * then sets a mode image for codes "00", "01", "03" and "04". displayCommonViews loads the picture
 * with Picasso and makes the switch icon toggle power and refresh the list. It also tags the row 主
 * or 副 from the slave id, and shows the name with the indoor temperature.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AirMediaDeviceAdapter extends CommonDeviceListAdapter {
    
    public AirMediaDeviceAdapter(Context context, List<SmartDevice> data) {
        super(context, data);
    }
    
    @Override
    protected void displayViews(SmartDevice device, ImageView modeImg, ImageView switchImg) {
        Log4j.e("adapter on = " + device.getPowerOn());
        if(device.getPowerOn()) {
            switchImg.setImageResource(R.drawable.device_open);
        } else {
            switchImg.setImageResource(R.drawable.device_closed);
        }
        String mode = ((AirMediaDevice)device).getMode();
        // A null mode is skipped, as is any code other than "00", "01", "03" or "04" (for example
        // "02"). In those cases the mode image keeps whatever it showed before.
        if (mode != null) {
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
    }
    
    @Override
    protected void displayCommonViews(final SmartDevice device, Holder holder) {
        String picurl = device.getDeviceEntity().getPicurl();
        // A URL that is null or only whitespace loads the default device drawable instead.
        if (picurl != null && ! TextUtils.isEmpty(picurl.trim())) {
            Picasso.with(mContext).load(picurl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceIv);
        }
        // The listener is reattached on each bind, so recycled rows toggle their current device.
        // Toggling getPowerOn and then calling notifyDataSetChanged redraws the switch icon.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                device.changeStatusOn(!device.getPowerOn());
                notifyDataSetChanged();
            }
        });
        
        // Dashes are removed before comparing, so "00-00" hides the tag. The block is skipped when
        // the channel resource equals "squirrel". FFFE gives a red 主, and every other id gives a
        // green 副.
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
        boolean nameNull = name == null || name.trim().isEmpty();
        
        // The indoor temperature comes from getInnerTpt and is shown unformatted. A blank or null
        // name falls back to "温控器".
        holder.tempTv.setText("室内温度:" + ((AirMediaDevice)device).getInnerTpt() + "℃");
        holder.deviceNameTv.setText(nameNull ? "温控器" : name);
    }
}
