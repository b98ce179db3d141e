/*
 * Feeds a grid with one cell per ShareUser, inflating the user item layout only when no recycled
 * cell is offered and caching its child views in a Holder kept as the view tag. For each entry
 * getView shows exactly one of three layers. Non-person entries get the add layer. Persons with a
 * user id get the info layer with tag and share count, and persons without one get the placeholder
 * layer with only the tag. The avatar is loaded through Picasso whichever layer is chosen.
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

import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamilyGridAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    protected List<ShareUser> mDataList;

    public FamilyGridAdapter(Context context, List<ShareUser> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }
    public FamilyGridAdapter() {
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
        // Ids are plain positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShareUser item = mDataList.get(position);

        Holder holder = null;
        // A null convertView means there is no cell to recycle, so one is inflated and every child
        // view is looked up once. A recycled cell gets its Holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_user_item, parent, false);
            holder = new Holder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
            holder.cntTv = (TextView) convertView.findViewById(R.id.cnt);
            holder.nameHolderView = (TextView) convertView.findViewById(R.id.nameHolder);
            holder.mInfoView = convertView.findViewById(R.id.views_layer);
            holder.mPlaceHolderView = convertView.findViewById(R.id.add_layer);
            holder.mAddView = convertView.findViewById(R.id.empty_layer);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Each branch sets all three layers because a recycled cell may still carry the visibility
        // left by another entry.
        if (!item.isPerson()) {
            holder.mAddView.setVisibility(View.VISIBLE);
            holder.mPlaceHolderView.setVisibility(View.GONE);
            holder.mInfoView.setVisibility(View.GONE);
        } else {
            if (item.getUserId() != null) {
                holder.mAddView.setVisibility(View.GONE);
                holder.mPlaceHolderView.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.nameTv.setText(item.getFriendTag());
                // The share count is placed between a fixed prefix and suffix, so a count of 3
                // yields prefix + "3" + suffix.
                holder.cntTv.setText("已共享" + item.getShareCount() + "个设备");
            } else {
                holder.mAddView.setVisibility(View.GONE);
                holder.mPlaceHolderView.setVisibility(View.VISIBLE);
                holder.mInfoView.setVisibility(View.GONE);
                holder.nameHolderView.setText(item.getFriendTag());
            }
        }
        String url = item.getFriendPicture();
        // A null, empty or whitespace-only picture string falls back to the bundled default
        // avatar. This runs for add cells too.
        if (url == null || TextUtils.isEmpty(url.trim())) {
            Picasso.with(mContext).load(R.drawable.share_def_avatar).into(holder.avatarIv);
        } else {
            Picasso.with(mContext).load(url).into(holder.avatarIv);
        }
        return convertView;
    }

    /**
     * Caches the cell's child views so findViewById runs once per inflated cell.
     */
    class Holder {
        TextView nameTv;
        ImageView avatarIv;
        TextView cntTv;
        TextView nameHolderView;
        View mInfoView;
        View mPlaceHolderView;
        View mAddView;

    }
}
