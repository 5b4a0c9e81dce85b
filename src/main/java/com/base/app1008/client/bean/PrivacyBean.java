/*
 * Plain holder with a title, an int editor_id and three content fields; markdown is an untyped
 * Object.
 */
package com.base.app1008.client.bean;

public class PrivacyBean {

    public String wangeditor;
    public String tinymce;
    public Object markdown;
    public String title;
    public int editor_id;
}
