/*
 * Picasso transformation that rounds bitmap corners with a 14 px radius through ImageUtils.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso圆角图片
 */
public class PicassoRoundTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(source, 14f);
        // Picasso expects the input to be recycled when a different bitmap is returned.
        if (bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        // This string becomes part of Picasso's cache key.
        return "round";
    }
}
