/*
 * Plain holder for a paystr string, an orderid and an int paytype.
 */
package com.base.app1008.client.bean;

public class PayInfo {

    public String paystr;
    public String orderid;
    public int paytype;
}
