/*
 * Callback that AliPayHelper invokes on the main thread once a pay result arrives.
 */
package com.app.alipay;

public interface  OnPayListener {
    void payCompleted();
}
