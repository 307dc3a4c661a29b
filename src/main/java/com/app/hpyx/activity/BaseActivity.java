package com.app.hpyx.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Base of the title-bar screens. onCreate sets the content view from initLayout() and then calls
 * initView() and initData(), in that order. The status bar gets dark icons on white unless the
 * subclass calls setStatusBarLight(false) inside initLayout().
 */
public abstract class BaseActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is applied before initLayout(), so a subclass's own choice there wins.
        setStatusBarLight(true);
        setContentView(initLayout());
        initView();
        initData();
    }

    public abstract int initLayout();

    public abstract void initView();

    public abstract void initData();

    /**
     * true: white status bar with dark icons. false: green status bar with white icons. Icon
     * colour can only change from API 23; before API 21 nothing is changed.
     */
    protected void setStatusBarLight(boolean light) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(light ? Color.WHITE : Color.parseColor("#FF00BC8E"));
            if (Build.VERSION.SDK_INT >= 23) {
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                if (light) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }
        }
    }
}
