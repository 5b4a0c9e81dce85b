/*
 * Runs an Alipay SDK PayTask on a new background thread and passes its result map back to the main
 * thread as a Handler message tagged SDK_PAY_FLAG. The handler wraps the map in PayResult and then
 * notifies the OnPayListener, which should be set before the result arrives.
 */
package com.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayHelper {
    
    /**
     * Tag that lets handleMessage tell pay results apart from any other message on this handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private OnPayListener onPayListener;
    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    /**
     * Bound to the main looper, so handleMessage and the listener callback run on the UI thread
     * even though the result is produced on the worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                    }

                    // Called for every result message whatever the status, and the listener
                    // receives no result data.
                    if (onPayListener != null) {
                        onPayListener.payCompleted();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public AliPayHelper() {
    }

    public void startPay(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the pay flow ends, which is why it runs off the UI thread;
                // each startPay call starts its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
