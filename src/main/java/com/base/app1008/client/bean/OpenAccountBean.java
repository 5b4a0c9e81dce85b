/*
 * Response holder whose gateway_url TiXianActivity opens with an ACTION_VIEW intent.
 */
package com.base.app1008.client.bean;

public class OpenAccountBean {
    public String gateway_url;
}
