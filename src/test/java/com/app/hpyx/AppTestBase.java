package com.app.hpyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.app.hpyx.presenter.LoginPresenter;
import com.app.hpyx.presenter.SmsPresenter;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.BaseView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the back-end stand-in once and points the app's back-end setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    protected Application app;

    @Before
    public void pointAtBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
        }
        HttpUtils.ROOTURL = backend.url();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process; each test has its own external storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** All the texts an activity shows, joined with new lines. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs a user in through the app's own presenters, as LoginActivity does. */
    protected void login(final String phone) {
        final boolean[] done = {false};
        BaseView view = new BaseView() {
            public void networkError(String tag) { }
            public void responseError(String tag, String message) { }
            public void responseSuccess(String tag, String method, String status, Map<String, String> map) {
                done[0] = true;
            }
        };
        new SmsPresenter(view).sms(app, phone, "reg");
        waitFor(() -> done[0]);
        done[0] = false;
        new LoginPresenter(view).login(app, phone, backend.lastCode(phone), "test");
        waitFor(() -> done[0]);
        if (UserUtils.getLoginType(app) != 3) {
            throw new AssertionError("login failed");
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
