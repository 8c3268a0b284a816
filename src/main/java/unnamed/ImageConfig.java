/*
 * Builder collects the values, and build() fixes them in final fields that the image loader reads.
 * The defaults are three threads, FIFO order and no cache.
 */
package unnamed;

import android.content.Context;

/**
 * Settings of the shared image loader: how many loads run at once, in which order queued loads
 * start, and the memory cache (none unless enableCache() is set).
 */
public class ImageConfig {

    final Context context;
    final int threadPoolSize;
    final MemoryCache memoryCache;
    final QueueType queueType;

    private ImageConfig(Builder builder) {
        this.context = builder.context;
        this.threadPoolSize = builder.threadPoolSize;
        // A cache exists only after enableCache(). It uses a MemoryCache given through
        // memoryCache(), or else a new one, so calling memoryCache() alone leaves the field null.
        this.memoryCache = builder.cacheEnabled
                ? (builder.memoryCache != null ? builder.memoryCache : new MemoryCache()) : null;
        this.queueType = builder.queueType;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private boolean cacheEnabled;
        private MemoryCache memoryCache;
        private QueueType queueType = QueueType.FIFO;

        public Builder(Context context) {
            // Stores the application context rather than the context passed in.
            this.context = context.getApplicationContext();
        }

        public Builder threadPoolSize(int threadPoolSize) {
            // Values below one become one, so 0 or -2 both give a single thread.
            this.threadPoolSize = Math.max(1, threadPoolSize);
            return this;
        }

        public Builder enableCache() {
            this.cacheEnabled = true;
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder queueProcessingType(QueueType queueType) {
            this.queueType = queueType;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
