/*
 * Drives the money and message screens of the profile tab through their activities against the
 * test back end: the balance with its three paged record lists, recharge by Alipay and WeChat,
 * refund with its fee, coupons, and messages. Each test logs in a fresh phone number and reaches
 * screens by tapping a view and launching the intent that the tap started. It waits for
 * asynchronous loads before asserting on shown text and on the parameters the back end recorded.
 * Rows are counted as laid-out child views, so the tall h1600dp screen lets a list lay out every
 * row a test counts.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.MsgActivity;
import com.app.hpyx.activity.MyCouponActivity;
import com.app.hpyx.activity.PropertyActivity;
import com.app.hpyx.activity.RechargeActivity;
import com.app.hpyx.activity.RechargeSuccessActivity;
import com.app.hpyx.activity.RefundActivity;
import com.app.hpyx.activity.RefundRecordActivity;
import com.app.hpyx.activity.TabActivity4;
import com.app.hpyx.bean.MoneyRecordBean;
import com.app.hpyx.bean.Msg;
import com.app.hpyx.presenter.RefundPresenter;
import com.app.hpyx.presenter.SmsPresenter;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.PayUtils;
import com.app.hpyx.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Money and messages from the 我的 tab: balance and records, recharge, refund, coupons, messages. */
@Config(qualifiers = "h1600dp")
public class MoneyJobsTest extends AppTestBase {

    @Test
    public void balanceShowsTheThreeRecordListsPagedInThePager() {
        String phone = "13900000701";
        login(phone);
        // Recharges of 1 to 10 add 55; the refund of 10 below leaves the 45.0 that the balance
        // screen shows.
        for (int i = 1; i <= 10; i++) {
            recharge(i + "");
        }
        // The refund needs a code sent on the refund channel; backend.lastCode reads that code
        // back for applyAdd, whose total 10 splits into 9.94 paid out and 0.06 fee.
        call(v -> new SmsPresenter(v).sms(app, phone, "refund"));
        call(v -> new RefundPresenter(v).applyAdd(app, backend.lastCode(phone), phone, phone, "10", "9.94", "0.06", "张三"));

        PropertyActivity property = open(profile(), R.id.gotoProperty, PropertyActivity.class);
        assertEquals("45.0", text(property, R.id.remind));
        ViewPager pager = property.findViewById(R.id.viewPager);
        // Twelve records exist (ten recharges, the refund and its fee) and the first page shows
        // ten of them.
        waitFor(() -> rows(pager) == 10);
        // Newest first: fee, refund, then the 10.00 recharge; (?s) lets the trailing .* run across
        // rows.
        assertTrue(shown(pager).matches("(?s)" + row("退款手续费", "-0.06") + row("退款", "-9.94") + row("支付宝充值", "\\+10.00") + ".*"));
        // The tenth row's id is what the next-page request must send as last_id.
        String lastShown = ((MoneyRecordBean) list(pager).getItemAtPosition(9)).getId();
        dragUp(list(pager));
        // Dragging past the end loads the two remaining records.
        waitFor(() -> rows(pager) == 12);
        assertEquals(lastShown, last("/fund/get_list").get("last_id"));

        property.findViewById(R.id.tab2).performClick();
        // The second tab lists only the two refund records.
        waitFor(() -> rows(pager) == 2);
        assertTrue(shown(pager).matches(row("退款手续费", "-0.06") + row("退款", "-9.94")));
        property.findViewById(R.id.tab3).performClick();
        // The third tab lists the ten recharges, from 10.00 down to 1.00.
        waitFor(() -> rows(pager) == 10);
        assertTrue(shown(pager).matches("(?s)" + row("支付宝充值", "\\+10.00") + ".*" + row("支付宝充值", "\\+1.00")));
    }

