/*
 * Serializable record for one GongGaoAdapter row; content may carry HTML markup.
 */
package com.base.app1008.client.bean;

import java.io.Serializable;

public class GongGaoBean implements Serializable{
    public String pic;
    public String title;
    public String create_time;
    public String content;
}
