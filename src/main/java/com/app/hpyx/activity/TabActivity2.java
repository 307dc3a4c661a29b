/*
 * Tab screen that only supplies its layout and a dark status-bar setting; its view and data hooks
 * do nothing.
 */
package com.app.hpyx.activity;

import com.app.hpyx.R;

public class TabActivity2 extends BaseActivity{
    @Override
    public int initLayout() {
        setStatusBarLight(false);
        return R.layout.activity_tab2;
    }
    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
