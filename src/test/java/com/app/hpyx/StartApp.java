package com.app.hpyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * The app's start under Robolectric: starts the back-end stand-in on the setting's default port,
 * opens the launcher activity and follows the app to its station tab, printing what each screen
 * shows and writing a screenshot of the last one to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(8787);
        try {
            // The user allows location when asked, and the phone stands in the centre of Beijing.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9080);
            fix.setLongitude(116.4350);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.app.hpyx");
            Activity advert = open(launcher);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity activity = open(shadowOf(advert).getNextStartedActivity());
            if (activity instanceof SplashActivity) {
                activity.findViewById(R.id.gotoMain).performClick();
                activity = open(shadowOf(activity).getNextStartedActivity());
            }
            TabHost tabHost = ((HomeActivity) activity).getTabHost();
            Activity last = open(shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent());
            AppTestBase.waitFor(() -> ((android.widget.ListView) last.findViewById(R.id.list)).getCount() > 0);
            View root = last.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot of " + last.getClass().getSimpleName() + ": target/start.png");
        } finally {
            backend.stop();
        }
    }

    /** Opens the activity that the intent names, as Android would, and prints what it shows. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppTestBase.waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + AppTestBase.texts(activity));
        return activity;
    }
}
