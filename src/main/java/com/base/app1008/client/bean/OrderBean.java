/*
 * Plain order record read by OrderAdapter; status is the only numeric field, and every other
 * value, amounts included, is a string.
 */
package com.base.app1008.client.bean;

public class OrderBean {

    public String address;
    public String total_money;
    public String create_time;
    public String supplier_id;
    public String order_num;
    public String fanli;
    public String id;
    public String name;
    public String logo;
    public String phone;
    public String way;
    public String uid;
    public int status;
}
