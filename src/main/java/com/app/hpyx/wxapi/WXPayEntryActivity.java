/*
 * Receives the result WeChat delivers. onCreate and onNewIntent both pass their intent to the
 * WeChat API, which calls back onResp. onResp forwards only pay responses to the application
 * handler, and the screen closes after any response. onReq does nothing.
 */
package com.app.hpyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.app.hpyx.MyApplication;
import com.app.hpyx.utils.PayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页. WeChat opens it with the payment result, which is handed to the paying screen
 * as Message what=2, obj=Integer errCode (0 success, -1 error, -2 cancel) on
 * MyApplication.mHandler.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayUtils.WXAPI);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest result when WeChat reuses the running
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // If no screen has set the application handler, the null check drops the result instead of
        // failing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && MyApplication.mHandler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = resp.errCode;
            MyApplication.mHandler.sendMessage(msg);
        }
        // The screen closes even when nothing was forwarded, so a response of another type or a
        // missing handler still ends it.
        finish();
    }
}
