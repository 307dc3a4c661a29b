/*
 * Only the size of the list decides how many rows appear, since getView reads no entry. Rows are
 * recycled through a ViewHolder in the view tag, and AutoUtils scales each row once when it is
 * inflated.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.utils.T;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 预约充电桩列表adapter. The entries carry no data; the row layout holds all its text.
 * Reservations are not open, so the 预约 button only says so.
 */
public class PileListAdapter extends BaseAdapter {
    private List<String> datas;
    private Context mContext;

    public PileListAdapter(List<String> datas, Context mContext) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_pile, parent, false);
            viewHolder.yuyueBtn = (TextView) convertView.findViewById(R.id.yuyueBtn);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new listener replaces the old one on each bind. Because it shows the same toast for
        // every row, recycling cannot send a tap to the wrong row.
        viewHolder.yuyueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the adapter's context, so the toast needs no reference to the row or its
                // position.
                T.showShort(mContext, "该功能暂未开放");
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView yuyueBtn;//预约
    }
}
