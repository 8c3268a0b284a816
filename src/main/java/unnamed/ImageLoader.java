package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache=new MemoryCache();
    DiskCache fileCache;
    /**
     * Weak keys let recycled ImageViews be dropped from the map; the wrapper makes it usable from
     * pool threads.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    Handler handler = new Handler();
    PackageManager packageManager;
    Context context;
    AssetManager assets;

    final int stubImageId = 0;

    public ImageLoader(Context context){
        fileCache=new DiskCache(context);
        //Creates a thread pool that reuses a fixed number of threads
        executor=Executors.newFixedThreadPool(5);
        this.context = context;
        this.assets = this.context.getAssets();
        this.packageManager = this.context.getPackageManager();
    }

}
