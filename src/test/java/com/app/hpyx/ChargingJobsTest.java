/*
 * Robolectric tests that run the charging flow from end to end. They scan a generated QR code
 * through a faked camera, choose a gun, pay, wait for the pile, watch and stop the charge, read
 * the summary, comment and browse the records. A second test covers the refusals: no QR code
 * found, a zero balance that forces WeChat, unpaid WeChat and Alipay answers, and an empty
 * comment. The helpers render QR bitmaps, act as the camera for CaptureActivity and wait for each
 * next screen, checking its class, so every step follows intents the app really starts.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.hpyx.activity.CaptureActivity;
import com.app.hpyx.activity.ChargeDetailActivity;
import com.app.hpyx.activity.ChargeRecordActivity;
import com.app.hpyx.activity.ChargeRecordDetailActivity;
import com.app.hpyx.activity.CommitActivity;
import com.app.hpyx.activity.CompleteActivity;
import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.PrepareChargeActivity;
import com.app.hpyx.activity.SelectChargeModeActivity;
import com.app.hpyx.activity.SelectGunActivity;
import com.app.hpyx.activity.StationDetailActivity;
import com.app.hpyx.activity.TabActivity4;
import com.app.hpyx.utils.PayUtils;
import com.app.hpyx.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * Native graphics mode gives the bitmaps real pixels and real PNG compression, so the QR code
 * written by the test can be decoded by the scanner.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargingJobsTest extends AppTestBase {

    @Test
    public void scanPayWaitWatchStopSummaryCommentAndRecords() throws Exception {
        // Logs in and tops up 100 through an Alipay order marked paid, so the balance later reads
        // 可用余额100.0元.
        login("13900000601");
        recharge("100");
        TabHost tabHost = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
        Activity home = (Activity) tabHost.getContext();
        // 1. Scan: the camera permission is asked first, then the scanner opens the camera.
        tabHost.setCurrentTabByTag("充电");
        // The permission is granted and its callback answered by hand, after which the tab starts
        // CaptureActivity.
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertTrue(ask.requestedPermissions[0].contains("CAMERA"));
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // The QR text is the code prefix followed by the pile number. The scanner passes on only
        // the part after the prefix, HP00401, as the id extra.
        Intent gunIntent = photograph(next(home, CaptureActivity.class), qr(ConfigData.ER_CODE_HEAD + "HP00401"));
        assertEquals("HP00401", gunIntent.getStringExtra("id"));
        SelectGunActivity gun = launch(SelectGunActivity.class, gunIntent);
        ListView guns = gun.findViewById(R.id.list);
        // The gun list fills once /pile/get_info has answered for this pile number. This pile has
        // two guns, and the page shows the station, pile, price and time-slot texts.
        waitFor(() -> guns.getChildCount() > 0);
        assertEquals(2, guns.getCount());
        String shown = texts(gun);
        for (String s : new String[]{"西单商圈充电站", "电桩：\n1\n", "0.80", "8\n元/小时", "A枪\n开始充电", "时段"}) {
            assertTrue(s, shown.contains(s));
        }
        assertEquals("HP00401", last("/pile/get_info").get("pile_number"));
        // 2. Choose gun A, type 50 and pay from the balance.
        guns.getChildAt(0).findViewById(R.id.gotoCharge).performClick();
        SelectChargeModeActivity mode = launch(SelectChargeModeActivity.class, next(gun, SelectChargeModeActivity.class));
        waitFor(() -> texts(mode).contains("可用余额100.0元"));
        ((EditText) mode.findViewById(R.id.editText)).setText("50");
        mode.findViewById(R.id.gotoCharge).performClick();
        Intent prepareIntent = next(mode, PrepareChargeActivity.class);
        // Paying 50 from the balance sends pay_mode account with the station, pile and gun ids 4,
        // 401 and 4011. The prepare screen receives the order id with type 1.
        Map<String, String> order = last("/payment/make_order");
        assertEquals("account 50 4 401 4011", order.get("pay_mode") + " " + order.get("money") + " "
                + order.get("station_id") + " " + order.get("pile_id") + " " + order.get("gun_id"));
        String orderId = prepareIntent.getStringExtra("charge_order_id");
        assertEquals("1", prepareIntent.getStringExtra("type"));
        // 3. Wait: the first poll finds the pile getting ready, the one 3 s later finds it charging.
        PrepareChargeActivity prepare = launch(PrepareChargeActivity.class, prepareIntent);
        // Each poll asks /charge/get_ready_info with the order id, and its answer shows as a
        // toast. Idling three seconds of looper time lets the next poll run.
        waitFor(() -> "充电桩准备中，请稍候".equals(lastToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "开始充电".equals(lastToast()));
        assertEquals(orderId, last("/charge/get_ready_info").get("id"));
        // The time field is parsed as an integer, so it must hold only digits.
        assertTrue(Integer.parseInt(((TextView) prepare.findViewById(R.id.time)).getText().toString()) < 18);
        Intent detailIntent = next(prepare, ChargeDetailActivity.class);
        // 4. Watch ten minutes into the charge, then stop it after confirming.
        backend.advanceTime(600);
        ChargeDetailActivity detail = launch(ChargeDetailActivity.class, detailIntent);
        waitFor(() -> texts(detail).contains("50.00") && texts(detail).contains("扫码时间："));
        assertTrue(text(detail, R.id.used_time).startsWith("00:10:"));
        assertTrue(text(detail, R.id.soc).endsWith("%") && !text(detail, R.id.current).equals("0.0"));
        assertTrue(Double.parseDouble(text(detail, R.id.money)) > 0);
        detail.findViewById(R.id.stopCharge).performClick();
        // The confirm dialog's left button stops the charge, sends this order id to /charge/stop
        // and opens the summary.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        // 5. The summary names the station (mended key) and prices the charge.
        CompleteActivity complete = launch(CompleteActivity.class, next(detail, CompleteActivity.class));
        assertEquals(orderId, last("/charge/stop").get("order_id"));
        waitFor(() -> texts(complete).contains("西单商圈充电站"));
        shown = texts(complete);
        assertTrue(shown, shown.contains("订单编号：C") && shown.contains("电桩编号：HP00401 1号桩 A枪"));
        // The summary's total is the sum of the visible tier prices minus the 5.00 coupon, and a
        // hidden tier counts as 0. For example, tiers of 12.30 and 3.50 give 15.80 - 5 = 10.80.
        assertEquals("5.00", text(complete, R.id.couponMoney));
        String total = text(complete, R.id.totalMoney);
        double tiers = 0;
        for (int id : new int[]{R.id.firstPrice, R.id.secondPrice, R.id.thirdPrice, R.id.fourPrice}) {
            tiers += complete.findViewById(id).isShown() ? Double.parseDouble(text(complete, id)) : 0;
        }
        assertEquals(tiers - 5, Double.parseDouble(total), 0.001);
        // 6. The comment goes to this order's station and shows on its page.
        complete.findViewById(R.id.gotoCommit).performClick();
        CommitActivity commit = launch(CommitActivity.class, next(complete, CommitActivity.class));
        ((EditText) commit.findViewById(R.id.content)).setText("西单充得很快");
        // The comment screen's right header button submits. The content goes to station 4, the
        // station of the charged pile, and then appears on that station's page opened with poi 4.
        commit.findViewById(R.id.rightImg1).performClick();
        waitFor(() -> "提交成功".equals(lastToast()));
        assertEquals("4 西单充得很快", last("/comment/add").get("station_id") + " " + last("/comment/add").get("content"));
        StationDetailActivity station = launch(StationDetailActivity.class,
                new Intent(app, StationDetailActivity.class).putExtra("poi", "4"));
        waitFor(() -> texts(station).contains("西单充得很快"));
        // 7. The records list the charge; its detail repeats the summary.
        Intent mine = shadowOf(shadowOf(tabHost).getSpecByTag("我的")).getContentAsIntent();
        TabActivity4 tab4 = launch(TabActivity4.class, mine);
        tab4.findViewById(R.id.chargeRecord).performClick();
        ChargeRecordActivity records = launch(ChargeRecordActivity.class, next(tab4, ChargeRecordActivity.class));
        ListView list = records.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(texts(records).contains(total + "元"));
        assertEquals("0", last("/charge_record/get_list").get("last_id"));
        // Clicking the first row opens its detail with the order id as the id extra, and the
        // detail repeats the total and the station name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent recordIntent = next(records, ChargeRecordDetailActivity.class);
        assertEquals(orderId, recordIntent.getStringExtra("id"));
        ChargeRecordDetailActivity record = launch(ChargeRecordDetailActivity.class, recordIntent);
        waitFor(() -> texts(record).contains(total));
        assertTrue(texts(record).contains("西单商圈充电站"));
    }

    @Test
    public void refusalsNoQrOverBalanceUnpaidAlipayAndWechatEmptyComment() throws Exception {
        login("13900000602");
        // Granting the scanner permissions in advance lets the 充电 tab start CaptureActivity
        // without a permission request.
        shadowOf(app).grantPermissions(ConfigData.ERCODE_PERMISSION);
        TabHost tabHost = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
        Activity home = (Activity) tabHost.getContext();
        tabHost.setCurrentTabByTag("充电");
        // A blank white bitmap holds no code. The scanner finishes without starting a screen, so
        // photograph returns null, and it toasts 未识别到二维码.
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(photograph(next(home, CaptureActivity.class), blank));
        assertEquals("未识别到二维码", lastToast());
        // Balance 0: choosing 10 moves the payment to WeChat and the balance cannot be chosen.
        tabHost.setCurrentTabByTag("充电");
        SelectGunActivity gun = launch(SelectGunActivity.class,
                photograph(next(home, CaptureActivity.class), qr(ConfigData.ER_CODE_HEAD + "HP01201")));
        ListView guns = gun.findViewById(R.id.list);
        waitFor(() -> guns.getChildCount() > 0);
        guns.getChildAt(0).findViewById(R.id.gotoCharge).performClick();
        SelectChargeModeActivity mode = launch(SelectChargeModeActivity.class, next(gun, SelectChargeModeActivity.class));
        waitFor(() -> texts(mode).contains("可用余额0.0元"));
        // With a balance of 0, the ten button and pay1 produce a wxpay order for 10.
        mode.findViewById(R.id.tenBtn).performClick();
        mode.findViewById(R.id.pay1).performClick();
        PayUtils.iwxApi = null;
        mode.findViewById(R.id.gotoCharge).performClick();
        // Launched without the wxapi_err_code extra, the entry screen's answer leads the mode
        // screen to toast 支付错误.
        launch(WXPayEntryActivity.class, next(mode, WXPayEntryActivity.class));
        assertEquals("wxpay 10", last("/payment/make_order").get("pay_mode") + " " + last("/payment/make_order").get("money"));
        waitFor(() -> "支付错误".equals(lastToast()));
        // Alipay answers unpaid too.
        mode.findViewById(R.id.pay3).performClick();
        mode.findViewById(R.id.gotoCharge).performClick();
        waitFor(() -> "支付失败".equals(lastToast()));
        assertEquals("alipay", last("/payment/make_order").get("pay_mode"));
        // Set paid by test code, WeChat's answer leads on to waiting for the charger with the payment id.
        mode.findViewById(R.id.pay2).performClick();
        mode.findViewById(R.id.gotoCharge).performClick();
        // With errCode 0 passed in the wxapi_err_code extra, the mode screen toasts 支付成功. It then
        // opens the prepare screen with the payment id and type 2, unlike type 1 for a balance
        // payment.
        launch(WXPayEntryActivity.class, next(mode, WXPayEntryActivity.class).putExtra("wxapi_err_code", 0));
        waitFor(() -> "支付成功".equals(lastToast()));
        Intent prepare = next(mode, PrepareChargeActivity.class);
        assertEquals(backend.lastPaymentId() + " 2", prepare.getStringExtra("charge_order_id") + " " + prepare.getStringExtra("type"));
        // Marking the payment as paid afterwards must succeed, which shows that the id passed on
        // is one the back end knows.
        assertTrue(backend.markPaid(backend.lastPaymentId()));
        // An empty comment is refused before anything is sent.
        CommitActivity commit = launch(CommitActivity.class, new Intent(app, CommitActivity.class).putExtra("poi", "12"));
        // The number of /comment/add requests is counted before and after the click, which shows
        // that an empty comment only toasts and sends nothing.
        int sent = backend.requests("/comment/add").size();
        commit.findViewById(R.id.rightImg1).performClick();
        assertEquals("请填写内容", lastToast());
        assertEquals(sent, backend.requests("/comment/add").size());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 400 by 400 QR matrix and paints it pixel by pixel, black for each
        // set module and white otherwise, so the scanner has a plain bitmap to decode.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The camera writes the picture where the scanner asked; returns what the scanner started. */
    private Intent photograph(Intent captureIntent, Bitmap picture) throws Exception {
        // The scanner must start an image-capture intent for a result. The PNG is written to that
        // intent's EXTRA_OUTPUT Uri, and returning RESULT_OK makes the scanner decode it and
        // finish.
        CaptureActivity capture = launch(CaptureActivity.class, captureIntent);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(capture.isFinishing());
        return started(capture);
    }

    /** The next screen started, past the system's permission dialogs. */
    private static Intent started(Activity from) {
        Intent intent;
        // Skips started intents that have no component, and stops at the first screen intent, or
        // returns null when none are left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the next screen started and checks which it is. */
    private static Intent next(Activity from, Class<?> expected) {
        // The one-element array lets the lambda keep the intent it found. waitFor keeps idling
        // until some screen has been started and fails after ten seconds.
        Intent[] intent = {null};
        waitFor(() -> (intent[0] = started(from)) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }
}
