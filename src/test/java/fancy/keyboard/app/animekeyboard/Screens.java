package fancy.keyboard.app.animekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test support: draws screens to target/screens/NAME.png and plays the system's input-method settings. */
public class Screens {

    /** Draws the activity's window as a 720 x 1280 screen shows it. */
    public static File draw(Activity activity, String name) {
        // At xhdpi (2x), 720 x 1280 px is 360 x 640 dp. The height is EXACTLY, so the window fills
        // the whole frame even when its content is shorter.
        return render(activity.getWindow().getDecorView(), name, 720,
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    }

    /** Measures and lays out the view at width and at most height, draws it and writes the PNG. */
    public static File draw(View view, String name, int width, int height) {
        // AT_MOST lets a shorter view keep its own height, so the PNG is cropped to the content.
        return render(view, name, width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    static File render(View view, String name, int width, int heightSpec) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects a height of 0, so a view measuring 0 high still gets a 1 px tall
        // image.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use. The result is ignored because an existing folder
        // also returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // The checked IO exception is wrapped so test callers need no throws clause.
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * Sets what the system reports about this keyboard: enabled in the input-method list, and the
     * default input method (another keyboard when it is not, as on a real device).
     */
    public static void keyboardState(boolean enabled, boolean isDefault) {
        Context context = RuntimeEnvironment.getApplication();
        // Ids in the package/.Class form that the secure settings store.
        String ime = context.getPackageName() + "/.SimpleIME";
        String other = "com.android.inputmethod.latin/.LatinIME";
        List<InputMethodInfo> list = new ArrayList<>();
        // The system keyboard is always listed, so "not enabled" still leaves one other input
        // method and never an empty list.
        list.add(new InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "Latin", null));
        if (enabled)
            list.add(new InputMethodInfo(context.getPackageName(), SimpleIME.class.getName(), "Anime", null));
        // The manager's list and the secure settings are set together, so the keyboard's state
        // reads the same whichever one is queried.
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
        // The enabled list is colon-separated, e.g.
        // "com.android.inputmethod.latin/.LatinIME:<package>/.SimpleIME".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                enabled ? other + ":" + ime : other);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? ime : other);
    }
}
