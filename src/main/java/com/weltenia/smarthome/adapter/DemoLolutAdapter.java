/*
 * Unlike the other demo adapters, this one still takes the icon URL and the room temperature from
 * the device. It shows a fixed name and picks the mode icon by comparing the set temperature with
 * the room temperature.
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

public class DemoLolutAdapter extends CommonDeviceListAdapter {

    public DemoLolutAdapter(Context context, List<SmartDevice> devices) {
        super(context, devices);
    }

    @Override
    protected void displayViews(SmartDevice item, ImageView modeView, ImageView switchView) {
        // Runs only for connected rows; the switch icon follows getPowerOn.
        if (item.getPowerOn()) {
            switchView.setImageResource(R.drawable.device_open);
        } else {
            switchView.setImageResource(R.drawable.device_closed);
        }

        // For example, a setting of 20 with a room temperature of 24 gives 20 < 24 and mode1; a
        // setting of 26, or exactly 24, gives mode2, so a tie goes to mode2.
        if (item.getTptSetting() < item.getInnerTpt()) {
            modeView.setImageResource(R.drawable.air_1_mode1);
        } else {
            modeView.setImageResource(R.drawable.air_1_mode2);
        }
    }

    @Override
    protected void displayCommonViews(final SmartDevice item, final CommonDeviceListAdapter.Holder holder) {
        //设备图标
        String picUrl = item.getDeviceEntity().getPicurl();
        // A null or blank URL falls back to the bundled default icon.
        if (picUrl != null && !TextUtils.isEmpty(picUrl.trim())) {
            Picasso.with(mContext).load(picUrl).into(holder.deviceIv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceIv);
        }

        //电源键
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles through changeStatusOn and refreshes, without the base class's
                // commit-and-rollback path.
                item.changeStatusOn(!item.getPowerOn());

                notifyDataSetChanged();
            }
        });

        //主副标识
        String slaveid = item.getDeviceEntity().getSlaveid().replace("-","");
        // FFFE after dash removal is red 主, 0000 is hidden, any other id is green 副, and the
        // squirrel channel leaves the tag untouched.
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

        //室温
        if (item.getInnerTpt() == 0.0f) {
            // A reading of exactly 0.0 hides the line; 21.5 would show as 室温:21.5℃.
            holder.tempTv.setVisibility(View.GONE);
        } else {
            holder.tempTv.setText("室温:" + item.getInnerTpt() + "℃");
            holder.tempTv.setVisibility(View.VISIBLE);
        }

        //设备名
        holder.deviceNameTv.setText("冷暖恒温系统");
    }
}
