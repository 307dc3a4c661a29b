package com.app.hpyx;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow adds each tab's indicator to the TabHost instead of its TabWidget
 * and leaves getCurrentTabView() null; this puts the indicators in the TabWidget, as Android does.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @RealObject
    private TabHost tabHost;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec tabSpec) {
        super.addTab(tabSpec);
        View indicator = ((ShadowTabSpec) Shadow.extract(tabSpec)).getIndicatorAsView();
        if (indicator != null) {
            tabHost.removeView(indicator);
            getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Implementation
    protected View getCurrentTabView() {
        return getCurrentTab() < 0 ? null : getTabWidget().getChildTabViewAt(getCurrentTab());
    }
}
