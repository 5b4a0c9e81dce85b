/*
 * Serializable card record, passed between activities as the "bankCard" intent extra; last_card
 * feeds the masked label.
 */
package com.base.app1008.client.bean;

import java.io.Serializable;

public class BankCardBean implements Serializable {
    public int id;
    public int uid;
    public String card;
    public String type;
    public String name;
    public String phone;
    public Object create_time;
    public String last_card;
}
