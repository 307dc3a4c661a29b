/*
 * Fills in and shows a shared empty-state panel that holds dataText, dataButton and dataImg views.
 * The three setDefaultData overloads show a no-records state with the button hidden and differ
 * only in which text and image they use; setDefaultNet shows a network-error state with a visible
 * retry button wired to a RefreshNet callback; cancelDefaultData hides the panel.
 */
package com.app.hpyx.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;

/**
 * 默认没有数据的提示显示的类
 */
public class DefaultLoadUtils {

    public static void setDefaultData(View view) {
        // The panel must contain all three ids; findViewById returns null for a missing one and
        // the calls below then throw.
        TextView emptyView = (TextView) view.findViewById(R.id.dataText);
        TextView emptyViewBut = (TextView) view.findViewById(R.id.dataButton);
        ImageView emptyViewImg = (ImageView) view.findViewById(R.id.dataImg);
        emptyViewImg.setImageResource(R.mipmap.wujilu);
        emptyView.setText("暂无记录");
        // Hiding the button leaves any listener set earlier by setDefaultNet attached but
        // unreachable.
        emptyViewBut.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    public static void setDefaultData(View view, String text){
        TextView emptyView = (TextView) view.findViewById(R.id.dataText);
        TextView emptyViewBut = (TextView) view.findViewById(R.id.dataButton);
        ImageView emptyViewImg = (ImageView) view.findViewById(R.id.dataImg);
        emptyViewImg.setImageResource(R.mipmap.wujilu);
        emptyView.setText(text);
        emptyViewBut.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    public static void setDefaultData(View view, String text,int imgId){
        TextView emptyView = (TextView) view.findViewById(R.id.dataText);
        TextView emptyViewBut = (TextView) view.findViewById(R.id.dataButton);
        ImageView emptyViewImg = (ImageView) view.findViewById(R.id.dataImg);
        emptyViewImg.setImageResource(imgId);
        emptyView.setText(text);
        emptyViewBut.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    public static void cancelDefaultData(View view){
        view.setVisibility(View.GONE);
    }

    public static void setDefaultNet(View view, final RefreshNet refreshNet){
        TextView emptyView = (TextView) view.findViewById(R.id.dataText);
        TextView emptyViewBut = (TextView) view.findViewById(R.id.dataButton);
        ImageView emptyViewImg = (ImageView) view.findViewById(R.id.dataImg);
        emptyViewImg.setImageResource(R.mipmap.wuwifi);
        emptyView.setText("您的网络不稳定哦，请刷新重试~");
        emptyViewBut.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // Each call replaces the previous listener; with a null refreshNet the button is still
        // shown but a click does nothing.
        emptyViewBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshNet!=null){
                    refreshNet.onRefreshNet();
                }
            }
        });
    }

    /**
     * Callback run when the retry button shown by setDefaultNet is clicked.
     */
    public interface RefreshNet{
        void onRefreshNet();
    }

}
