/*
 * Shows one notice handed in by the caller: the list screen starts it with a bean in the "bean"
 * extra, and setData fills the title, the date and a WebView holding the notice HTML.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.GongGaoBean;
import com.base.app1008.client.util.HtmlUtils;
import com.lib.common.activity.BaseTitleActivity;

import java.io.Serializable;

public class GongGaoDetailActivity extends BaseTitleActivity {

    private TextView tvTitle;
    private TextView tvDate;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_gao_detail);
        setTitleText("详情");
        initView();
        // setData runs after initView because it writes into the view fields.
        setData();
    }

    public static void startGongGaoDetailActivity(Activity activity, GongGaoBean bean) {
        // The bean travels as a Serializable extra; setData reads it back under the same key.
        activity.startActivity(new Intent(activity, GongGaoDetailActivity.class)
                .putExtra("bean", bean));
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvDate = findViewById(R.id.tv_date);
        webView = findViewById(R.id.webView);
    }

    private void setData() {
        Serializable item = getIntent().getSerializableExtra("bean");
        // Without the extra, the views are simply left blank.
        if (item != null) {
            GongGaoBean bean = (GongGaoBean) item;
            tvTitle.setText(bean.title);
            tvDate.setText(bean.create_time);
            HtmlUtils.loadHtml(webView, bean.content);
        }
    }


}
