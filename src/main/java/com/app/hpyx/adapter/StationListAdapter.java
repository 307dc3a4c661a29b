/*
 * Lists at most the first five stations from the caller's list. Each row shows title, distance,
 * travel time, free counts for three charging speeds and a score, and has two buttons that report
 * the row position to a listener. The constructor sums the durations of just those five or fewer
 * stations into totalTime. getView scores each row against that sum, which is fixed at
 * construction, so later changes to the list still score against the old sum. Taps reach the
 * adapterItemClick set through setOnAdapterItemClick, and do nothing while none is set.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.MapBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class StationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MapBean> datas;
    /**
     * Sum of the durations of the rows getCount shows, used as the denominator of each row's
     * score.
     */
    private int totalTime = 0;

    public StationListAdapter(List<MapBean> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;

        // With fewer than five items all are summed; otherwise only indices 0 to 4 count, matching
        // the cap in getCount. Durations 120, 60 and 300 give a total of 480.
        if(datas.size() < 5) {
            for (int i = 0; i < datas.size(); i++) {
                totalTime = totalTime + datas.get(i).getDuration();
            }
        }else {
            int time1 = datas.get(0).getDuration();
            int time2 = datas.get(1).getDuration();
            int time3 = datas.get(2).getDuration();
            int time4 = datas.get(3).getDuration();
            int time5 = datas.get(4).getDuration();

            totalTime = time1 + time2 + time3 + time4 + time5;
        }
    }

    @Override
    public int getCount() {
        // Caps the list at five rows, so an eight-item list shows positions 0 to 4 and getView is
        // never asked for the rest.
        return datas.size() < 5 ? datas.size() : 5;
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
            // Passing the parent lets the root's layout params apply, and attachToRoot is false
            // because the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_station, parent, false);

            viewHolder.yuyueBtn = (LinearLayout) convertView.findViewById(R.id.yuyueBtn);
            viewHolder.gotoNavi = (RelativeLayout) convertView.findViewById(R.id.gotoNavi);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.scNum = (TextView) convertView.findViewById(R.id.scNum);
            viewHolder.kcNum = (TextView) convertView.findViewById(R.id.kcNum);
            viewHolder.mcNum = (TextView) convertView.findViewById(R.id.mcNum);
            viewHolder.point = (TextView) convertView.findViewById(R.id.point);

            convertView.setTag(viewHolder);
            // Scales the new row's sizes once, at inflation; recycled rows were already scaled.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        MapBean mapBean = datas.get(position);
        viewHolder.title.setText(mapBean.getTitle());
        viewHolder.distance.setText(mapBean.getDistance() + "km");

        // Durations are in seconds. Values under 60 show as seconds and the rest as whole minutes
        // by integer division, so 59 shows as 59 seconds and 150 as 2 minutes.
        if(mapBean.getDuration() < 60) {
            viewHolder.duration.setText("预计用时：" + mapBean.getDuration() + "秒");
        }else {
            viewHolder.duration.setText("预计用时：" + (mapBean.getDuration() / 60) + "分钟");
        }


        // Speed entries with icon "1", "2" and "3" fill the flash, fast and slow free counts;
        // other icons are ignored. A type the station lacks shows 0, as in a new row.
        viewHolder.scNum.setText("闪充: 0");
        viewHolder.kcNum.setText("快充: 0");
        viewHolder.mcNum.setText("慢充: 0");
        // getSpeed must be non-null. When two entries share an icon, the later one overwrites the
        // earlier count.
        for (int i = 0; i < mapBean.getSpeed().size(); i++) {
            if ("1".equals(mapBean.getSpeed().get(i).getIcon())) {
                viewHolder.scNum.setText("闪充: " + mapBean.getSpeed().get(i).getFree());
            }
            if ("2".equals(mapBean.getSpeed().get(i).getIcon())) {
                viewHolder.kcNum.setText("快充: " + mapBean.getSpeed().get(i).getFree());
            }
            if ("3".equals(mapBean.getSpeed().get(i).getIcon())) {
                viewHolder.mcNum.setText("慢充: " + mapBean.getSpeed().get(i).getFree());
            }
        }

        // The score is the share of total time not taken by this station, in integer percent. With
        // durations 100, 200, 300, 400 and 500 (total 1500), the 300 row scores
        // (1500-300)*100/1500 = 80, so shorter trips score higher. When every shown duration is 0,
        // each station takes no share of the time and scores 100.
        int tjNum = totalTime == 0 ? 100 : ((totalTime - mapBean.getDuration())*100)/totalTime;
        // Concatenating with an empty string makes the int text; passing the int alone would pick
        // the resource-id overload of setText.
        viewHolder.point.setText(tjNum+"");

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row reports the position it now shows.
        viewHolder.yuyueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterItemClick != null) {
                    adapterItemClick.onYuyue(position);
                }
            }
        });

        viewHolder.gotoNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterItemClick != null) {
                    adapterItemClick.onGotoNavi(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView distance;
        TextView duration;
        TextView scNum;
        TextView kcNum;
        TextView mcNum;
        TextView point;

        LinearLayout yuyueBtn;
        RelativeLayout gotoNavi;
    }


    /**
     * Receives the two button callbacks. It stays null until setOnAdapterItemClick is called, and
     * both click handlers check for that.
     */
    adapterItemClick adapterItemClick = null;
    public void setOnAdapterItemClick(StationListAdapter.adapterItemClick adapterItemClick) {
        this.adapterItemClick = adapterItemClick;
    }

    /**
     * Both callbacks get the row position, which is also an index into the list passed to the
     * constructor.
     */
    public interface adapterItemClick {
        void onYuyue(int pos);
        void onGotoNavi(int pos);
    }
}
