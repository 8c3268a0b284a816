package unnamed;

/**
 * Order in which queued image loads run: LIFO starts the newest request first, FIFO the oldest.
 */
public enum QueueType {
    /**
     * Newest first, so the latest request does not wait behind older ones.
     */
    LIFO,
    FIFO
}
