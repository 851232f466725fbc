// Stand-in for Alipay's app SDK (com.alipay.sdk.app.PayTask), a billing service that is not rebuilt:
// there is no Alipay app or cashier to pay in, so every pay ends as the user leaving without paying.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Pays the order string; the answer is Alipay's result map: resultStatus 6001, the user left.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
