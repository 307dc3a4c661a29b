/*
 * Binds a list of ChargeRecordBean to rows of item_list_charge_record, one row per element in list
 * order. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById and
 * AutoUtils scaling run only when a row is first inflated. The adapter keeps the caller's list
 * reference, so later changes to that list appear only after the ListView is told to redraw.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.ChargeRecordBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 充电记录列表adapter: station, amount paid, start time, energy and duration of each charge.
 */
public class ChargeRecordListAdapter extends BaseAdapter {
    private List<ChargeRecordBean> datas;
    private Context mContext;

    public ChargeRecordListAdapter(List<ChargeRecordBean> datas, Context mContext) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with the parent but with attachToRoot false, so the row takes the list's
            // layout params without being added to it; the ListView adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_charge_record, parent, false);
            viewHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            viewHolder.totalMoney = (TextView) convertView.findViewById(R.id.totalMoney);
            viewHolder.beginTimeDatetime = (TextView) convertView.findViewById(R.id.beginTimeDatetime);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.useTime = (TextView) convertView.findViewById(R.id.useTime);
            convertView.setTag(viewHolder);
            // Scaling runs once per inflated row; a recycled row is already scaled and is not
            // scaled again.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a recycled row never keeps text from an
        // earlier record.
        ChargeRecordBean record = datas.get(position);
        viewHolder.stationName.setText(record.getStation_title());
        // Money gets a 元 suffix and energy a 度 suffix, e.g. "12.5元" and "20度".
        viewHolder.totalMoney.setText(record.getTotal_money() + "元");
        viewHolder.beginTimeDatetime.setText(record.getBegin_time_datetime());
        viewHolder.amount.setText(record.getAmount() + "度");
        viewHolder.useTime.setText(record.getUse_time_format());
        return convertView;
    }

    class ViewHolder {
        TextView stationName;//电站名称
        TextView totalMoney;//金额
        TextView beginTimeDatetime;//开始时间
        TextView amount;//电量
        TextView useTime;//时长
    }
}
