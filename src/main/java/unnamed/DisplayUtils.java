package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Display helpers for views that only hold their resources.
 */
public class DisplayUtils {

	/**
	 * The metrics come from the given resources, so pass the view's own.
	 */
	public static DisplayMetrics getDisplayMetrics(Resources resources) {
		return resources.getDisplayMetrics();
	}
}
