/*
 * Robolectric tests that drive the account screens from end to end against the test back end that
 * AppTestBase starts. They cover the advert and the home tabs, login, profile editing with a
 * camera avatar, settings, feedback and the service pages. Each test launches real activities,
 * clicks views by id and follows the intents each screen starts. It then checks the shown texts,
 * toasts and stored preferences, and the parameters the back end recorded. Private helpers reach
 * tab content through the HomeActivity TabHost, walk view trees and answer permission requests as
 * the system would. waitFor, which idles the main looper, awaits the asynchronous work.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import com.app.hpyx.activity.*;
import com.app.hpyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountJobsTest extends AppTestBase {

    /**
     * Each call launches a fresh HomeActivity and returns its TabHost, so a caller that needs the
     * same host twice must keep the result.
     */
    private TabHost home() {
        return launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
    }

    /**
     * Returns the intent a home tab is built from, looked up by its tag such as 我的, so a test can
     * launch that tab's activity directly.
     */
    private Intent tab(String tag) {
        return shadowOf(shadowOf(home()).getSpecByTag(tag)).getContentAsIntent();
    }

    /**
     * Launches whichever activity class the intent's component names. Because of the unchecked
     * cast, a wrong expected type shows up only where the result is assigned. A class that cannot
     * be found turns into an AssertionError, so the test fails instead of erroring.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view of the activity and opens the screen that tap started. */
    private static <T extends Activity> T tapOpen(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent the click started; if the click started
        // nothing, the intent is null and open fails on it.
        return open(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Depth-first search that collects v itself and every descendant that is an instance of cls,
     * in tree order. Callers index the result by that order, so the birthday picker's wheels come
     * back as year, month and day. One shared list is filled and returned through the recursion.
     */
    private static <T extends View> List<T> all(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
        return out;
    }

    /** Grants what the screen asked for and hands the answer back to it, as the system does. */
    private static void grant(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Granting on the application shadow first means later permission checks agree with the
        // grant reported to the callback.
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    /**
     * Returns the resource id that the tab's ImageView drawable was created from, so a test can
     * check which icon a tab shows after a switch.
     */
    private static int iconRes(TabHost host, int i) {
        View tab = host.getTabWidget().getChildTabViewAt(i);
        return shadowOf(((ImageView) tab.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the tab label's current text colour as an ARGB int.
     */
    private static int colour(TabHost host, int i) {
        return ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview)).getCurrentTextColor();
    }

    @Test
    public void advertShowsThenHomeTabsSwitchAndChargeOpensScanner() {
        // The flag is written before the launcher intent starts AdvertActivity, so the advert
        // screen reads it when it is created.
        SPUtils.put(app, "splash", true);
        AdvertActivity advert = launch(AdvertActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.app.hpyx"));
        waitFor(() -> texts(advert).contains("新用户充值返现"));
        ImageView bg = advert.findViewById(R.id.advertBg);
        // Advances the main looper clock three seconds so the advert screen's delayed work runs.
        // The image check then waits for the downloaded bitmap, and the screen has started
        // HomeActivity by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> bg.getDrawable() instanceof BitmapDrawable);
        assertTrue(backend.requests("/files/advert.png").size() > 0);
        // open is generic, so an explicit type witness is needed to read getTabHost from the
        // intent the advert screen started.
        TabHost host = AccountJobsTest.<HomeActivity>open(shadowOf(advert).getNextStartedActivity()).getTabHost();

        // Switching tabs recolours the labels and swaps the icons. With 服务 current, tab 2 takes
        // 0xFF00BB8E and the service icon, while tab 0 takes 0xFFBAD3C3 and its plain icon.
        // Returning to 电桩 gives tab 0 its pressed icon and turns tab 3 back to 0xFFBAD3C3.
        host.setCurrentTabByTag("服务");
        assertEquals(0xFF00BB8E, colour(host, 2));
        assertEquals(0xFFBAD3C3, colour(host, 0));
        assertEquals(R.mipmap.service_icon, iconRes(host, 2));
        assertEquals(R.mipmap.electric_pile, iconRes(host, 0));
        host.setCurrentTabByTag("我的");
        assertEquals(R.mipmap.my_icon, iconRes(host, 3));
        host.setCurrentTabByTag("电桩");
        assertEquals(R.mipmap.tab_electric_pressed, iconRes(host, 0));
        assertEquals(0xFFBAD3C3, colour(host, 3));

        // The TabHost's context is the HomeActivity that hosts it, which is where permission
        // requests and started intents are recorded.
        HomeActivity activity = (HomeActivity) host.getContext();
        // Selecting 充电 does not stay on that tab: the current tag goes back to 电桩 and a camera
        // permission is requested instead. Granting the permission then starts CaptureActivity.
        host.setCurrentTabByTag("充电");
        assertEquals("电桩", host.getCurrentTabTag());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(activity);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The 充电 tab's own content activity is launched separately to check its label.
        TabActivity2 charge = open(shadowOf(shadowOf(host).getSpecByTag("充电")).getContentAsIntent());
        assertTrue(texts(charge).contains("扫码充电"));
    }

    @Test
    public void loginFromProfileTabShowsMyInfo() {
        String phone = "13900000401";
        // Built through a controller so the tab can be paused and resumed later, which reloads it
        // once the user has logged in.
        ActivityController<TabActivity4> c = Robolectric.buildActivity(TabActivity4.class, tab("我的")).setup();
        TabActivity4 me = c.get();
        assertEquals("用户", text(me, R.id.username));
        assertEquals("--", text(me, R.id.remain));
        // While logged out, a protected row only shows the 请登录 toast.
        me.findViewById(R.id.myTrip).performClick();
        assertEquals("请登录", lastToast());

        LoginActivity login = tapOpen(me, R.id.icon);
        // The ten-digit number is refused with a format toast. The eleven-digit one then gets 发送成功
        // once the back end answers.
        type(login, R.id.telEdit, "1390000040");
        login.findViewById(R.id.yzmBtn).performClick();
        assertEquals("电话号码格式错误", lastToast());
        type(login, R.id.telEdit, phone);
        login.findViewById(R.id.yzmBtn).performClick();
        waitFor(() -> "发送成功".equals(lastToast()));
        // Dropping the first character of the code the back end issued leaves a shorter code,
        // which the screen rejects with a format-error toast.
        type(login, R.id.yzmEdit, backend.lastCode(phone).substring(1));
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("验证码格式错误", lastToast());
        type(login, R.id.yzmEdit, backend.lastCode(phone));
        login.findViewById(R.id.loginBtn).performClick();
        // The login screen finishes on success, and the back end recorded the mobile that was sent
        // to /user/login.
        waitFor(login::isFinishing);
        assertEquals(phone, last("/user/login").get("mobile"));

        // The resume reloads the user data. Waiting on the coupon count makes sure the refresh has
        // landed before the name, balance and red dot are checked. The name shows the number with
        // its middle four digits masked.
        c.pause().resume();
        waitFor(() -> text(me, R.id.coupon_num).equals("2张"));
        assertEquals("139****0401", text(me, R.id.username));
        assertEquals("￥0.0", text(me, R.id.remain));
        assertEquals(View.VISIBLE, me.findViewById(R.id.redDot).getVisibility());

        MyTripActivity trip = tapOpen(me, R.id.myTrip);
        assertTrue(texts(trip).contains("我的行程"));
        assertTrue(texts(trip).contains("暂无行程"));
    }

    /**
     * Returns the content of the popup window shown most recently, which is where InfoActivity
     * puts its option sheets.
     */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens a row's option list and clicks the item at position; the view passed to
     * performItemClick is null, so the item listener must not rely on it.
     */
    private void pick(InfoActivity info, int row, int position) {
        info.findViewById(row).performClick();
        ListView list = popup().findViewById(R.id.list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void editProfileAndTakeANewAvatar() throws Exception {
        login("13900000402");
        // Saving an untouched form and confirming through the dialog's left button still submits
        // /user/update.
        InfoActivity blank = launch(InfoActivity.class, new Intent(app, InfoActivity.class));
        blank.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        waitFor(blank::isFinishing);
        assertEquals("", last("/user/update").get("user_birthday")); // none chosen, the prompt is not sent
        ActivityController<TabActivity4> c = Robolectric.buildActivity(TabActivity4.class, tab("我的")).setup();
        c.get().findViewById(R.id.icon).performClick();
        // The profile tab's icon opens InfoActivity. It is built with a controller so it can be
        // destroyed once it has finished.
        ActivityController<InfoActivity> ic = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        InfoActivity info = ic.get();
        // Waits until InfoActivity has loaded its option lists into ConfigData; the income list
        // has four entries.
        waitFor(() -> ConfigData.income_list != null && ConfigData.income_list.size() == 4);

        // The first option of the avatar sheet requests the camera permission and then starts a
        // capture for a result. The test writes a PNG to the EXTRA_OUTPUT Uri, as a camera app
        // would.
        info.findViewById(R.id.iconLayout).performClick();
        popup().findViewById(R.id.relativeLayout1).performClick();
        grant(info);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File("src/main/res/mipmap-xxhdpi/my_icon.png").toPath()));
        }
        // Returning the photo makes the screen start the system crop action. Returning from the
        // crop uploads the image, and the stored path, prefixed with the back-end url, is saved as
        // the icon preference.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> "上传成功".equals(lastToast()));
        String image = last("/user/update_images").get("images");
        assertTrue(image.startsWith("/files/avatar/"));
        assertEquals(backend.url() + image, SPUtils.get(app, "icon", ""));

        type(info, R.id.nickname, "小四");
        type(info, R.id.realname, "李四");
        info.findViewById(R.id.sexLayout).performClick();
        // relativeLayout2 in the sex sheet selects 女, which the back end later receives as
        // user_sex 2.
        popup().findViewById(R.id.relativeLayout2).performClick();
        // List positions turn into the ids sent with the form, each position plus one. Education
        // position 2 shows 本科 and is sent as 3, work 0 is sent as 1 and salary 3 is sent as 4.
        pick(info, R.id.edu, 2);
        pick(info, R.id.work, 0);
        pick(info, R.id.salary, 3);
        info.findViewById(R.id.birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are set to 1990, 5 and 20. Clicking 确定 formats the date with zero padding as
        // 1990-05-20.
        List<NumberPicker> wheels = all(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(1990);
        wheels.get(1).setValue(5);
        wheels.get(2).setValue(20);
        // The dialog is searched as a plain view tree, so the confirm button is found by its
        // label.
        for (TextView b : all(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("确定".equals(b.getText().toString())) {
                b.performClick();
            }
        }
        assertEquals("1990-05-20", text(info, R.id.birthText));
        assertEquals("女", text(info, R.id.sex));
        assertEquals("本科", text(info, R.id.eduText));
        info.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        waitFor(info::isFinishing);
        ic.destroy();
        assertEquals("提交成功", lastToast());
        Map<String, String> sent = last("/user/update");
        // The seven fields are joined with | so that one assertion shows every mismatch at once.
        assertEquals("小四|李四|2|1990-05-20|3|1|4", sent.get("user_nick") + "|" + sent.get("user_real_name") + "|"
                + sent.get("user_sex") + "|" + sent.get("user_birthday") + "|" + sent.get("user_edu_id") + "|"
                + sent.get("user_occupy_id") + "|" + sent.get("user_income_id"));

        // The resume refreshes the tab, which then requests the uploaded image path from the back
        // end and stores the new nickname in preferences.
        c.pause().resume();
        waitFor(() -> backend.requests(image).size() > 0);
        assertEquals("小四", SPUtils.get(app, "user_nick", ""));
    }

    @Test
    public void settingsSwitchesCacheUpgradePagesAndLogOut() throws Exception {
        login("13900000403");
        ActivityController<TabActivity4> c = Robolectric.buildActivity(TabActivity4.class, tab("我的")).setup();
        // The cache size shown is read from the app's temp folder on external storage. This
        // 2048-byte file shows as 2KB, and as 0B after clearing.
        File photo = new File(Environment.getExternalStorageDirectory(), "hpyx/temp/1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[2048]);
        SettingActivity set = tapOpen(c.get(), R.id.rightImg1);
        assertTrue(texts(set).contains("当前版本 V1.0  >"));
        assertEquals("2KB  >", text(set, R.id.cache));
        set.findViewById(R.id.clear).performClick();
        assertEquals("0B  >", text(set, R.id.cache));
        assertEquals("已清除缓存", lastToast());

        // The recommendation switch changes only a preference. The remind and message switches
        // each send state 0 to their own endpoint and toast the turned-off message.
        set.findViewById(R.id.tuijianBtn).performClick();
        assertEquals(true, SPUtils.get(app, "isTuijian", false));
        set.findViewById(R.id.remindBtn).performClick();
        waitFor(() -> "关闭充电结束前10分钟提醒功能".equals(lastToast()));
        assertEquals("0", last("/user/charge_finish_switch").get("state"));
        set.findViewById(R.id.messageBtn).performClick();
        waitFor(() -> "关闭应用接收系统消息功能".equals(lastToast()));
        assertEquals("0", last("/user/push_switch").get("state"));

        // The first check shows a dialog about a new version. After the installed versionName is
        // raised to 1.1.0, the same check toasts 已是最新版本, so the result depends on the installed
        // version.
        set.findViewById(R.id.upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains("有新版本"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.app.hpyx").versionName = "1.1.0";
        set.findViewById(R.id.upgrade).performClick();
        waitFor(() -> "已是最新版本".equals(lastToast()));

        assertTrue(texts(tapOpen(set, R.id.agreement)).contains("用户协议"));
        assertTrue(texts(tapOpen(set, R.id.about)).contains("关于我们"));

        // Logging out calls /user/quit and finishes settings. After the resume the tab shows the
        // guest name 用户 again, and protected rows ask for a login.
        set.findViewById(R.id.quitBtn).performClick();
        waitFor(set::isFinishing);
        assertEquals("退出成功", lastToast());
        assertTrue(backend.requests("/user/quit").size() > 0);
        c.pause().resume();
        assertEquals("用户", text(c.get(), R.id.username));
        c.get().findViewById(R.id.myCollection).performClick();
        assertEquals("请登录", lastToast());
    }

    @Test
    public void sendFeedbackRefusesEmptyFields() {
        // No login happens first, and the feedback is still accepted.
        OpinionActivity opinion = tapOpen(open(tab("我的")), R.id.opinion);
        // The checks run in order: the phone number first, then the content, and each refuses with
        // its own toast.
        opinion.findViewById(R.id.commit).performClick();
        assertEquals("请填写手机号", lastToast());
        type(opinion, R.id.tel, "13900000404");
        opinion.findViewById(R.id.commit).performClick();
        assertEquals("请填写内容", lastToast());
        type(opinion, R.id.content, "希望增加更多快充桩");
        // The counter shows the number of typed characters out of 100, so this nine-character text
        // reads 9/100.
        assertEquals("9/100", text(opinion, R.id.countText));
        opinion.findViewById(R.id.commit).performClick();
        waitFor(opinion::isFinishing);
        assertEquals("提交成功", lastToast());
        assertEquals("希望增加更多快充桩", last("/opinion/add").get("content"));
        assertEquals("13900000404", last("/opinion/add").get("mobile")); // the typed number
    }

    @Test
    public void serviceTabWebPageAndServiceCenter() {
        TabActivity3 service = open(tab("服务"));
        assertTrue(texts(service).contains("服务"));
        // The service tab's message button opens a web screen that loads the back-end url followed
        // by /m/index.php/invoices.
        SerivceWebActivity web = tapOpen(service, R.id.gotoMsg);
        assertEquals(backend.url() + "/m/index.php/invoices",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        ServiceCenterActivity center = tapOpen(open(tab("我的")), R.id.serviceCenter);
        ListView list = center.findViewById(R.id.list);
        // The adapter appears only after /service has answered. It then lists four entries, the
        // first of which is 客服电话.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("客服电话", list.getAdapter().getItem(0));
        assertTrue(backend.requests("/service").size() > 0);
    }
}
