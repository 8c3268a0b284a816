/*
 * Callbacks for a network send: the request, its response, or an exception.
 */
package unnamed;

public interface NetSenderListener {
	public void onResponse(NetSenderResponse response);
    public void onRequest(NetSenderRequest request);
	public void onException(Exception throwable);
}
