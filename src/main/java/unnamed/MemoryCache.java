package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by key, least recently used first out once their bytes pass the limit
 * (a quarter of the heap the VM may use).
 */
public class MemoryCache {

    /**
     * The map is in access order (true), so iteration starts at the least recently used entry, and
     * a get counts as a use.
     */
    private final Map<String, Bitmap> cache =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        // size must change together with the map, so the whole put holds the map's own lock.
        synchronized (cache) {
            Bitmap old = cache.put(id, bitmap);
            if (old != null)
                size -= sizeOf(old);
            size += sizeOf(bitmap);
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            // A bitmap larger than the limit on its own is evicted as well, right after being
            // added.
            while (size > limit && it.hasNext()) {
                size -= sizeOf(it.next().getValue());
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        // For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, giving 400 * 50 = 20000 bytes.
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
