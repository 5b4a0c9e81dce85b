/*
 * A ViewPager whose inner adapter makes one ImageView per URL and loads it through ImageLoader,
 * with or without rounded corners. A main-looper runnable moves to the next page every
 * CHANGE_INTERVAL ms, wrapping to the first, and posts itself again while there are at least two
 * images. initView replaces the URLs and the adapter and restarts the timer. Attaching restarts
 * the timer and detaching cancels it.
 */
package com.lib.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devin.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one image per URL, moving on to the next one every few seconds.
 */
public class AutoChangeViewPager extends ViewPager {
    /**
     * Milliseconds between page changes.
     */
    private static final long CHANGE_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<>();
    /**
     * Read each time a page is made, so a change affects only pages created afterwards.
     */
    private int imgRound;

    private final Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            int count = urls.size();
            if (count > 1) {
                // With 3 images the pages go 0→1→2→0; the last page jumps back to the first.
                setCurrentItem((getCurrentItem() + 1) % count);
                handler.postDelayed(this, CHANGE_INTERVAL);
            }
        }
    };

    public AutoChangeViewPager(Context context) {
        super(context);
    }

    public AutoChangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radius of the images, as ImageLoader.loadRound takes it; 0 for square corners.
     */
    public void setImgRound(int imgRound) {
        this.imgRound = imgRound;
    }

    /**
     * Shows these images from the first one and starts changing them.
     */
    public void initView(List<String> urlList) {
        // Cancelling first stops a pending change from firing early on the new list; startChange
        // then waits one full interval.
        handler.removeCallbacks(changeRunnable);
        urls.clear();
        if (urlList != null) {
            urls.addAll(urlList);
        }
        // A new adapter instance on each call makes the pager drop its old pages and show position
        // 0.
        setAdapter(new ImagePagerAdapter());
        startChange();
    }

    private void startChange() {
        handler.removeCallbacks(changeRunnable);
        if (urls.size() > 1) {
            handler.postDelayed(changeRunnable, CHANGE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes changing after the view is attached again; with a single image nothing is
        // posted.
        startChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(changeRunnable);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page's key object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A radius of 0 or less falls back to the plain load.
            if (imgRound > 0) {
                ImageLoader.loadRound(urls.get(position), imageView, imgRound);
            } else {
                ImageLoader.load(urls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removed pages are not reused; instantiateItem builds a new ImageView and loads the
            // image again.
            container.removeView((View) object);
        }
    }
}
