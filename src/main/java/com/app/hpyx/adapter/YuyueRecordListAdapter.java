package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 我的预约列表adapter. The entries carry no data; station, pile and time text come from the row
 * layout, and each row has a 续约 and a 取消预约 button.
 */
public class YuyueRecordListAdapter extends BaseAdapter {
    private List<String> datas;
    private Context mContext;

    public YuyueRecordListAdapter(List<String> datas, Context mContext) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_yuyue_record, parent, false);
            viewHolder.extendBtn = (TextView) convertView.findViewById(R.id.extendBtn);
            viewHolder.cancelBtn = (TextView) convertView.findViewById(R.id.cancelBtn);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind so the captured position matches the row after
        // recycling. With no callback registered, taps do nothing.
        viewHolder.extendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterItemClick != null) {
                    adapterItemClick.onExtendYuyue(position);
                }
            }
        });
        viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterItemClick != null) {
                    adapterItemClick.onCancelYuyue(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView extendBtn;//续约
        TextView cancelBtn;//取消预约
    }

    adapterItemClick adapterItemClick = null;
    public void setOnAdapterItemClick(YuyueRecordListAdapter.adapterItemClick adapterItemClick) {
        this.adapterItemClick = adapterItemClick;
    }

    /**
     * Callbacks for a row's extend and cancel buttons, given the row position.
     */
    public interface adapterItemClick {
        void onExtendYuyue(int position);
        void onCancelYuyue(int position);
    }
}
