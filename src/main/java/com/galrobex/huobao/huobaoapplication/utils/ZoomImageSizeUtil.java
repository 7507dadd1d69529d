/*
 * Keeps an image file under a size limit by re-saving it at a quality scaled by the limit divided
 * by the file size. Returns either the original path or the new file's path.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ZoomImageSizeUtil {
    public static final int MB = 1, KB = 2, B = 3;

    /**
     * 缩小照片并返回新的照片路径
     * @param context 上下文环境
     * @param imgPath 待出路的照片路径
     * @param maxSize 最大文件大小
     * @param sizeCode 1表示MB，2表示KB，其他表示B
     * @return 新的照片的文件路径
     * @throws java.io.FileNotFoundException
     */
    public static String zoomImageSizeByFilePath(Context context, String imgPath, double maxSize, int sizeCode) throws FileNotFoundException {
        // MB and KB scale maxSize to bytes; B or any other code leaves it as given.
        switch (sizeCode) {
            case MB:
                maxSize = maxSize * 1024 * 1024;
                break;
            case KB:
                maxSize = maxSize * 1024;
                break;
        }
        File imgFile = new File(imgPath);
        // A missing file has length 0, so its path is returned unchanged.
        if (imgFile.length() > maxSize) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            String tempImgName = imgFile.getName() + ImageUtils.getTempFileName();
            // For example, a 200 KB limit (204800 bytes) and a 1024000-byte file give
            // 204800*100/1024000 = 20.
            int imgQuality = (int) ((maxSize * 100) / imgFile.length());   //计算压缩比
            try {
                ImageUtils.saveImage(context, tempImgName, bitmap, imgQuality);  //使用压缩比进行压缩并保存到本地
                imgPath = new File(context.getFilesDir(), tempImgName).getAbsolutePath();                 //更换新的照片路径
            } catch (IOException e) {
                // On failure the original path is returned.
                e.printStackTrace();
            }

        }
        return imgPath;
    }
}
