/*
 * Holds the outcome of sending data to a URL: the sent data, a success flag, the server reply, the
 * response code and any exception. The constructor records the URL and data and starts the
 * response as unsuccessful. Protected setters let the sending code in this package fill in the
 * result, and public getters and toString expose it.
 */
package unnamed;

public class NetSenderResponse {

	private Boolean sendSuccessfully;
	private String data = "";
	private String serverResponse;
	private String url;
	private Exception exception;
	private int responseCode;
	
	
	protected NetSenderResponse(String url, String data) {
		this.url = url;
		this.data = data;
		// Starts as false, so a response that is never updated reads as failed.
		this.sendSuccessfully = false;
	}
	
	protected void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	protected void setException(Exception exception) {
		this.exception = exception;
	}

	public Boolean getSendSuccessfully() {
		return sendSuccessfully;
	}

	protected void setSendSuccessfully(Boolean sendSuccessfully) {
		this.sendSuccessfully = sendSuccessfully;
	}

	public String getServerResponse() {
		return serverResponse;
	}

	protected void setServerResponse(String serverResponse) {
		this.serverResponse = serverResponse;
	}

	@Override
	public String toString() {
		// Lists every field, including the sent data, in one string for logging.
		return "NetSenderResponse [exception=" + exception + 
				", sendSuccessfully=" + sendSuccessfully +
				", serverResponse=" + serverResponse + 
				", data=" + data +
				", url=" + url + 
				", responseCode=" + responseCode +
				"]";
	}
	
}
