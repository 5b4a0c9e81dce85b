/*
 * Serializable holder for a payment outcome: success flag and error code.
 */
package com.app.weixin.pay;

import java.io.Serializable;

public class WXPayResult implements Serializable {

    public boolean isSuccess;
    public int errCode;
}
