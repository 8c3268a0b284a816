package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared image loader set up once from an ImageConfig: its thread pool runs the queued image
 * loads (ImageRegistry's) in the configured order.
 */
public class ImageLoaderHelper implements Executor {

    private static ImageLoaderHelper instance;
    private ImageConfig config;
    private ThreadPoolExecutor executor;

    private ImageLoaderHelper() {
    }

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null)
            instance = new ImageLoaderHelper();
        return instance;
    }

    /** Takes the first configuration; later calls (each boot broadcast) keep the running loader. */
    public synchronized void init(ImageConfig config) {
        if (this.config != null)
            return;
        this.config = config;
        // With LIFO the newest queued load starts first.
        BlockingQueue<Runnable> queue = config.queueType == QueueType.LIFO
                ? new LifoQueue() : new LinkedBlockingDeque<Runnable>();
        // Core and maximum size are equal and the queue has no bound, so exactly threadPoolSize
        // threads run and extra loads wait.
        executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize,
                0L, TimeUnit.MILLISECONDS, queue);
    }

    /** Queues an image load on the loader's threads. */
    @Override
    public void execute(Runnable load) {
        ThreadPoolExecutor pool;
        // The pool is read under the lock, but the load is queued outside it.
        synchronized (this) {
            pool = executor;
        }
        if (pool == null)
            throw new IllegalStateException("ImageLoaderHelper.init was not called");
        pool.execute(load);
    }

    /** A deque that hands out its newest entry first. */
    static class LifoQueue extends LinkedBlockingDeque<Runnable> {
        @Override
        public boolean offer(Runnable runnable) {
            // ThreadPoolExecutor queues work through offer, so this override alone reverses the
            // order.
            return offerFirst(runnable);
        }

        @Override
        public void put(Runnable runnable) throws InterruptedException {
            putFirst(runnable);
        }

        @Override
        public boolean add(Runnable runnable) {
            return offerFirst(runnable);
        }
    }
}
