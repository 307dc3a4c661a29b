/*
 * Copies the resultStatus, result and memo entries out of the map returned by Alipay's payV2.
 * Other keys are ignored, and a null map leaves all three fields null.
 */
package com.app.hpyx.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果（payV2 返回的 Map）
 */
public class PayResult {

    /**
     * resultStatus: "9000" paid, "6001" cancelled, "6002" network error, "4000" failed.
     */
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * Null when the map was null or had no resultStatus key. Otherwise callers compare it with the
     * status strings listed above.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
