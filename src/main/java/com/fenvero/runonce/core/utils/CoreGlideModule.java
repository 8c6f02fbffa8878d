/*
 * Configures Glide's disk cache as a 100 MB (104,857,600 bytes) cache in a glide_cache folder
 * inside the app's internal cache directory; registerComponents adds nothing to the registry.
 */
package com.fenvero.runonce.core.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class CoreGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 图片缓存最大容量计数为100MB
        int diskCacheSize = 1024 * 1024 * 100;
        // 设置图片磁盘缓存大小
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", diskCacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
