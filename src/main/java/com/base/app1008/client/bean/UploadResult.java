/*
 * Plain holder with a single file_url string.
 */
package com.base.app1008.client.bean;

public class UploadResult {

    public String file_url;
}
