// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service that is not
// served: payV2 answers "payment failed" (4000). Only test code may set resultStatusForTests to "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus payV2 answers; only test code changes it (e.g. to "9000", paid). */
    public static String resultStatusForTests = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatusForTests);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatusForTests) ? "" : "payment failed");
        return result;
    }
}
