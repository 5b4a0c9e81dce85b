/*
 * A title bar layout that, once inflated from XML, looks up its back, title and right-side text
 * views and its right icon by id, and exposes setters and getters for them. Inflation hides the
 * right text and turns the shadow on, and tapping the back view finishes the host Activity.
 */
package com.lib.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devin.util.DensityUtils;
import com.lib.common.R;

/**
 * @intro 统一标题栏样式
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivTitleRightIcon;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist among the inflated children, and the setters and getters below only
        // work after inflation has finished.
        tvBack = findViewById(R.id.tv_title_bar_back);
        tvTitle = findViewById(R.id.tv_title_bar_title);
        tvRight = findViewById(R.id.tv_title_bar_right);
        ivTitleRightIcon = findViewById(R.id.iv_title_right_icon);
        tvBack.setOnClickListener(this);
        // The right text starts hidden and setRightText does not change its visibility, so callers
        // show it through getTvRight.
        tvRight.setVisibility(View.GONE);
        setElevationEnable(true);
    }

    /**
     * 设置标题是否有阴影
     *
     * @param isElevation true-有阴影 false-无阴影
     */
    public void setElevationEnable(boolean isElevation) {
        // The cast requires RelativeLayout.LayoutParams. Enabling sets a 4dp bottom margin and,
        // from Lollipop on where setElevation exists, an elevation of 2px. Disabling sets both
        // back to zero.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if (isElevation) {
            params.bottomMargin = DensityUtils.dip2px(4f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevation(2f);
            }
        } else {
            params.bottomMargin = DensityUtils.dip2px(0f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevation(0f);
            }
        }
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setTitleText(int resId) {
        tvTitle.setText(resId);
    }

    public void setRightText(String title) {
        tvRight.setText(title);
    }

    public void setRightText(int resId) {
        tvRight.setText(resId);
    }

    public void setRightIcon(int resId) {
        ivTitleRightIcon.setImageResource(resId);
    }

    public TextView getTvBack() {
        return tvBack;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public ImageView getIvTitleRightIcon() {
        return ivTitleRightIcon;
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered with this listener, and nothing happens when the
        // context is not itself an Activity, such as a wrapped context.
        if (view.getId() == R.id.tv_title_bar_back && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
