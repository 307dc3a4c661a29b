/*
 * Binds a list of Msg to rows of item_list_msg, copying each message's title, content and creation
 * time into three text views. Row views are recycled, and the three views are cached in a
 * ViewHolder held as the row's tag. Every bind overwrites all three, so no text from an earlier
 * message stays on a reused row.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.Msg;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 消息列表adapter: title, content and time of each message.
 */
public class MsgListAdapter extends BaseAdapter {
    private List<Msg> datas;
    private Context mContext;

    public MsgListAdapter(List<Msg> datas, Context mContext) {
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
        // The position serves as the id, so the id of a message changes if entries are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without attaching; the ListView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_msg, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Msg msg = datas.get(position);
        viewHolder.title.setText(msg.getTitle());
        viewHolder.content.setText(msg.getContent());
        // The time is shown exactly as the bean holds it; no formatting happens here.
        viewHolder.createTime.setText(msg.getCreate_time());
        return convertView;
    }

    class ViewHolder {
        TextView title;//标题
        TextView content;//内容
        TextView createTime;//时间
    }
}
