/*
 * Shows refund requests as list rows with the total amount followed by the 元 unit, the creation
 * time, and a status in its own colour. A failure reason is shown only for failed requests. The
 * adapter reads the caller's list directly, and getView inflates and caches views in a ViewHolder
 * tag only for new rows before rebinding each field.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.Refund;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 退费记录列表adapter
 */
public class RefundRecordListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, since getCount calls size on it with no check.
     */
    private List<Refund> datas;

    public RefundRecordListAdapter(List<Refund> datas, Context mContext) {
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
        // Inflation and view lookups happen only for a new row; recycled rows take the cached
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_refund_record, parent, false);

            viewHolder.totalMoney = (TextView) convertView.findViewById(R.id.totalMoney);
            viewHolder.createDatetime = (TextView) convertView.findViewById(R.id.createDatetime);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.failText = (TextView) convertView.findViewById(R.id.failText);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        Refund refund = datas.get(position);

        // Concatenation turns a null total into the text null before the unit.
        viewHolder.totalMoney.setText(refund.getTotal_money() + "元");
        viewHolder.createDatetime.setText(refund.getCreate_datetime());
        // States 0 and 1 hide the failure text and state 2 shows it, so each known state sets
        // visibility itself and a recycled row does not keep an earlier reason. Each of these
        // states also sets its status colour from an ARGB hex string, and any other state sets
        // nothing.
        if ("0".equals(refund.getState())) {
            viewHolder.state.setText("申请中");
            viewHolder.state.setTextColor(Color.parseColor("#FFF39500"));
            viewHolder.failText.setVisibility(View.GONE);
        } else if ("1".equals(refund.getState())) {
            viewHolder.state.setText("退费成功");
            viewHolder.failText.setVisibility(View.GONE);
            viewHolder.state.setTextColor(Color.parseColor("#FF00BC8E"));
        } else if ("2".equals(refund.getState())) {
            viewHolder.state.setText("退费失败");
            // The reason is set before the view is made visible, so it never shows with the
            // previous record's text.
            viewHolder.failText.setText(refund.getFail_text());
            viewHolder.failText.setVisibility(View.VISIBLE);
            viewHolder.state.setTextColor(Color.parseColor("#FFF30000"));
        }
        return convertView;
    }

    /**
     * Holds the row's four text views; one instance is the tag of each inflated row.
     */
    class ViewHolder {
        TextView totalMoney;
        TextView createDatetime;
        TextView state;
        TextView failText;
    }
}
