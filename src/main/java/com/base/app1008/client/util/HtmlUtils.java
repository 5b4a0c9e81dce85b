package com.base.app1008.client.util;

import android.webkit.WebView;

import com.base.app1008.client.BuildConfig;

public class HtmlUtils {

    /**
     * Shows an HTML fragment (such as rich text from the server) in the WebView, images fitted to
     * its width. Relative links resolve against BuildConfig.BASE_URL.
     */
    public static void loadHtml(WebView webView, String html) {
        // A null fragment gives an empty body. The viewport keeps device scale, max-width shrinks
        // wide images to fit, and break-word wraps long words.
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
        // The encoding matches the meta charset. A null history URL is passed.
        webView.loadDataWithBaseURL(BuildConfig.BASE_URL, page, "text/html", "utf-8", null);
    }
}
