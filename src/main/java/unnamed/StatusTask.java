package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

import fancy.keyboard.app.animekeyboard.MainActivity;

/**
 * Polls, while the user is in the system's input settings, whether this keyboard has been
 * enabled; once it is, brings MainActivity (the setup screen) back to the front and stops.
 */
public class StatusTask extends TimerTask {

    private final Context context;
    private final boolean bringToFront;

    public StatusTask(Context context, boolean bringToFront) {
        this.context = context;
        this.bringToFront = bringToFront;
    }

    @Override
    public void run() {
        if (!isImeEnabled())
            return;
        // Cancelled before starting the activity, so a later timer tick cannot bring the screen up
        // again.
        cancel();
        if (bringToFront) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK lets a non-activity context start it. REORDER_TO_FRONT brings back an
            // existing MainActivity instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /** The same check as MainActivity's: the enabled list names this package. */
    private boolean isImeEnabled() {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A plain text search of the list for this package name.
        return inputManager.getEnabledInputMethodList().toString().contains(context.getPackageName());
    }
}
