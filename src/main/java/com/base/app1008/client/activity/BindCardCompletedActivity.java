/*
 * Shows a result screen whose only control is a button that closes it. It is started with a plain
 * startActivity, so it returns no result code to its caller.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.base.app1008.client.R;
import com.lib.common.activity.BaseTitleActivity;

public class BindCardCompletedActivity extends BaseTitleActivity {

    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_completed);

        setTitleText("结果");

        initView();
    }

    public static void startBindCardCompletedActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BindCardCompletedActivity.class));
    }

    private void initView() {
        btn = findViewById(R.id.btn);
        // Finishing returns the user to whichever screen lies below this one in the back stack.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
