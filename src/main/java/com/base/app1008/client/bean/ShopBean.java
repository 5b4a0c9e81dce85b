/*
 * Plain shop record with only string fields; ShopAdapter shows logo, supplier_name, huodong and
 * money.
 */
package com.base.app1008.client.bean;

public class ShopBean {

    public String address;
    public String logo;
    public String phone;
    public String supplier_id;
    public String background;
    public String supplier_name;
    public String money;
    public String huodong;
}
