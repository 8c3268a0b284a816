package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a GIF's first frame from an asset ("file:///android_asset/..."), a file or a web address,
 * loaded off the main thread through the shared ImageLoader.
 */
public class GifLoader {

	private final Context context;
	private String uri;

	private GifLoader(Context context) {
		this.context = context;
	}

	public static GifLoader with(Context context) {
		return new GifLoader(context);
	}

	public GifLoader load(String uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * Uses the uri from the latest load(); if load() was never called, the uri is null.
	 */
	public void into(ImageView view) {
		ImageLoader.with(context).load(uri).intoImageView(view);
	}
}
