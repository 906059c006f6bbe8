package com.fenlanor.core.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading, handed on to Glide. The source is a url String or a File.
 */
public class GlideLoader {

    public static void loadCrossFade(Object source, ImageView imageView) {
        imageView.setScaleX(1f);
        Glide.with(imageView).load(source).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * As loadCrossFade, shown mirrored left to right (front-camera photos).
     */
    public static void loadCrossFadeReverse(Object source, ImageView imageView) {
        imageView.setScaleX(-1f);
        Glide.with(imageView).load(source).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void loadPlaceholder(String url, int placeholderRes, int errorRes, ImageView imageView) {
        Glide.with(imageView).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(errorRes))
                .into(imageView);
    }
}
