/*
 * Plain data holder pairing a pic string with an int goods_id.
 */
package com.base.app1008.client.bean;

public class BannerBean {

    public String pic;
    public int goods_id;
}
