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
import com.app.hpyx.bean.Gun;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Shows a charging station's guns from a list of Gun entries, one item_list_gun row each, with the
 * gun title and a button styled by the gun's state code. State "1" gets the kaishichongdian
 * background and the label 开始充电. States "2" to "5" share the zhengzaichongdian_btn background and
 * corner image and differ only in the label. A tap on the button reports the row position and the
 * label shown at that moment to the adapterItemClick listener. The callback therefore receives
 * text such as 开始充电, not the state code.
 */
public class GunListAdapter extends BaseAdapter {
    private List<Gun> datas;
    private Context mContext;

    public GunListAdapter(List<Gun> datas, Context mContext) {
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
        // The position doubles as the id, so ids follow slots rather than guns.
        return position;
    }

    /**
     * state  类型为String, 电抢当前状态
     * 1   空闲     3  离线     5 被预约
     * 2   充电中   4  故障
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Final so that the click listener can read this row's label when tapped.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_gun, parent, false);
            viewHolder.gotoCharge = (RelativeLayout) convertView.findViewById(R.id.gotoCharge);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.stateType = (TextView) convertView.findViewById(R.id.stateType);
            viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
            convertView.setTag(viewHolder);//与item进行关联
            // Scaling happens only once, when the row is inflated.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Gun obj = datas.get(position);
        // The title gets 枪 appended, so a title of 2 shows as 2枪.
        viewHolder.title.setText(obj.getTitle() + "枪");

        // Comparing with the literal first means a null state matches no branch instead of
        // throwing. Each matched branch sets the background, label and corner image together.
        if ("1".equals(obj.getState())) {
            viewHolder.gotoCharge.setBackgroundResource(R.mipmap.kaishichongdian);
            viewHolder.stateType.setText("开始充电");
            viewHolder.stateImg.setImageResource(R.mipmap.qiang_kuaichong);
        } else if ("5".equals(obj.getState())) {
            viewHolder.gotoCharge.setBackgroundResource(R.mipmap.zhengzaichongdian_btn);
            viewHolder.stateType.setText("已被预约");
            viewHolder.stateImg.setImageResource(R.mipmap.qiang_zhengchongdian);
        } else if ("2".equals(obj.getState())) {
            viewHolder.gotoCharge.setBackgroundResource(R.mipmap.zhengzaichongdian_btn);
            viewHolder.stateType.setText("正在充电");
            viewHolder.stateImg.setImageResource(R.mipmap.qiang_zhengchongdian);
        } else if ("3".equals(obj.getState())) {
            viewHolder.gotoCharge.setBackgroundResource(R.mipmap.zhengzaichongdian_btn);
            viewHolder.stateType.setText("离线");
            viewHolder.stateImg.setImageResource(R.mipmap.qiang_zhengchongdian);
        } else if ("4".equals(obj.getState())) {
            viewHolder.gotoCharge.setBackgroundResource(R.mipmap.zhengzaichongdian_btn);
            viewHolder.stateType.setText("故障");
            viewHolder.stateImg.setImageResource(R.mipmap.qiang_zhengchongdian);
        }
        // Set again on every bind, so a recycled row's listener is replaced and captures the
        // current position.
        viewHolder.gotoCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterItemClick != null) {
                    // The label is read when the tap happens, not at bind time. Appending an empty
                    // string turns the CharSequence into a String.
                    adapterItemClick.onBtnClick(position, viewHolder.stateType.getText() + "");
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout gotoCharge;//按钮
        TextView title;//枪的标题
        TextView stateType;//按钮上状态
        ImageView stateImg;//右上角状态图片
    }

    /**
     * Shared by all rows. While it is null, button taps do nothing.
     */
    adapterItemClick adapterItemClick = null;


    public void setOnAdapterItemClick(adapterItemClick adapterItemClick) {
        this.adapterItemClick = adapterItemClick;
    }

    /**
     * gunState carries the button label currently shown, for example 正在充电 for state "2", not the
     * raw state code.
     */
    public interface adapterItemClick {
        void onBtnClick(int position, final String gunState);
    }
}
