package com.app.hpyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for the next page when it is scrolled to its end. A footer, added after the
 * items, shows "加载中..." while a page loads. There is no header, so item positions index the
 * caller's data list directly.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    private LinearLayout footerContent;
    private IloadListener listener;
    private boolean isLoading = false;
    private boolean canLoad = true;
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The footer is added here because callers set the adapter before setInterface. It is not
     * selectable, so a tap on it reaches no item click listener.
     */
    private void initView(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        footerContent.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setPadding(padding, 0, 0, 0);
        footerContent.addView(progressBar);
        footerContent.addView(textView);
        footer.addView(footerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts when scrolling stops with the last row in view.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading && canLoad && listener != null) {
                isLoading = true;
                footerContent.setVisibility(View.VISIBLE);
                listener.onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public void setInterface(IloadListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the current load and hides the footer. Harmless when no load is running.
     */
    public void loadComplete() {
        isLoading = false;
        footerContent.setVisibility(View.GONE);
    }

    /**
     * false stops further loads (the last page came back empty); true allows them again.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public interface IloadListener {
        void onLoad();
    }
}
