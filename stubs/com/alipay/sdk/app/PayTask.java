// Stand-in for the Alipay SDK's PayTask, which cannot run here (no Alipay app or service). It is a
// billing stand-in: it answers unpaid unless a test has explicitly set it to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a payment request the way the Alipay SDK does (keys resultStatus, result, memo).
 * By default the user is taken to have cancelled: resultStatus "6001". Only after a test's own
 * call to {@link #setAnswerPaidForTest(boolean)} with true does it answer "9000" (paid), with a
 * result JSON that echoes the order info.
 */
public class PayTask {

    private static volatile boolean answerPaid = false;

    /**
     * For tests only: true makes every later payV2 answer paid ("9000"), false (the default)
     * answers cancelled ("6001"). The app itself never calls this.
     */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * The activity is ignored here; the real PayTask uses it to open its payment pages.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Answers at once; callers still run it off the main thread, as the real call blocks.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // showLoading is ignored too.
        Map<String, String> answer = new HashMap<>();
        if (!answerPaid) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户取消");
            return answer;
        }
        answer.put("resultStatus", "9000");
        answer.put("result", paidResult(orderInfo));
        answer.put("memo", "");
        return answer;
    }

    private static String paidResult(String orderInfo) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("order_info", orderInfo == null ? "" : orderInfo);
            JSONObject result = new JSONObject();
            result.put("alipay_trade_app_pay_response", response);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
