/*
 * Gives a blocking way to get the app name list: it calls the task's background method directly on
 * the caller's thread and returns its array, or null on failure.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppNamesProvider {

    static StrictMode.ThreadPolicy threadPolicy = new
            StrictMode.ThreadPolicy.Builder().permitAll().build();

    public AppNamesProvider() {
    }

    public String[] fetchAppNames() {
        return new AppNamesTask().doInBackground();
    }
}
