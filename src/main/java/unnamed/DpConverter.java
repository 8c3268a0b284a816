package unnamed;

import android.util.DisplayMetrics;

/**
 * Turns density-independent pixels into screen pixels for one display.
 */
public class DpConverter {

	private final float density;

	public DpConverter(DisplayMetrics metrics) {
		density = metrics.density;
	}

	public int toPx(float dp) {
		// Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5px.
		return Math.round(dp * density);
	}
}
