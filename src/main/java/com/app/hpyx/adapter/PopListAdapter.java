/*
 * Binds InfoBean entries to item_list_pop rows showing each title. getItem hands back the bean, so
 * the item listener can pick up the chosen entry by position. Rows are recycled through a
 * ViewHolder kept in the view tag, and AutoUtils scaling is done once per inflated row.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.InfoBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 学历/职业/收入选择列表adapter: one title per row. Taps are handled by the ListView's item
 * listener, so the row has no clickable children.
 */
public class PopListAdapter extends BaseAdapter {
    private List<InfoBean> datas;
    private Context mContext;

    public PopListAdapter(List<InfoBean> datas, Context mContext) {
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
        // The position is returned as the id, matching the id argument of the item click.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_pop, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bind rewrites the title, so a recycled row never shows a previous entry.
        viewHolder.title.setText(datas.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
