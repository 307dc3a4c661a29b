/*
 * Binds wallet transaction records to list rows, each showing a creation date, a channel label
 * with an icon, and an amount whose sign and colour depend on the record type. The adapter keeps
 * the caller's list by reference and reads it in getCount, getItem and getView. getView inflates
 * item_list_property only for a new row and keeps its views in a ViewHolder tag. On every call, it
 * rebinds the fields from the record at the given position.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.MoneyRecordBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 钱包流水
 */
public class PropertyListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, since getCount calls size on it with no check.
     */
    private List<MoneyRecordBean> datas;

    public PropertyListAdapter(List<MoneyRecordBean> datas, Context mContext) {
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
        // Ids are positions, so they do not follow a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and searched for its children; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_property, parent, false);

            viewHolder.create_date = (TextView) convertView.findViewById(R.id.create_date);
            viewHolder.channel = (TextView) convertView.findViewById(R.id.channel);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.channelIcon);

            convertView.setTag(viewHolder);
            // Scales the new row's sizes once, at inflation; recycled rows were already scaled.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        MoneyRecordBean moneyRecordBean = datas.get(position);

        // Concatenating with an empty string turns whatever getCreate_date returns into text, a
        // null giving the word null.
        viewHolder.create_date.setText("" + moneyRecordBean.getCreate_date());

        // The channel code chooses label and icon. Codes 0, 1, 2 and 7 use the chongzhi icon, 3 to
        // 5 use tuikuan, and 6 uses chongdianxiaofei. Calling equals on the literal keeps a null
        // code from throwing, and any code outside 0 to 7 sets neither view.
        if ("0".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("未知");
            viewHolder.channelIcon.setImageResource(R.mipmap.chongzhi);
        } else if ("1".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("微信充值");
            viewHolder.channelIcon.setImageResource(R.mipmap.chongzhi);
        } else if ("2".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("支付宝充值");
            viewHolder.channelIcon.setImageResource(R.mipmap.chongzhi);
        } else if ("3".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("充电退款");
            viewHolder.channelIcon.setImageResource(R.mipmap.tuikuan);
        } else if ("4".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("退款手续费");
            viewHolder.channelIcon.setImageResource(R.mipmap.tuikuan);
        } else if ("5".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("退款");
            viewHolder.channelIcon.setImageResource(R.mipmap.tuikuan);
        } else if ("6".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("充电消费");
            viewHolder.channelIcon.setImageResource(R.mipmap.chongdianxiaofei);
        } else if ("7".equals(moneyRecordBean.getChannel())) {
            viewHolder.channel.setText("活动返现");
            viewHolder.channelIcon.setImageResource(R.mipmap.chongzhi);
        }

        // Type 1 puts a plus sign before the amount. Every other type, null included, shows
        // getMoney unchanged.
        if("1".equals(moneyRecordBean.getType())) {
            viewHolder.money.setText("+"+moneyRecordBean.getMoney());
            // Both branches set a colour, so a recycled row never keeps the colour chosen for its
            // previous record.
            viewHolder.money.setTextColor(mContext.getResources().getColor(R.color.colorBase3));
        } else {
            viewHolder.money.setText(moneyRecordBean.getMoney());
            viewHolder.money.setTextColor(mContext.getResources().getColor(R.color.colorBase4));
        }


        return convertView;
    }

    /**
     * Holds the row's four child views; one instance is the tag of each inflated row.
     */
    class ViewHolder {
        TextView create_date;
        TextView channel;
        TextView money;
        ImageView channelIcon;
    }
}
