package com.app.hpyx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.bean.FavoriteBean;
import com.app.hpyx.utils.MapUtils;
import com.app.hpyx.utils.MathUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Shows saved charging stations from a list of FavoriteBean entries in item_list_collection rows:
 * station and operator names, charge and service prices, parking price, counts per charging speed
 * and distance from ConfigData.locationLatLng. Rows are reused through a ViewHolder kept as the
 * row's tag. Taps on the navigation area, and on a parking price that is neither "0" nor an
 * integer, go to the adapterItemClick listener with the row position. Without a listener these
 * taps do nothing. Every value comes through getStation_info(), so each entry needs its station
 * info and operator set.
 */
public class CollectionListAdapter extends BaseAdapter {
    private List<FavoriteBean> datas;
    private Context mContext;

    public CollectionListAdapter(List<FavoriteBean> datas, Context mContext) {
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
        // The position doubles as the id, so ids follow slots, not stations.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_collection, parent, false);

            viewHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            viewHolder.operatorTitle = (TextView) convertView.findViewById(R.id.operatorTitle);
            viewHolder.linear1 = (LinearLayout) convertView.findViewById(R.id.linear1);
            viewHolder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);
            viewHolder.linear3 = (LinearLayout) convertView.findViewById(R.id.linear3);
            viewHolder.speed1 = (TextView) convertView.findViewById(R.id.speed1);
            viewHolder.speed2 = (TextView) convertView.findViewById(R.id.speed2);
            viewHolder.speed3 = (TextView) convertView.findViewById(R.id.speed3);
            viewHolder.chargePrice = (TextView) convertView.findViewById(R.id.chargePrice);
            viewHolder.sevicePrice = (TextView) convertView.findViewById(R.id.sevicePrice);
            viewHolder.parkPrice = (TextView) convertView.findViewById(R.id.parkPrice);
            viewHolder.gotoNavi = (LinearLayout) convertView.findViewById(R.id.gotoNavi);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);

            convertView.setTag(viewHolder);//与item进行关联
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FavoriteBean obj = datas.get(position);
        viewHolder.stationName.setText(obj.getStation_info().getStation_title());
        viewHolder.operatorTitle.setText(obj.getStation_info().getOperator().getTitle());
        //充电
        viewHolder.sevicePrice.setText(obj.getStation_info().getService_price() + "元/度");
        viewHolder.chargePrice.setText(obj.getStation_info().getElty_price() + "元/度");


        // Coordinates arrive as strings and must be numeric; Double.parseDouble throws
        // NumberFormatException on other text and NullPointerException on null. They are final so
        // that the navigation listener can build its LatLng from them later.
        final double lat = Double.parseDouble(obj.getStation_info().getLat());
        final double lng = Double.parseDouble(obj.getStation_info().getLng());
        // The distance is written only when a location is known. Otherwise the row shows the
        // layout's 导航 label, not the distance from an earlier binding of a recycled row.
        if (ConfigData.locationLatLng != null)
            viewHolder.distance.setText(MapUtils.calculateLineDistance(ConfigData.locationLatLng, new LatLng(lat, lng)) + "km");
        else
            viewHolder.distance.setText("导航");
        // A new listener is set on every bind. It replaces the one a recycled row carried and
        // captures this row's position and coordinates.
        viewHolder.gotoNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterItemClick != null) {
                    adapterItemClick.onGotoNavi(position, new LatLng(lat, lng));
                }

            }
        });

        //停车 0/免费停车   整数/直接显示   其他/显示“查看详请>>”，点击回调
        final String parkPriceString = obj.getStation_info().getParking_price();
        // An exact "0" is tested before isInteger, so it shows the free-parking label in green
        // instead of being displayed as a number. A recycled row first drops an earlier row's
        // detail listener.
        viewHolder.parkPrice.setOnClickListener(null);
        if ("0".equals(parkPriceString)) {
            viewHolder.parkPrice.setText("免费停车");
            viewHolder.parkPrice.setTextColor(Color.parseColor("#FF00BC8E"));
        } else if (MathUtils.isInteger(parkPriceString)) {
            viewHolder.parkPrice.setText(parkPriceString);
            viewHolder.parkPrice.setTextColor(Color.parseColor("#FF999999"));
        } else {
            viewHolder.parkPrice.setText("查看详请>>");
            viewHolder.parkPrice.setTextColor(Color.parseColor("#FF00BC8E"));
            viewHolder.parkPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterItemClick != null) {
                        adapterItemClick.onParkDialog(position, parkPriceString);
                    }

                }
            });
        }

        //电枪
        List<FavoriteBean.StationInfoBean.SpeedBean> speedList = obj.getStation_info().getSpeed();
        // Visibility is reset before the loop because rows are recycled. Each of linear1, linear2
        // and linear3 appears only when a matching title is found.
        viewHolder.linear1.setVisibility(View.GONE);
        viewHolder.linear2.setVisibility(View.GONE);
        viewHolder.linear3.setVisibility(View.GONE);
        if (speedList != null && speedList.size() > 0) {
            // Only the titles 闪充, 快充 and 慢充 are shown; other titles are skipped. If a title
            // appears twice, the later total overwrites the earlier one. For example, entries 快充
            // with total 4 and 慢充 with total 2 show linear2 as 快充: 4 and linear3 as 慢充: 2, while
            // linear1 stays hidden.
            for (int i = 0; i < speedList.size(); i++) {
                if ("闪充".equals(speedList.get(i).getTitle())) {
                    viewHolder.speed1.setText("闪充: " + speedList.get(i).getTotal());
                    viewHolder.linear1.setVisibility(View.VISIBLE);
                } else if ("快充".equals(speedList.get(i).getTitle())) {
                    viewHolder.speed2.setText("快充: " + speedList.get(i).getTotal());
                    viewHolder.linear2.setVisibility(View.VISIBLE);
                } else if ("慢充".equals(speedList.get(i).getTitle())) {
                    viewHolder.speed3.setText("慢充: " + speedList.get(i).getTotal());
                    viewHolder.linear3.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView stationName;//电站名字
        TextView operatorTitle;//运营商名字
        LinearLayout linear1;
        LinearLayout linear2;
        LinearLayout linear3;
        TextView speed1;
        TextView speed2;
        TextView speed3;
        TextView chargePrice;
        TextView sevicePrice;
        TextView parkPrice;
        LinearLayout gotoNavi;
        TextView distance;
    }

    /**
     * One listener for all rows. It stays null until setOnAdapterItemClick is called, and each
     * callback site checks it before use.
     */
    adapterItemClick adapterItemClick = null;


    public void setOnAdapterItemClick(adapterItemClick adapterItemClick) {
        this.adapterItemClick = adapterItemClick;
    }

    /**
     * onGotoNavi receives the station's parsed coordinates. onParkDialog receives the raw
     * parking-price string that was neither "0" nor an integer.
     */
    public interface adapterItemClick {
        void onGotoNavi(int position, final LatLng endLatLng);

        void onParkDialog(int position, final String parkPrice);
    }
}
