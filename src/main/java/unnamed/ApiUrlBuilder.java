/*
 * Builds a base API URL from an optional host and an app name into one static buffer that every
 * instance shares, and static getters read that buffer. A null host gives a default host built
 * from the app name. A host starting with "http" is used with its trailing slash trimmed. Any
 * other value leaves the buffer empty. The getters return "" until the first construction.
 */
package unnamed;

class ApiUrlBuilder {

	/**
	 * Each constructor call replaces this buffer, so the most recently built instance decides what
	 * getUrl returns.
	 */
	private volatile static StringBuffer url;
		
	public ApiUrlBuilder(String netAddress, String appName) {
		url = new StringBuffer();
		buildUrl(netAddress, appName);
	}

	private synchronized void buildUrl(String netAddress, String appName) {
		
		if(netAddress == null) {
			url.append("https://");
			url.append(appName);
			url.append(".api.splkmobile.com/");
			url.append("1.0");
			url.append("/");
			url.append(appName);
			url.append("/");
			url.append(ApiConstants.segment);
			url.append("/");
		} else if(netAddress.length() > 0 && netAddress.startsWith("http") ) {
			String domain = trimTrailingSlash(netAddress);
			url.append(domain);
			url.append("/");
			url.append("1.0");
			url.append("/");
			url.append(appName);
			url.append("/");
			url.append(ApiConstants.segment);
			url.append("/");
		}
		
		
	}
	
	public synchronized static String getUrl() {
		return (url != null) ? url.toString() : "";
	}
	
	/**
	 * Appends the ids with no trailing slash, e.g. base + "7/12" for clientId 7 and appId 12.
	 */
	public synchronized static String getUrlWithIds(int clientId, int appId) {
		return (url != null) ? (url.toString() + String.valueOf(clientId) + "/" + String.valueOf(appId)) : "";
	}
	
	private static final synchronized String trimTrailingSlash(String url){
	    return (url == null) ? null : ( url.endsWith("/") ? url.substring(0, url.lastIndexOf("/")) : url );
	}
	
}
