/*
 * Lists devices with an on/off icon that shows whether each one is power-controlled, judged from a
 * two-character status string. Tapping the icon flips that string between "FF" and "00" on the
 * item. It then commits the first PowerDistributer found among the members of the item's
 * MultiSmartDevice, refreshes the list and calls setTextViews on the hosting activity. The
 * adapter's context must therefore be a PowerDeviceListActivity.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;
import com.weltenia.smarthome.youshang.R;

import java.util.List;

public class PowerAssoDeviceListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's edits to this list appear after notifyDataSetChanged.
     */
    protected List<SmartDevice> mDataList;

    public PowerAssoDeviceListAdapter(Context context, List<SmartDevice> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }
    public PowerAssoDeviceListAdapter() {
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmartDevice item = mDataList.get(position);

        Holder holder = null;
        // A row is inflated only when none is offered for recycling. Otherwise its Holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_asso_device_item, parent, false);
            holder = new Holder();
            holder.tagTv = (TextView) convertView.findViewById(R.id.name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String name = item.getDeviceEntity().getName();
        // A null or empty device name shows a fixed fallback label.
        holder.tagTv.setText(TextUtils.isEmpty(name) ? "温控器" : name);

        String powerControlledStatus = item.getPowerControlled();
        Log4j.e(item.getDeviceEntity().getSlaveid() + "  " + powerControlledStatus);
        // A null status or one not exactly two characters long draws "off", and "FF" draws "off"
        // too. Any other two-character value, such as "00" or "1A", draws "on".
        if (powerControlledStatus == null || powerControlledStatus.length() != 2) {
            holder.checkView.setImageResource(R.drawable.switch_off);
        } else {
            if (powerControlledStatus.equals("FF")) {
                holder.checkView.setImageResource(R.drawable.switch_off);
            } else {
                holder.checkView.setImageResource(R.drawable.switch_on);
            }
        }

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null and "FF" become "00", and every other value becomes "FF". So "03", shown as
                // on, flips to "FF" and is drawn off on the next render.
                String newValue;
                if (item.getPowerControlled() == null) {
                    newValue = "00";
                } else if (item.getPowerControlled().equals("FF")){
                    newValue = "00";
                } else {
                    newValue = "FF";
                }
                // With no multi device nothing can be committed, so the item is left as it is.
                // Otherwise the new value is set on the item before the commit.
                MultiSmartDevice multiDevice = item.getMultiSmartDevice();
                if (multiDevice == null) return;
                item.setPowerControlled(newValue);
                // Only the first PowerDistributer member is committed, with a null argument. If no
                // member is one, the item keeps the new value but nothing is committed or redrawn.
                for (SmartDevice smartDevice : multiDevice.getSmartDevices()) {
                    if (smartDevice instanceof PowerDistributer) {
                        smartDevice.commit(null);
                        // mContext is cast to PowerDeviceListActivity on the next line, so any
                        // other context type throws ClassCastException here.
                        notifyDataSetChanged();
                        ((PowerDeviceListActivity)mContext).setTextViews();
                        break;
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Cached child views of one row, filled once when the row is inflated.
     */
    class Holder {
        ImageView checkView;
        TextView tagTv;
    }
}
