/*
 * Serializable holder for a login outcome: success flag, error code and the returned code.
 */
package com.app.weixin.login;

import java.io.Serializable;

public class WXLoginResult implements Serializable {

    public boolean isSuccess;
    public int errCode;
    public String code;

}
