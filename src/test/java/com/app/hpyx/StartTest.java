/*
 * Drives a first launch end to end: the advert screen starts the splash screen, whose gotoMain
 * button starts the home screen. The home screen's tab host must hold four tabs with 电桩 current,
 * and that tab's content activity must show some text.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.app.hpyx.activity.AdvertActivity;
import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.SplashActivity;
import com.app.hpyx.activity.TabActivity1;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunGoesFromAdvertThroughSplashToHomeWithItsStationTab() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.app.hpyx");
        AdvertActivity advert = launch(AdvertActivity.class, launcher);
        // Moves the paused main looper's clock on so delayed posts run; three seconds is the time
        // the test gives the advert screen before it must have started the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(advert).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = launch(SplashActivity.class, next);
        splash.findViewById(R.id.gotoMain).performClick();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        TabHost tabHost = launch(HomeActivity.class, home).getTabHost();
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals("电桩", tabHost.getCurrentTabTag());
        Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag("电桩")).getContentAsIntent();
        TabActivity1 stations = launch(TabActivity1.class, tab);
        assertTrue(texts(stations).length() > 0);
    }
}