    @Test
    public void rechargeIsRefusedWithoutAmountAnswersUnpaidAndOnPaidShowsTheAmount() {
        login("13900000702");
        PropertyActivity property = open(profile(), R.id.gotoProperty, PropertyActivity.class);
        RechargeActivity recharge = open(property, R.id.recharge, RechargeActivity.class);
        recharge.findViewById(R.id.gotoRecharge).performClick();
        // With no amount chosen the tap only toasts and sends no order.
        assertEquals("请选择充值金额", lastToast());

        recharge.findViewById(R.id.fiftyBtn).performClick();
        // pay3 selects Alipay, as the recorded pay_mode confirms below.
        recharge.findViewById(R.id.pay3).performClick();
        recharge.findViewById(R.id.gotoRecharge).performClick();
        waitFor(() -> "支付失败".equals(lastToast()));
        Map<String, String> order = last("/payment/make_order");
        assertEquals("alipay", order.get("pay_mode"));
        assertEquals("50", order.get("money"));

        PayUtils.iwxApi = null;     // the WeChat api is kept per process; each test has a new application
        ((EditText) recharge.findViewById(R.id.editText)).setText("80");
        recharge.findViewById(R.id.pay2).performClick();
        recharge.findViewById(R.id.gotoRecharge).performClick();
        // This answer, without the err_code 0 added below, ends in the error toast.
        launch(WXPayEntryActivity.class, wechatAnswer());
        waitFor(() -> "支付错误".equals(lastToast()));

        recharge.findViewById(R.id.gotoRecharge).performClick();
        Intent answer = wechatAnswer().putExtra("wxapi_err_code", 0); // WeChat answers paid (test code only)
        assertEquals("wxpay", last("/payment/make_order").get("pay_mode"));
        // The order is marked paid on the back end before the paid answer arrives, so the balance
        // reads 80.
        assertTrue(backend.markPaid(backend.lastPaymentId()));
        launch(WXPayEntryActivity.class, answer);
        // The success screen is started asynchronously after the paid answer.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        // Id 0 skips the tap; open takes the intent that has already been started.
        RechargeSuccessActivity success = open(recharge, 0, RechargeSuccessActivity.class);
        assertEquals("80", text(success, R.id.payMoney));
        PropertyActivity balance = open(success, R.id.gotoProperty, PropertyActivity.class);
        // Only the paid recharge counts; the failed attempts added nothing.
        assertEquals("80.0", text(balance, R.id.remind));
        balance.findViewById(R.id.tab3).performClick();
        ViewPager pager = balance.findViewById(R.id.viewPager);
        waitFor(() -> rows(pager) == 1);
        assertTrue(shown(pager).matches(row("微信充值", "\\+80.00")));
    }

    @Test
    public void refundComputesFeeAndAmountSubmitsAndIsListedWithItsState() throws Exception {
        String phone = "13900000703";
        login(phone);
        recharge("100");
        PropertyActivity property = open(profile(), R.id.gotoProperty, PropertyActivity.class);
        RefundActivity refund = open(property, R.id.rightText1, RefundActivity.class);
        // The masked phone number appears once the refund details have loaded.
        waitFor(() -> texts(refund).contains("139****0703"));
        assertEquals("100.00", text(refund, R.id.remind));
        refund.findViewById(R.id.commit).performClick();
        assertEquals("请填写退款金额", lastToast());

        type(refund, R.id.zfbAccount, "abc");
        // formatInfo checks the account as it is typed.
        assertEquals("账号格式错误", text(refund, R.id.formatInfo));
        type(refund, R.id.zfbAccount, phone);
        assertEquals("正确", text(refund, R.id.formatInfo));
        type(refund, R.id.configAccount, phone);
        // A matching confirmation keeps the mismatch notice hidden.
        assertEquals(View.GONE, refund.findViewById(R.id.equalInfo).getVisibility());
        type(refund, R.id.userName, "张三");
        type(refund, R.id.refundMoney, "1.1");
        // The three fees fit 0.6% rounded up to the cent: 1.1 × 0.006 = 0.0066 shows 0.01, 95
        // gives 0.57, and 60.1 gives 0.3606, shown as 0.37.
        assertEquals("手续费：0.01元", text(refund, R.id.servicePayText));
        type(refund, R.id.refundMoney, "95");
        assertEquals("手续费：0.57元", text(refund, R.id.servicePayText));
        type(refund, R.id.refundMoney, "60.1");
        assertEquals("手续费：0.37元", text(refund, R.id.servicePayText));

        View sendMsg = refund.findViewById(R.id.sendMsg);
        HttpUtils.ROOTURL = deadUrl();
        sendMsg.performClick();
        waitFor(sendMsg::isEnabled); // a failed code request gives the button back
        HttpUtils.ROOTURL = backend.url();
        sendMsg.performClick();
        waitFor(() -> "发送成功".equals(lastToast()));
        assertEquals("refund", last("/sms/send_code").get("channel"));
        type(refund, R.id.code, backend.lastCode(phone));
        refund.findViewById(R.id.commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shownText = texts(confirm.getWindow().getDecorView());
        // The amount paid out is 60.1 − 0.37 = 59.73.
        assertTrue(shownText, shownText.contains("退款金额：60.1元\n实际到账：59.73元"));
        confirm.findViewById(R.id.leftBtn).performClick();
        waitFor(() -> "提交成功".equals(lastToast()));
        Map<String, String> add = last("/refund/apply_add");
        assertEquals("60.1", add.get("total"));
        assertEquals("59.73", add.get("refund"));
        // The request carries the total, the amount paid out and the fee exactly as shown.
        assertEquals("0.37", add.get("service"));

        RefundRecordActivity records = open(refund, R.id.rightText1, RefundRecordActivity.class);
        // Records show the amount with two decimals and the request's state.
        waitFor(() -> texts(records).contains("60.10元"));
        assertTrue(texts(records).contains("申请中"));
    }

    @Test
    public void myCouponsShowTheirExpiryAndLinkToTheUsedRecord() {
        login("13900000704");
        TabActivity4 tab = profile();
        // A new user starts with two coupons.
        assertEquals("2张", text(tab, R.id.coupon_num));
        MyCouponActivity coupons = open(tab, R.id.myCoupon, MyCouponActivity.class);
        waitFor(() -> texts(coupons).contains("永不过期"));
        String shownText = texts(coupons);
        assertTrue(shownText.contains("5.00\n新用户服务费券\n充电服务费满5元可用\n"));
        // One coupon shows a dated expiry in yyyy-MM-dd form; the other never expires.
        assertTrue(shownText.matches("(?s).*\\d{4}-\\d{2}-\\d{2}前有效.*"));
        assertTrue(shownText.contains("2.00\n首充礼券\n抵扣充电服务费\n永不过期"));

        // rightText1 opens the same activity again, as the used-coupon record under its own title.
        MyCouponActivity used = open(coupons, R.id.rightText1, MyCouponActivity.class);
        waitFor(() -> texts(used).contains("暂无优惠券使用记录"));
        assertEquals("使用记录", text(used, R.id.centerText));
    }

    @Test
    public void messagesAreDeletedBySwipeMarkedReadAndClearedAndTheDotFollows() {
        login("13900000705");
        recharge("10");
        recharge("20");
        TabActivity4 tab = profile();
        // The recharges leave unread messages, so the dot shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.redDot).getVisibility());
        MsgActivity msg = open(tab, R.id.msg, MsgActivity.class);
        ListView list = msg.findViewById(R.id.list);
        // Three messages are listed, the 20.00 recharge first.
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(texts(list).startsWith("充值成功\n您已成功充值20.00元"));

        String newest = ((Msg) list.getItemAtPosition(0)).getId();
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A swipe left from x 300 to 100 at the row's centre height opens that row's menu, which
        // is the row's second child.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        waitFor(() -> menu.getVisibility() == View.VISIBLE);
        assertTrue(menu.getChildAt(0).getWidth() > 0);      // the width MsgActivity reads after generatBitmap
        menu.getChildAt(0).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list).startsWith("充值成功\n您已成功充值10.00元"));
        // The delete request names the swiped, newest message.
        assertEquals(newest, last("/message/rm").get("message_id"));

