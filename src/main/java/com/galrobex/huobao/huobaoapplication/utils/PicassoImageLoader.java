/*
 * Adapts the image picker's loader to Picasso. Each path is loaded as a local file, resized to the
 * given box with centerInside, so the image fits without cropping.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片选择器使用Picasso加载本地图片
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity).load(new File(path))
                .resize(width, height).centerInside().into(imageView);
    }

    /**
     * Left empty, so the picker's cache-clear request does nothing.
     */
    @Override
    public void clearMemoryCache() {
    }
}
