// Replacement of the com.devin utility library's ImageLoader, written from its callers (Glide 4).
package com.devin.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Image loading into ImageViews through Glide.
 */
public class ImageLoader {

    public static void load(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * Center-cropped with rounded corners; radius is in dp.
     */
    public static void loadRound(String url, ImageView imageView, int radius) {
        int px = Math.max(1, DensityUtils.dip2px(radius));
        Glide.with(imageView).load(url).transform(new CenterCrop(), new RoundedCorners(px)).into(imageView);
    }

    /**
     * Cropped to a circle.
     */
    public static void loadCircle(String url, ImageView imageView) {
        Glide.with(imageView).load(url).transform(new CircleCrop()).into(imageView);
    }

    public static void loadDrawableRes(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}
