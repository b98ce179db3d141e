/*
 * Lists ShareDevice entries one row each, showing the device name, its group tag and a picture.
 * Rows are inflated only when no recycled row is offered and reuse a Holder stored in the view
 * tag. getView swaps in a fixed fallback label or image wherever the source value is blank.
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

import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyBindListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's later edits to this list appear after
     * notifyDataSetChanged.
     */
    protected List<ShareDevice> mDataList;

    public MyBindListAdapter(Context context, List<ShareDevice> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }
    public MyBindListAdapter() {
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
        // Ids are plain positions and do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareDevice item = mDataList.get(position);

        Holder holder = null;
        // A null convertView means no row to recycle: inflate and look up the child views once,
        // else take the Holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_binded_item, parent, false);
            holder = new Holder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.groupTv = (TextView) convertView.findViewById(R.id.groupName);
            holder.picIv = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A name made only of spaces counts as blank and shows the fallback label. Otherwise the
        // untrimmed name is shown.
        if (TextUtils.isEmpty(item.getEquipmentName().trim())) {
            holder.nameTv.setText("未命名设备");
        } else {
            holder.nameTv.setText(item.getEquipmentName());
        }

        // The tag is not trimmed here, so a tag of spaces is shown as it is. Only null or empty
        // shows the fallback label.
        if (TextUtils.isEmpty(item.getTagName())) {
            holder.groupTv.setText("设备未分组");
        } else {
            holder.groupTv.setText(item.getTagName());
        }

        // A blank picture string loads the bundled default device image instead of a URL.
        String url = item.getEquipmentPicture().trim();
        if (url == null || TextUtils.isEmpty(url.trim())) {
            Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.picIv);
        } else {
            Picasso.with(mContext).load(url).into(holder.picIv);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so lookups happen once per inflated row.
     */
    class Holder {
        TextView nameTv;
        TextView groupTv;
        ImageView picIv;
    }
}
