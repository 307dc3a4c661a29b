/*
 * Fills list rows for the stations in the MyFind list, each showing title, address, remark, up to
 * four thumbnails and a review-state badge. The adapter keeps the caller's list by reference, not
 * a copy, and getCount and getItem read it directly. getView takes one of two paths. With no
 * recycled row, it inflates item_my_find and stores the looked-up child views in a ViewHolder as
 * the row's tag. With a recycled row, it reads that holder back. It then rebinds every field from
 * the item at the given position.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.MyFind;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 我发现的充电站列表adapter
 */
public class MyFindListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, since getCount calls size on it with no check.
     */
    private ArrayList<MyFind> datas;

    public MyFindListAdapter(ArrayList<MyFind> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list rather than a
        // particular station.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // its children are looked up only in this branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent lets the root's layout params apply, and attachToRoot is false
            // because the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_find, parent, false);

            viewHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            viewHolder.stationAddress = (TextView) convertView.findViewById(R.id.stationAddress);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.remark);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.stateBg = (RelativeLayout) convertView.findViewById(R.id.stateBg);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.stateText);


            convertView.setTag(viewHolder);
            // AutoUtils scales a row's sizes once, when it is inflated; a recycled row was already
            // scaled, so the else branch skips this.
            AutoUtils.autoSize(convertView);
        } else {
            // The tag is the holder stored when this row was inflated, so its views match this
            // layout.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyFind myFind = datas.get(position);
        viewHolder.stationName.setText(myFind.getTitle());
        viewHolder.stationAddress.setText(myFind.getAddress());

        // String concatenation turns a null remark into the text null after the label.
        viewHolder.remark.setText("备注: " + myFind.getRemark());
        // Each slot first drops any earlier request and shows the add-image placeholder, as in a
        // new row, so a recycled row keeps no other station's thumbnails. A null image list then
        // skips all loading. Up to four images fill the four fixed slots in order, and any beyond
        // the fourth are not shown.
        for (ImageView slot : new ImageView[]{viewHolder.image1, viewHolder.image2, viewHolder.image3, viewHolder.image4}) {
            Picasso.with(mContext).cancelRequest(slot);
            slot.setImageResource(R.mipmap.tianjia_image);
        }
        if (myFind.getImgs() != null) {
            // The size checks are cumulative. A list of three images passes the first three tests
            // and fills slots one to three, leaving slot four on the placeholder set just above.
            if (myFind.getImgs().size() > 0) {
                // Each image is resized to 200 by 200 and centre-cropped so every thumbnail fills
                // its slot, with the placeholder shown while it loads.
                Picasso.with(mContext)
                        .load(myFind.getImgs().get(0).getUrl())
                        .placeholder(R.mipmap.tianjia_image)
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewHolder.image1);
            }
            if (myFind.getImgs().size() > 1) {
                Picasso.with(mContext)
                        .load(myFind.getImgs().get(1).getUrl())
                        .placeholder(R.mipmap.tianjia_image)
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewHolder.image2);
            }
            if (myFind.getImgs().size() > 2) {
                Picasso.with(mContext)
                        .load(myFind.getImgs().get(2).getUrl())
                        .placeholder(R.mipmap.tianjia_image)
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewHolder.image3);
            }
            if (myFind.getImgs().size() > 3) {
                Picasso.with(mContext)
                        .load(myFind.getImgs().get(3).getUrl())
                        .placeholder(R.mipmap.tianjia_image)
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewHolder.image4);
            }
        }

        // The state code picks the badge background and label: 0 is 未审核, 1 is 已通过 and 2 is 未通过.
        // Calling equals on the literal keeps a null state from throwing. Any other value, null
        // included, matches no branch and sets neither view.
        if ("0".equals(myFind.getState())) {
            viewHolder.stateBg.setBackgroundResource(R.mipmap.shenhezhong);
            viewHolder.stateText.setText("未审核");
        } else if ("1".equals(myFind.getState())) {
            viewHolder.stateBg.setBackgroundResource(R.mipmap.shenhetongguo);
            viewHolder.stateText.setText("已通过");
        } else if ("2".equals(myFind.getState())) {
            viewHolder.stateBg.setBackgroundResource(R.mipmap.weishenhetongguo);
            viewHolder.stateText.setText("未通过");
        }

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; one instance
     * is attached to each inflated row as its tag.
     */
    class ViewHolder {
        TextView stationName;
        TextView stationAddress;
        TextView remark;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        RelativeLayout stateBg;
        TextView stateText;
    }
}
