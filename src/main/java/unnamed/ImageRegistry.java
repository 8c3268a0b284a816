package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images into ImageViews on the shared image loader's threads (ImageLoaderHelper) and keeps
 * the decoded bitmaps in one shared memory cache. A source is an http(s) address,
 * "file:///android_asset/..." (the assets of the context given to with(), or of a theme pack),
 * "file://..." or a plain path.
 * register(File) drops the cached copies of a file that was written again.
 */
public class ImageRegistry {

    /** Longest side a loaded image is decoded at. */
    static final int MAX_SIDE = 1024;
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Shared by all instances and sized in bytes: 16 MB holds four 1024x1024 ARGB bitmaps.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Where "file:///android_asset/" points, and the package that names its images in the cache. */
    private final AssetManager assets;
    private final String packageName;

    ImageRegistry(AssetManager assets, String packageName) {
        this.assets = assets;
        this.packageName = packageName;
    }

    public static ImageRegistry with(Context context) {
        return new ImageRegistry(context.getAssets(), context.getPackageName());
    }

    public static ImageRegistry getInstance(Context context) {
        return with(context);
    }

    public Request load(String source) {
        return new Request(source);
    }

    /** Forgets every cached copy of the file, so the next load reads it again. */
    public void register(File file) {
        String path = file.getAbsolutePath();
        for (String key : cache.snapshot().keySet()) {
            if (key.endsWith(path))
                cache.remove(key);
        }
    }

    public class Request {
        private final String source;
        private final String key;
        private boolean centerCrop;

        Request(String source) {
            this.source = source;
            // The package is part of the key, so the same asset path in different packs gets
            // separate bitmaps.
            this.key = packageName + ":" + source;
        }

        public Request centerCrop() {
            centerCrop = true;
            return this;
        }

        public void into(final ImageView view) {
            if (centerCrop)
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag marks the load this view now waits for, and onPostExecute checks it.
            view.setTag(key);
            Bitmap cached = source == null ? null : cache.get(key);
            // On a cache miss this clears the old image, so a recycled row doesn't show its
            // previous picture.
            view.setImageBitmap(cached);
            if (cached != null || source == null)
                return;
            // Queued on ImageLoaderHelper's pool, which throws until init has run.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return decode();
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap == null)
                        return;
                    cache.put(key, bitmap);
                    // A recycled row may have been given another image meanwhile.
                    if (key.equals(view.getTag()))
                        view.setImageBitmap(bitmap);
                }
            }.executeOnExecutor(ImageLoaderHelper.getInstance());
        }

        Bitmap decode() {
            try {
                byte[] data = read();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the size, so the sample size is set before any pixels
                // are decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = AppSettings.calculateSampleSize(options, MAX_SIDE, MAX_SIDE);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        private byte[] read() throws IOException {
            InputStream in;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                // Connecting and reading get 15 seconds each.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else if (source.startsWith(ASSET_PREFIX)) {
                in = assets.open(source.substring(ASSET_PREFIX.length()));
            } else {
                in = new FileInputStream(source.startsWith("file://") ? source.substring(7) : source);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // All bytes are read first because the data is decoded twice.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
