/*
 * Sets up process-wide state when the application starts: it stores the instance in a static
 * field, resolves the image cache directory and its absolute path into public statics, builds an
 * image loader configuration on that directory and initializes the shared ImageLoader with it.
 * onCreate must run before any caller reads getInstance, cachePath or cacheDiscDir, since they
 * stay null until then.
 */
package cn.altavex;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class App extends Application {

    /**
     * Built once in onCreate and null before that; getConfiguration hands out this same object.
     */
    private ImageLoaderConfiguration iconConfig;

    public ImageLoaderConfiguration getConfiguration() {
        return iconConfig;
    }

    private static App mInstance;
    public static String cachePath;
    public static File cacheDiscDir;
    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Resolved before initImageLoader is called because the disc cache is created on this
        // directory.
        cacheDiscDir = StorageUtils.getCacheDirectory(getApplicationContext());
        iconConfig = initImageLoader(getApplicationContext(), cacheDiscDir);
        cachePath = cacheDiscDir.getAbsolutePath();

        // ImageLoader.getInstance() is a process-wide singleton, so every screen that loads images
        // uses this configuration.
        ImageLoader.getInstance().init(getConfiguration());
    }

    public ImageLoaderConfiguration initImageLoader(Context mContext, File cacheDir) {
        // Three worker threads run below normal priority, and LIFO order loads the most recently
        // requested image first. The memory cache holds 20 * 1024 = 20480 bytes and evicts
        // first-in-first-out. The disc cache keeps at most 200 files, named by the MD5 of the
        // image URI.
        return new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new FIFOLimitedMemoryCache(20 * 1024))   //内存的缓存大小
                .discCache(new FileCountLimitedDiscCache(cacheDir, 200))
                .discCacheSize(30 * 1024 * 1024)   //磁盘缓存大小
                .build();
    }
}
