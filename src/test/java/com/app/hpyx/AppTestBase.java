package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.app.hpyx.presenter.LoginPresenter;
import com.app.hpyx.presenter.PayPresenter;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
        return texts(activity.getWindow().getDecorView());
    }

    /** All the texts shown under a view, joined with new lines. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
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
        call(v -> new SmsPresenter(v).sms(app, phone, "reg"));
        call(v -> new LoginPresenter(v).login(app, phone, backend.lastCode(phone), "test"));
        if (UserUtils.getLoginType(app) != 3) {
            throw new AssertionError("login failed");
        }
    }

    /** Set-up: an Alipay recharge made with the app's presenter and reported paid by the payment side. */
    protected void recharge(String money) {
        call(v -> new PayPresenter(v).makeOrder(app, "1", "alipay", money));
        assertTrue(backend.markPaid(backend.lastPaymentId()));
    }

    /** Makes one request through a presenter and waits for its answer, which must be a success. */
    protected static void call(Consumer<BaseView> request) {
        boolean[] done = {false};
        request.accept(new BaseView() {
            public void networkError(String tag) { }
            public void responseError(String tag, String message) { }
            public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
                assertEquals("success", status);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** A back-end address where nothing listens, so every request to it fails. */
    protected static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The parameters of the latest request to a back-end path. */
    protected static Map<String, String> last(String path) {
        List<Map<String, String>> r = backend.requests(path);
        return r.get(r.size() - 1);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
