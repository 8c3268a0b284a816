package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the search screen's links inside its WebView instead of handing them to a browser.
 */
public class SearchWebClient extends WebViewClient {

	Context context;

	public SearchWebClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The URL is loaded into this same view, and returning true tells the WebView the load is
		// already handled.
		view.loadUrl(url);
		return true;
	}
}
