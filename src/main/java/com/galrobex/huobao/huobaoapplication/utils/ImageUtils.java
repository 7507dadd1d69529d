/*
 * Static bitmap helpers: a random file name, saving a JPEG into the app's private files, scaling,
 * and cropping to a circle or a rounded rectangle. Both crop methods first draw the shape, then
 * draw the source with SRC_IN, so only pixels inside the shape keep the image. Each crop returns a
 * new ARGB_8888 bitmap and leaves the source as it was.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片工具：临时文件名、保存到应用files目录、缩放、圆形和圆角处理。
 */
public class ImageUtils {

    public static String getTempFileName() {
        // A random UUID with its dashes removed leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 按给定质量保存为JPEG，文件位于 context.getFilesDir()/fileName
     */
    public static void saveImage(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
        // MODE_PRIVATE overwrites any earlier file with the same name.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.close();
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Stretches to exactly the given size without keeping the aspect ratio; filtering smooths
        // the result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆形图片（取中间的正方形），不回收原图
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        // Centred square crop: a 400x300 image gives size 300, left 50 and top 0, so the middle
        // 300x300 is used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The xfermode must change after the circle is drawn and before the bitmap, or no mask is
        // applied.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Same mask technique with corners of radius roundPx; the output keeps the source's full
        // size.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
