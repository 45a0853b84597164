/*
 * Configures Glide for the app with a 256 MiB disk cache named glide in the internal cache
 * directory and a memory cache sized from the heap. Images decode to RGB_565 by default, with no
 * animation or transformation. Manifest module parsing is off, and no extra components are
 * registered.
 */
package com.oblario.coin.cn.common.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class GemMineGlideModule extends AppGlideModule {

    /**
     * Uses one sixteenth of the maximum heap, but at least 10 MiB: a 256 MiB heap gives 16 MiB,
     * while a 128 MiB heap gives 8 MiB and is raised to 10 MiB.
     */
    private static final int MEMORY_CACHE_SIZE = (int) Math.max(Runtime.getRuntime().maxMemory() / 16, 10 * 1024 * 1024);

    @Override
    @SuppressLint("CheckResult")
    public void applyOptions(@NonNull Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 256 * 1024 * 1024));

        builder.setMemoryCache(new LruResourceCache(MEMORY_CACHE_SIZE));

        RequestOptions requestOptions = new RequestOptions();
        // The chained calls change requestOptions itself, so ignoring their return values loses
        // nothing. RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
        // transparent images lose their transparency.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().dontTransform()
                .format(DecodeFormat.PREFER_RGB_565);

        builder.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then skips looking for modules declared in the manifest and relies on this
        // annotated module alone.
        return false;
    }


    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
