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
import com.app.hpyx.bean.CouponBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Shows CouponBean entries as item_list_coupon rows: the amount, a title with the explanation on a
 * second line, and an expiry line. The look depends on the state code. State "0" uses the qian
 * background, hides the stamp image and shows the stop date, with the bottom bubble unless the
 * coupon never expires. States "1" and "2" use the qianyiguoqi background, show a stamp image and
 * the plain stop date, and hide the bubble. Rows are reused through a ViewHolder stored as the
 * view's tag.
 */
public class CouponListAdapter extends BaseAdapter {
    private List<CouponBean> datas;
    private Context mContext;

    public CouponListAdapter(List<CouponBean> datas, Context mContext) {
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
        // The position doubles as the id, so ids follow slots, not coupons.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_coupon, parent, false);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.stop_date = (TextView) convertView.findViewById(R.id.stop_date);
            viewHolder.leftBg = convertView.findViewById(R.id.leftBg);
            viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
            viewHolder.bottomStatePop = (RelativeLayout) convertView.findViewById(R.id.bottomStatePop);
            convertView.setTag(viewHolder);//与item进行关联
            // Scaling runs only once per inflated row; recycled rows keep their scaled sizes.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CouponBean obj = datas.get(position);
        viewHolder.money.setText(obj.getMoney());
        // Title and explanation are joined by a newline. A title A with explanation B renders as
        // two lines, A above B.
        viewHolder.title.setText(obj.getTitle() + "\n" + obj.getExplain());
        // Each branch sets the background, stamp image, expiry text and bubble itself, because a
        // recycled row may still carry the look of another state.
        if ("0".equals(obj.getState())) {//未使用
            viewHolder.leftBg.setBackgroundResource(R.mipmap.qian);
            viewHolder.stateImg.setVisibility(View.GONE);
            // A stop date equal to 永不过期 is shown as it is, with no bubble. Any other date gets 前有效
            // appended and the bubble shown.
            if ("永不过期".equals(obj.getStop_date())) {
                viewHolder.bottomStatePop.setVisibility(View.GONE);
                viewHolder.stop_date.setText(obj.getStop_date());
            } else {
                viewHolder.bottomStatePop.setVisibility(View.VISIBLE);
                viewHolder.stop_date.setText(obj.getStop_date() + "前有效");
            }
        } else if ("1".equals(obj.getState())) {//已失效
            viewHolder.leftBg.setBackgroundResource(R.mipmap.qianyiguoqi);
            viewHolder.stateImg.setImageResource(R.mipmap.yishixiao);
            viewHolder.stateImg.setVisibility(View.VISIBLE);
            viewHolder.stop_date.setText(obj.getStop_date());
            viewHolder.bottomStatePop.setVisibility(View.GONE);
        } else if ("2".equals(obj.getState())) {//已过期
            viewHolder.leftBg.setBackgroundResource(R.mipmap.qianyiguoqi);
            viewHolder.stateImg.setImageResource(R.mipmap.yiguoqi);
            viewHolder.stateImg.setVisibility(View.VISIBLE);
            viewHolder.stop_date.setText(obj.getStop_date());
            viewHolder.bottomStatePop.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView money;//金额
        TextView title;//标题
        TextView stop_date;//过期时间
        View leftBg;//根据状态变化背景
        ImageView stateImg;//状态标识图片
        RelativeLayout bottomStatePop;//底部提示气泡
    }
}
