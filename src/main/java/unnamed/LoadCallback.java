package unnamed;

/**
 * Told on the main thread when a load has finished; the exception is null on success.
 */
public interface LoadCallback<T> {

	/**
	 * Check e before using result.
	 */
	void onCompleted(Exception e, T result);
}
