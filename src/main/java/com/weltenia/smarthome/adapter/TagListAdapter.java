/*
 * Lists tags as rows showing the decoded tag name, with a check mark on the tag whose id matches
 * the current tag passed in. Rows are reused through a Holder stored in the view's tag.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.youshang.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class TagListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<Tag> mDataList;
	protected Tag mCurrentTag;
	protected Context mContext;

	public TagListAdapter() {
		super();
	}

	/**
	 * The tag argument is the current selection and must not be null, because every bind reads its
	 * id.
	 */
	public TagListAdapter(Context context, List<Tag> dataList,Tag tag) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mCurrentTag = tag;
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
		Tag tag = mDataList.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_tag_item, parent,
					false);
			holder = new Holder();
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag);
			holder.checkIv = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		}else {
            holder = (Holder) convertView.getTag();
		}

        try {
			// Tag names are stored URL-encoded, so "a%20b" shows as "a b"; UTF-8 is always
			// supported, so the caught exception does not occur in practice.
			holder.tagTv.setText(URLDecoder.decode(tag.getTagname(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        // Visibility is set both ways because a recycled row may still show the check mark of
        // another tag.
        if(tag.getTagid() == mCurrentTag.getTagid()) {
        	holder.checkIv.setVisibility(View.VISIBLE);
        } else {
        	holder.checkIv.setVisibility(View.GONE);
        }

		return convertView;
	}
	
	
	
	class Holder{
		/**
		 * 组标签
		 */
		public TextView tagTv;
		
		/**
		 * 是否选中组
		 */
		public ImageView checkIv;
	}
}
