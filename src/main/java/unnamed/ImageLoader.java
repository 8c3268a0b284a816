/*
 * Loads images from assets, web addresses or files into ImageViews without blocking the main
 * thread. A Request from load() checks the memory cache first. On a miss a pool thread runs
 * decode, which reads the bytes (web ones through the disk cache) and decodes them scaled down,
 * and the result is posted back through handler. imageViews records the latest uri asked for each
 * view, so a late result for a reused view is not shown. with() keeps one shared loader for the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache=new MemoryCache();
    DiskCache fileCache;
    /**
     * Weak keys let a view that is no longer referenced elsewhere drop out of the map.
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

    /** Longest side, in pixels, that a loaded image is decoded to at most. */
    static final int MAX_SIZE = 512;
    private static ImageLoader instance;

    /** The app's shared loader, made on first use from the main thread. */
    public static synchronized ImageLoader with(Context context) {
        // Keying on the application context lets all activities of the app share one loader; a
        // different context replaces it.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new ImageLoader(app);
        return instance;
    }

    /** Shows the image at uri in view, loaded off the main thread. */
    public static void loadImage(String uri, ImageView view) {
        with(view.getContext()).load(uri).intoImageView(view);
    }

    public Request load(String uri) {
        return new Request(uri);
    }

    /**
     * Reads an asset ("file:///android_asset/..."), a web address (kept in the disk cache) or a
     * file ("file://..." or a plain path) and decodes it, scaled down to MAX_SIZE.
     */
    Bitmap decode(String uri) throws IOException {
        InputStream in;
        if (uri.startsWith("file:///android_asset/")) {
            in = assets.open(uri.substring("file:///android_asset/".length()));
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // A web image is downloaded once into the file named from the uri's hash, and later
            // calls read that file.
            File cached = fileCache.getCacheFile(uri);
            if (!cached.exists()) {
                InputStream web = new URL(uri).openStream();
                try {
                    OutputStream out = new FileOutputStream(cached);
                    try {
                        copy(web, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    web.close();
                }
            }
            in = new FileInputStream(cached);
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        // The whole stream is held in memory because the bytes are decoded twice, first for size
        // only and then for pixels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample until the longest side fits MAX_SIZE: for 2000x1500, 2000/2 = 1000 is
        // still too big and 2000/4 = 500 fits, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A null bitmap means the bytes could not be decoded, and the callback receives this as an
        // error.
        if (bitmap == null)
            throw new IOException("Not an image: " + uri);
        return bitmap;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at end of stream, and each chunk is written with the count actually
        // read.
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
    }

    /**
     * One image to show: intoImageView starts the load, and the callback set afterwards is told
     * on the main thread once the image is shown or has failed.
     */
    public class Request {
        final String uri;
        LoadCallback<ImageView> callback;

        Request(String uri) {
            this.uri = uri;
        }

        public Request intoImageView(final ImageView view) {
            imageViews.put(view, uri);
            final Bitmap cached = memoryCache.get(uri);
            // Even on a cache hit, finish is posted rather than called, so a callback set right
            // after intoImageView is in place when it runs.
            if (cached != null) {
                view.setImageBitmap(cached);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(null, view);
                    }
                });
                return this;
            }
            // The view shows the stub before the pool thread runs, so a reused row does not keep
            // its old picture meanwhile.
            view.setImageResource(stubImageId);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Exception error = null;
                    try {
                        bitmap = decode(uri);
                        // Only reached when decode succeeds, so failures are never cached and a
                        // later request tries again.
                        memoryCache.put(uri, bitmap);
                    } catch (Exception e) {
                        error = e;
                    }
                    final Bitmap loaded = bitmap;
                    final Exception failure = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // a recycled view may by now wait for another image
                            if (loaded != null && uri.equals(imageViews.get(view)))
                                view.setImageBitmap(loaded);
                            // finish runs whether or not the image was shown, passing the
                            // exception or null.
                            finish(failure, view);
                        }
                    });
                }
            });
            return this;
        }

        public void setCallback(LoadCallback<ImageView> callback) {
            this.callback = callback;
        }

        void finish(Exception e, ImageView view) {
            if (callback != null)
                callback.onCompleted(e, view);
        }
    }

}
