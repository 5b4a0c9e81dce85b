/*
 * Plain record for one FanLiAdapter row; only id is numeric.
 */
package com.base.app1008.client.bean;

public class FanLiBean {

    public String total_money;
    public String create_time;
    public String order_num;
    public String fanli;
    public int id;
}
