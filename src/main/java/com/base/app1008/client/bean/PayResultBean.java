/*
 * Plain holder with a single order_status string.
 */
package com.base.app1008.client.bean;

public class PayResultBean {

    public String order_status;
}
