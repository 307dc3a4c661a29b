// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service that is not
// served: payV2 always answers "payment failed" (4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "payment failed");
        return result;
    }
}