        // rightText1 marks every message read; a newly opened profile tab then hides the dot.
        msg.findViewById(R.id.rightText1).performClick();
        waitFor(() -> "请求成功".equals(lastToast()));
        TabActivity4 again = profile();
        assertEquals(View.GONE, again.findViewById(R.id.redDot).getVisibility());

        // Clearing empties the list and hides the clear button.
        msg.findViewById(R.id.clear).performClick();
        waitFor(() -> texts(msg).contains("暂无消息"));
        assertEquals("清空成功", lastToast());
        assertEquals(View.GONE, msg.findViewById(R.id.clear).getVisibility());
        // Clearing sends last_id "0".
        assertEquals("0", last("/message/rm_all").get("last_id"));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** The 我的 tab of a newly started home screen, once the balance, coupons and dot are shown. */
    private TabActivity4 profile() {
        shadowOf(app).grantPermissions(ConfigData.LOCATION_PERMISSION);   // else home asks for it, starting an intent
        TabHost host = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
        // The 我的 tab's content intent is launched as an activity of its own.
        TabActivity4 tab = launch(TabActivity4.class, shadowOf(shadowOf(host).getSpecByTag("我的")).getContentAsIntent());
        waitFor(() -> text(tab, R.id.coupon_num).endsWith("张"));
        return tab;
    }

    /** Taps the view (0: none) and launches the activity that the tap started. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        if (id != 0) {
            from.findViewById(id).performClick();
        }
        // getNextStartedActivity consumes the intent, so each started activity is opened only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when the tap started a different screen than expected.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** The answer the WeChat stand-in started (it starts the app's WXPayEntryActivity). */
    private Intent wechatAnswer() {
        Intent[] next = {null};
        // The assignment inside the condition keeps the first intent the application starts.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The list of the pager's current page (where the pager's scroll comes to rest). */
    private static ListView list(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages lie side by side, so the current page's left edge is its index times the
            // pager's width.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(R.id.list);
            }
        }
        throw new AssertionError("current page not laid out");
    }

    /** The texts of the rows the current page shows (its list's footer is hidden). */
    private static String shown(ViewPager pager) {
        ListView list = list(pager);
        // A hidden list counts as showing nothing.
        return list.getVisibility() == View.VISIBLE ? texts(list) : "";
    }

    /** A record row as a pattern: channel, time, signed amount. */
    private static String row(String channel, String money) {
        // The time matches yyyy-MM-dd HH:mm; the money is a pattern, so a leading + must come
        // escaped.
        return channel + "\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n" + money + "\n";
    }

    private static int rows(ViewPager pager) {
        // Minus one for the list's footer.
        return list(pager).getChildCount() - 1;
    }

    /** A finger drags the list up and lets go: at its end the list asks for the next page. */
    private static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The drag moves from y 400 to 200 and lifts there one second after touching down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
