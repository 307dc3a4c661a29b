/*
 * Starts payments through the WeChat and Alipay SDKs. wxPay copies server-supplied order fields
 * into a PayReq and sends it through a shared IWXAPI created and registered on first use.
 * gotoAlipay runs the blocking Alipay payV2 call on a new thread and posts the result map back
 * through the caller's Handler.
 */
package com.app.hpyx.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayUtils {



    /**
     * App id registered with WeChat when iwxApi is first created.
     */
    public static String WXAPI="YOUR_WECHAT_APP_ID";   // APP_ID 替换为你的应用从官方网站申请到的合法appId
    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI iwxApi = null;

    /**
     * 微信支付
     * @param context
     * @param pay_map
     */
    public static void wxPay(Context context , Map<String,String> pay_map ){

        PayReq req = new PayReq();
        // Because of the +"" concatenation, a missing key yields the text "null", not an empty
        // string.
        req.appId = pay_map.get("appid")+"";
        req.partnerId = pay_map.get("partnerid") + "";
        req.prepayId = pay_map.get("prepayid")+""; // 预支付订单号
        req.packageValue = pay_map.get("package")+"";
        req.nonceStr = pay_map.get("noncestr")+"";
        req.timeStamp = pay_map.get("timestamp")+"";
        req.sign = pay_map.get("sign")+"";
        // Created once with the first caller's context and reused by later calls.
        if (iwxApi==null){
            iwxApi = WXAPIFactory.createWXAPI(context, null);
            // 将该app注册到微信
            iwxApi.registerApp(WXAPI);
        }
        iwxApi.sendReq(req);
    }

    public static void gotoAlipay(final Activity context, final Handler mHandler, final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // payV2 blocks until the payment flow ends, so it runs off the calling thread
                // here.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // The receiving Handler identifies this result by what == 1 and reads obj as
                // Map<String, String>.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
