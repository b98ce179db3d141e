/*
 * Fills list rows for devices shown through this adapter, drawing only the power switch icon and
 * leaving the mode image untouched. displayCommonViews loads the picture with Picasso, wires the
 * switch icon to toggle power and refresh the list, tags the row 主 or 副 from the slave id, and
 * sets the name. No temperature is shown.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AirOsdDeviceAdapter extends CommonDeviceListAdapter {
    
    public AirOsdDeviceAdapter(Context context, List<SmartDevice> data) {
        super(context, data);
    }
    
    @Override
    protected void displayViews(SmartDevice device, ImageView modeImg, ImageView switchImg) {
        if(device.getPowerOn()) {
            switchImg.setImageResource(R.drawable.device_open);
        } else {
            switchImg.setImageResource(R.drawable.device_closed);
        }
    }

    @Override
    protected void displayCommonViews(final SmartDevice device, Holder holder) {
        String picurl = device.getDeviceEntity().getPicurl();
        // A URL that is null or blank after trimming loads the default device drawable instead.
        if (picurl != null && ! TextUtils.isEmpty(picurl.trim())) {
            Picasso.with(mContext).load(picurl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceIv);
        }
        // The listener is replaced on every bind, so a recycled row acts on the device it
        // currently shows. notifyDataSetChanged rebinds the rows after the power flip.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                device.changeStatusOn(!device.getPowerOn());
                notifyDataSetChanged();
            }
        });
        
        // After dashes are stripped, FFFE shows a red 主, 0000 hides the tag, and any other id
        // shows a green 副. Nothing is changed when the channel resource is "squirrel".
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
        // A null, empty or whitespace-only name shows as "温控器".
        boolean nameNull = name == null || name.trim().isEmpty();

        holder.deviceNameTv.setText(nameNull ? "温控器" : name);
    }
}
