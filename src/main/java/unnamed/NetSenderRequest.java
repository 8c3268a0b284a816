package unnamed;

/**
 * An outgoing request as NetSenderListener.onRequest sees it: the address and the data sent.
 */
public class NetSenderRequest {

	private String url;
	private String data;

	/**
	 * Protected, so callers outside the package only read it through the getters.
	 */
	protected NetSenderRequest(String url, String data) {
		this.url = url;
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public String getData() {
		return data;
	}
}
