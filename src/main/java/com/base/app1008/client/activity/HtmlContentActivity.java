/*
 * Fetches a rich-text document from the server and displays it: the HTML body goes into the
 * WebView and the returned title becomes the screen title. The caller passes an int "type" extra,
 * and getContent builds the request from it, then sends it with a loading dialog and lifecycle
 * binding.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.PrivacyBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.HtmlUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.result.HttpRespResult;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import io.reactivex.Observable;

import java.util.Map;

public class HtmlContentActivity extends BaseTitleActivity {

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_content);
        initView();
        getContent();
    }

    public static void startHtmlContentActivity(Activity activity, int type) {
        activity.startActivity(new Intent(activity, HtmlContentActivity.class)
                .putExtra("type", type));
    }

    private void initView() {
        webView = findViewById(R.id.webView);
    }

    private void getContent() {
        // Defaults to 1 when the extra is absent; LoginActivity passes 1 for its privacy link.
        int type = getIntent().getIntExtra("type", 1);
        Map<String, Object> param = new ParamsBuilder().build();
        Observable<HttpRespResult<PrivacyBean>> observable = ServiceManager.getApiService().ysxy(param);
        if (type == 1) {
            observable = ServiceManager
                    .getApiService()
                    .ysxy(param);
        }
        // bindToLifecycle ends the request at the lifecycle event that matches the one it was
        // subscribed in, here the destroy that pairs with onCreate.
        observable.compose(bindToLifecycle())
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<PrivacyBean>() {
                    @Override
                    public void onSuccess(PrivacyBean responseData) {
                        // wangeditor holds the markup handed to HtmlUtils; the screen title
                        // changes only after the content arrives.
                        HtmlUtils.loadHtml(webView, responseData.wangeditor);
                        setTitleText(responseData.title);
                    }
                });
    }


}
