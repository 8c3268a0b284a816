/*
 * Renders each emoji only once, onto a 64-pixel square through one shared Paint, and keeps up to
 * 300 bitmaps counted by entry. Each call wraps the cached bitmap in a new drawable. The single
 * instance is created lazily, and both entry points are synchronized, so only one thread at a time
 * uses the paint and the cache.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Draws an emoji's text with the platform's default font into a bitmap and hands it out as a
 * drawable; drawn bitmaps are kept for reuse.
 */
public class EmojiProvider {

	private static final int SIZE = 64;
	private static EmojiProvider instance;
	private final LruCache<Long, Bitmap> bitmaps = new LruCache<Long, Bitmap>(300);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private EmojiProvider() {
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(SIZE * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public static synchronized EmojiProvider getInstance() {
		if (instance == null)
			instance = new EmojiProvider();
		return instance;
	}

	public synchronized Drawable getEmojiDrawable(long emoji) {
		Bitmap bitmap = bitmaps.get(emoji);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centres the glyph vertically, since ascent is negative: with ascent -40 and descent
			// 10 the baseline is 32 - (-30)/2 = 47, which puts the text's middle on row 32.
			float baseline = SIZE / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(EmojiData.toText(emoji), SIZE / 2f, baseline, paint);
			bitmaps.put(emoji, bitmap);
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
