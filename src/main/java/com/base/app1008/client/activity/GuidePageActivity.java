/*
 * Shows a three-page image guide on first launch, then routes to the main or login screen. On
 * later launches onCreate hands off at once without inflating a layout. A gesture detector sees
 * every touch, and a leftward fling of at least a fifth of the screen width on the last page ends
 * the guide; the page listener keeps currentItem up to date for that check. jump records that the
 * guide was seen, picks the next screen by login state and finishes this one.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.base.app1008.client.R;
import com.base.app1008.client.util.AppConfig;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.DeviceInfo;
import com.devin.util.ImageLoader;
import com.lib.common.activity.BaseActivity;

public class GuidePageActivity extends BaseActivity {

    private GestureDetector mGestureDetector;
    /**
     * Index of the selected page, updated by onPageSelected.
     */
    private int currentItem;
    /**
     * Minimum horizontal fling distance in pixels needed to leave the guide.
     */
    private int flaggingWidth;

    final int[] imgResId = {
            R.drawable.view_img_bg_1,
            R.drawable.view_img_bg_2,
            R.drawable.view_img_bg_3,
    };

    public static void startGuidePageActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GuidePageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        if (!AppConfig.isFirstOpenApp()) {
            // Returning before setContentView skips the rest of onCreate, including the detector
            // setup; jump finishes the activity.
            jump();
            return;
        }
        setContentView(R.layout.activity_guide_page);
        // Example: a 1080-pixel-wide screen gives a 216-pixel threshold.
        flaggingWidth = DeviceInfo.getScreenWidth() / 5;
        slipToMain();

        ViewPager vp = findViewById(R.id.vp);
        vp.setAdapter(new GuideAdapter());
        // Keeps all three pages alive so none are rebuilt while swiping.
        vp.setOffscreenPageLimit(imgResId.length);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void slipToMain() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (currentItem == imgResId.length - 1) {
                    // e1 is the fling start and e2 the end, so a positive difference is a
                    // right-to-left swipe; going from x 900 to 600 gives 300, enough on a
                    // 1080-pixel screen.
                    if (e1.getRawX() - e2.getRawX() >= flaggingWidth) {
                        jump();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            // When the detector consumes the event, it is turned into a cancel before normal
            // dispatch so the pager drops its own gesture.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void jump() {
        // Saving the flag first makes the next launch skip the guide.
        AppConfig.saveIsFirstOpen();
        if (UserInfoManager.isLogin()) {  // 登陆过
            MainActivity.startMainActivity(this);
        } else {  // 没有登陆过去登陆页面
            LoginActivity.startLoginActivity(this);
        }
        finish();
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgResId.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Each page is a new full-size ImageView that is itself returned as the page key,
            // which is why isViewFromObject compares by identity and destroyItem removes it by
            // casting.
            ImageView imageView = new ImageView(getApplication());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadDrawableRes(getApplication(), imgResId[position], imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

}
