/*
 * Shows shared devices as checkable rows with a name, a fixed group label and a picture, reusing
 * rows through a Holder stored in the view's tag. The checked flag lives on each ShareDevice, so a
 * caller reads the selection from the list it passed in rather than from the views.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareDeviceListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<ShareDevice> mDataList;
	protected Context mContext;
	

	/**
	 * Leaves the list, context and inflater unset; only the two-argument constructor prepares the
	 * adapter to be shown, since getCount and getView read those fields.
	 */
	public ShareDeviceListAdapter() {
		super();
	}

	public ShareDeviceListAdapter(Context context, List<ShareDevice> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(context);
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
		final ShareDevice device = mDataList.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_share_devie_item, parent,
					false);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.groupTv = (TextView) convertView.findViewById(R.id.groupName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			holder.picIv = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		}else {
            holder = (Holder) convertView.getTag();
		}

		// A null or whitespace-only name shows the unnamed-device label.
		if(device.getEquipmentName() == null || TextUtils.isEmpty(device.getEquipmentName().trim())){
			holder.nameTv.setText("未命名设备");
		}else {
			holder.nameTv.setText(device.getEquipmentName());
		}
        
		// Every row gets the same group label, whatever the device.
		holder.groupTv.setText("来自我的家");
		
		String devicePic = device.getEquipmentPicture();
		if (devicePic == null || TextUtils.isEmpty(devicePic.trim())) {
			Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.picIv);
		} else {
			Picasso.with(mContext).load(devicePic).into(holder.picIv);
		}
		
		// Restore the checked state from the model on each bind, since a recycled row would
		// otherwise keep the previous device's tick.
		holder.checkBox.setChecked(device.isCheck());
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The CheckBox has already flipped itself on click, so the model is flipped the
				// same way to stay in step, and no redraw is needed.
				device.setCheck(!device.isCheck());
			}
		});
		return convertView;
	}
	
	
	
	class Holder{
		
		/**
		 * 设备图标
		 */
		public ImageView picIv;

		/**
		 * 设备名称
		 */
		public TextView nameTv;

		/**
		 * 设备所在组或者分享组
		 */
		public TextView groupTv;
		
		/**
		 * 选择框
		 */
		public CheckBox checkBox ;
		
	}
}
