package com.lib.common.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.lib.common.R;
import com.lib.common.widget.TitleBarView;

/**
 * A screen with a title bar, which starts with the activity's title: setContentView puts the given
 * layout under it.
 */
public class BaseTitleActivity extends BaseActivity {
    protected TitleBarView titleBarView;
    private View netErrorView;

    @Override
    public void setContentView(int layoutResID) {
        // Every layout goes through this override, so a subclass layout is always placed under the
        // title bar.
        super.setContentView(R.layout.common_activity_title);
        titleBarView = findViewById(R.id.common_title_bar);
        // The title is read at this point: the activity label, or whatever setTitle set before
        // setContentView.
        setTitleText(String.valueOf(getTitle()));
        netErrorView = findViewById(R.id.common_net_error_view);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorViewClick();
            }
        });
        FrameLayout flContent = findViewById(R.id.common_fl_content);
        // Attached to the content frame, below the title bar.
        getLayoutInflater().inflate(layoutResID, flContent, true);
    }

    public void setTitleText(String title) {
        titleBarView.setTitleText(title);
    }

    /**
     * Covers the content with the net error view until it is tapped.
     */
    protected void showNetErrorView() {
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on the net error view hides it; screens override this to load again.
     */
    protected void netErrorViewClick() {
        netErrorView.setVisibility(View.GONE);
    }
}
