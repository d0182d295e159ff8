/*
 * Helpers for reaching the application singleton and for building Universal Image Loader display
 * options.
 */
package com.welvilia.hybrid.util.app;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvilia.hybrid.AppApplication;

public class AppUtil {
    /**
     * 得到应用程序上下文
     */
    public static AppApplication getApplicationContext() {
        return AppApplication.getInstance();
    }

    /**
     * 得到DisplayImageOptions
     *
     * @param stubImageId        加载中显示的图片
     * @param showImgForEmptyUri 地址为空或加载失败时显示的图片
     * @param cacheInMemory      是否缓存到内存
     * @param cacheOnDisk        是否缓存到磁盘
     */
    public static DisplayImageOptions getImageLoaderOptions(int stubImageId, int showImgForEmptyUri,
                                                            boolean cacheInMemory, boolean cacheOnDisk) {
        // The empty-URI image also serves as the failure image; RGB_565 stores 2 bytes per pixel
        // with no alpha, so a 100×100 bitmap takes 20,000 bytes instead of 40,000 with ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(stubImageId)
                .showImageForEmptyUri(showImgForEmptyUri)
                .showImageOnFail(showImgForEmptyUri)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 得到DisplayImageOptions
     *
     * @param stubImageId 加载中、地址为空及加载失败时显示的图片
     */
    public static DisplayImageOptions getImageLoaderOptions(int stubImageId) {
        // One image covers the loading, empty and failed states, and caching is on in both memory
        // and disk.
        return getImageLoaderOptions(stubImageId, stubImageId, true, true);
    }

}
