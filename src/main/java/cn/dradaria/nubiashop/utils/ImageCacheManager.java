/*
 * Lazily configures and hands out the shared UrlImageLoader, with an LRU memory cache and an
 * MD5-named disk cache in a cachePic folder under the app cache directory. getInstance and
 * initImageLoaderAsync both go through initImageLoader. That method holds the class lock and does
 * nothing once the loader reports it is initialised, so concurrent callers configure it only once.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;

import cn.dradaria.nubiashop.AppContext;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ImageCacheManager {
    /**
     * This is evaluated when the class first loads, so AppContext must already hold a context by
     * then.
     */
    public static File picCacheDir = new File(AppContext.getContext().getCacheDir(), "cachePic");

    public static String getCachePath()
    {
        return picCacheDir.getAbsolutePath();
    }
    
    /**
     * The field is volatile so the unlocked first read in getInstance sees either null or a fully
     * assigned reference.
     */
    private static volatile UrlImageLoader instance;
    public static UrlImageLoader getInstance(){
        if(instance == null){
            synchronized (ImageCacheManager.class) {
                if(instance == null){
                    initImageLoader(AppContext.getContext());
                    instance = UrlImageLoader.getInstance();
                }
            }
        }
        return instance;
    }
    
    private static void initImageLoader(Context context) {
        synchronized (ImageCacheManager.class) {
            if (!UrlImageLoader.getInstance().isInited()) {
                // 1024 * 1024 * 128 is 128 MiB of disk cache, and the memory cache limit below,
                // 1024 * 1024 * 40, is 40 MiB.
                final int diskSize = 1024 * 1024 * 128;
                
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                        context);
                // NORM_PRIORITY - 2 gives priority 3, below normal. Decoded images held in memory
                // are limited to 480 by 800 pixels.
                config.threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(
                                new LRULimitedMemoryCache(1024 * 1024 * 40))
                        .memoryCacheSize(1024 * 1024 * 40)
                        .memoryCacheExtraOptions(480, 800)
                        .threadPoolSize(5)
                        .tasksProcessingOrder(QueueProcessingType.FIFO);

                try {
                    // If this disk cache cannot be created, the exception is only printed and the
                    // configuration is built without it.
                    config.diskCache(new LruDiskCache(picCacheDir,
                            new Md5FileNameGenerator(), diskSize));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UrlImageLoader.getInstance().init(config.build());
            }
        }
    }
    
    public static void initImageLoaderAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImageLoader(context);
            }
        }).start();
    }
    
    /**
     * This only drops the cached reference. The next getInstance finds the loader already
     * initialised and returns the same UrlImageLoader singleton.
     */
    public static void reset(){
        instance = null;
    }
}
