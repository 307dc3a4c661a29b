/*
 * Binds PoiBean entries to rows of item_list_poi and sets the title and address text views from
 * each bean. Rows reuse a ViewHolder held in the view tag. Both texts are overwritten on every
 * bind, so a recycled row shows only the current entry; a null title or address shows as empty
 * text.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.PoiBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 地址搜索结果/搜索记录列表adapter: the place name above its address.
 */
public class PoiListAdapter extends BaseAdapter {
    private List<PoiBean> datas;
    private Context mContext;

    public PoiListAdapter(List<PoiBean> datas, Context mContext) {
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
        // The position is the id, so a row's id changes when entries are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_poi, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem returns this same bean, so a click handler can read it back by position.
        PoiBean poiBean = datas.get(position);
        viewHolder.title.setText(poiBean.getTitle());
        viewHolder.address.setText(poiBean.getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView title;//名称
        TextView address;//地址
    }
}
