/*
 * Turns certificates into input streams. An array of strings gives one in-memory UTF-8 stream per
 * entry, in the same order. An asset file name gives a one-element array opened through
 * HttpManager's Application.
 */
package com.lib.http.okhttp;

import android.content.res.AssetManager;

import com.lib.http.manager.HttpManager;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;

/**
 * @intro 数字证书生成工厂
 */
public class CertificateStreamFactory {

    /**
     * 证书转换为InputStream
     */
    public static InputStream[] trustedCertificatesInputStream(String[] certificates) {
        InputStream[] trustedCertificatesInputStream = new InputStream[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            // 将server端给出的证书字符串转换成输入流，并存入数组
            InputStream stream = new Buffer()
                    .writeUtf8(certificates[i])
                    .inputStream();
            trustedCertificatesInputStream[i] = stream;
        }
        return trustedCertificatesInputStream;
    }

    /**
     * 证书文件转换为InputStream
     */
    public static InputStream[] trustedCertificatesInputStream(String fileName) {
        InputStream[] trustedCertificatesInputStream = new InputStream[1];
        try {
            // Needs HttpManager.setConfigProvider to have run first. If opening the asset fails,
            // the exception is printed and the array is still returned with a null element.
            AssetManager am = HttpManager.application.getAssets();
            trustedCertificatesInputStream[0] = am.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return trustedCertificatesInputStream;
    }

}
