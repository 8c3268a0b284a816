/*
 * Robolectric tests for the photo preview screen: it is opened from the home screen, a photo is
 * taken from a fake media provider or a fake camera, the crop screen runs, and then the test
 * checks the saved image, the AppSettings statics, the shared preferences and the keyboard view
 * that the input method service builds. The helpers share state. open sets choose, and pick,
 * gallery, crop and colour then act on that screen, so they only work after open. Gallery's
 * statics, StartActivity.tempPhotoFile and AppSettings are reset in setUp so that one test does
 * not leak into the next.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

/** A photo from the gallery or the camera cropped to the keyboard, colours, transparency, clear. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoTest {

    /**
     * The data the gallery hands back. Its authority "media" is the one setUp registers Gallery
     * under, so queries and opens on it reach that provider.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(). pick, gallery and crop read from it, so calling them first fails on
     * null.
     */
    ChoosePhotoActivity choose;

    /** The media provider as the gallery leaves it: the picked image's row (DATA) and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so tests can only steer
         * it through these fields. photo is the file that openFile serves, and data is the path
         * that query reports.
         */
        static File photo;
        static String data;

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() { return true; }

        /**
         * Ignores the uri, the columns and the selection. It always answers with one row in one
         * DATA column holding data, which may be null (galleryImageThatCannotBeLoaded) or a path
         * the app cannot read (galleryImageWithoutAFileIsCopied).
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        /**
         * Ignores the uri and the mode. If photo does not exist, ParcelFileDescriptor.open throws
         * FileNotFoundException, which is the failing load that galleryImageThatCannotBeLoaded
         * sets up.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are stubs, and nothing in these tests inserts, deletes or updates.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // AsyncTasks now run at once on the thread that executes them, so their results are in
        // place before the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears statics that an earlier test may have left, then reloads settings from the fresh
        // preferences.
        StartActivity.tempPhotoFile = null;
        AppSettings.dataDir = null;
        AppSettings.loadSettings(app);
        // a built-in theme in use, as after SubThemeActivity
        AppSettings.applyThemeKeys(app, 3);
        AppSettings.applyTheme(app, 3);
        // Registers Gallery under authority "media" so PICKED resolves to it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // The default photo is 1600 x 1200 with a readable path, so query's DATA names a file that
        // exists.
        Gallery.photo = photo(new File(app.getCacheDir(), "beach.jpg"), 1600, 1200);
        Gallery.data = Gallery.photo.getAbsolutePath();
    }

    static void idle(int seconds) {
        // Advances the main looper clock by the given seconds and runs every task that falls due,
        // including delayed ones. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** A photo of coloured stripes, red on the left half, as a camera or the gallery holds it. */
    static File photo(File file, int w, int h) throws Exception {
        // With w 1600 a stripe starts every 160 px and is 80 px wide. x 0 to 79 is red and so is
        // every stripe starting below 800, so pixel x 5 is red at any height.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(0, 90, 200));
        Paint paint = new Paint();
        for (int x = 0; x < w; x += w / 10) {
            paint.setColor(x < w / 2 ? Color.RED : Color.YELLOW);
            canvas.drawRect(x, 0, x + w / 20, h, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 shifts colours a little, which is why red() tests ranges and not
            // exact values.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The home screen's photo button opens the preview. */
    void open() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // The click only records the intent. The preview is then built from that intent and the
        // clock runs 4 s so delayed work on the screen finishes.
        start.findViewById(R.id.btn_photo).performClick();
        choose = Robolectric.buildActivity(ChoosePhotoActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        idle(4);
    }

    /** The keyboard as the system shows it next, drawn to NAME.png. */
    View keyboard(String name) {
        // A new service each call, so it reads AppSettings as they stand now. onStartInputView
        // follows onCreateInputView because the view must exist before input starts.
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        View view = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        // The drawing size follows the current orientation, which cameraPhotoCroppedForLandscape
        // switches with "+land".
        boolean land = app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        Screens.draw(view, name, land ? 1280 : 720, land ? 720 : 1280);
        return view;
    }

    /** Taps ITEM in the "Select Photo!" list and gives the intent it started. */
    Intent pick(String item) {
        choose.findViewById(R.id.btnChooseBg).performClick();
        // The dialog's list is searched by item text. Only a matching item is clicked, so a text
        // not in the list starts nothing.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(item))
                list.performItemClick(list.getChildAt(i), i, i);
        // null when the tapped item starts no activity, as with "Cancel".
        return shadowOf(choose).getNextStartedActivity();
    }

    /** Runs the crop screen the preview started, saves and hands its result back. */
    CropActivity crop(String name) {
        // Takes the intent that the preview started after the pick, so it must run after gallery()
        // or a camera result.
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        Screens.draw(crop, name);
        crop.findViewById(R.id.save_btn).performClick();
        idle(1);
        assertTrue(crop.isFinishing());
        // The crop's result code goes back to the preview with no data, and the 4 s idle lets the
        // preview reload the saved image.
        shadowOf(choose).receiveResult(intent, shadowOf(crop).getResultCode(), null);
        idle(4);
        return crop;
    }

    void gallery() {
        Intent intent = pick("Choose from Library");
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        // RESULT_OK with PICKED as data, as a gallery returns it. The preview then queries Gallery
        // and starts the crop.
        shadowOf(choose).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        idle(1);
    }

    static Bitmap image(String file) {
        // Reads from the app's files dir and returns null if the file is missing.
        return BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFilesDir() + "/" + file);
    }

    static boolean red(int pixel) {
        // Strong red is above 200 with green and blue below 60. The bounds absorb JPEG drift in
        // the stripes.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    static Bitmap background(View keyboard) {
        // Casts the keyboard background's drawable to BitmapDrawable, so it throws if a plain
        // colour drawable is set there.
        return ((BitmapDrawable) ((ImageView) keyboard.findViewById(R.id.kbdBackground)).getDrawable()).getBitmap();
    }

    static boolean visible(Activity a, int id) {
        // INVISIBLE and GONE both count as not visible.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void galleryPhotoCroppedForPortrait() throws Exception {
        open();
        Screens.draw(choose, "p_open");
        gallery();
        crop("p_crop_portrait");
        Screens.draw(choose, "p_gallery");
        Bitmap saved = image("keyboard_image.png");
        assertEquals(AppSettings.portraitWidth, saved.getWidth());
        assertEquals(AppSettings.portraitHeight, saved.getHeight());
        // x 5 at mid-height falls in the first red stripe, so the crop kept the photo's left edge.
        assertTrue(red(saved.getPixel(5, saved.getHeight() / 2)));
        assertTrue(AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet);
        assertTrue(app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getBoolean("isPhotoSet", false));
        assertTrue(visible(choose, R.id.btnChangeBg) && visible(choose, R.id.btnClearBg) && !visible(choose, R.id.btnChooseBg));
        // The temporary photo file is gone after the crop is saved.
        assertFalse(StartActivity.tempPhotoFile.exists());
        assertTrue(red(background(keyboard("p_kbd_gallery")).getPixel(5, 5)));
    }

    @Test
    public void cameraPhotoCroppedForLandscape() throws Exception {
        open();
        // Switches the preview to landscape before the pick, so the result is saved to the
        // landscape file and sizes.
        choose.findViewById(R.id.landscapeButton).performClick();
        idle(4);
        Intent camera = pick("Take Photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its 3000 x 4000 shot where the app asked
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 3000, 4000);
        shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, null);
        idle(1);
        CropActivity crop = crop("p_crop_landscape");
        // decoded at half size: the largest power of two that keeps it above the screen
        assertEquals(1500, crop.sourceBitmap.getWidth());
        Screens.draw(choose, "p_camera_land");
        Bitmap saved = image("keyboard_image_land.png");
        assertEquals(AppSettings.landscapeWidth, saved.getWidth());
        assertEquals(AppSettings.landscapeHeight, saved.getHeight());
        assertTrue(AppSettings.landscapePhotoSet && !AppSettings.portraitPhotoSet);
        assertTrue(visible(choose, R.id.btnChangeBg));
        // Switching to landscape makes keyboard() draw at 1280 x 720 and the service show the
        // landscape image.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(saved.getPixel(5, 5), background(keyboard("p_kbd_camera_land")).getPixel(5, 5));
    }

    /** Picks a colour in the picker dialog: a tap on the wheel's outer red dot, or typed hex, then ok. */
    static AlertDialog colour(String typed, String name, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs tasks already due so the dialog is laid out and the wheel has a size before it is
        // drawn and touched.
        idle(0);
        Screens.draw(dialog.getWindow().getDecorView(), name, 720, 1280);
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        if (typed == null) {
            // 11/12 of the radius right of centre, at mid-height. For a 600 x 600 wheel that is x
            // 300 + 300 * 11 / 12 = 575, y 300. Only ACTION_DOWN is sent.
            float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 11 / 12;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f, 0));
        } else {
            // The first EditText found depth first receives the typed hex.
            find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        }
        dialog.getButton(button).performClick();
        idle(4);
        return dialog;
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first pre-order: the view itself is checked before its children, and the first
        // match wins. null if nothing matches.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void backgroundColourFromTheWheel() {
        open();
        choose.findViewById(R.id.buttonchangeBgColor).performClick();
        colour(null, "p_picker_bg", AlertDialog.BUTTON_POSITIVE);
        Screens.draw(choose, "p_bg_colour");
        // The tap on the wheel selects pure red, which is stored both for the settings and for the
        // preferences.
        assertEquals(Color.RED, AppSettings.bgColor);
        assertTrue(AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged);
        assertEquals(Color.RED, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("defaultBgColor", 0));
        assertEquals(Color.RED, ((ColorDrawable) choose.keyboardImageView.getBackground()).getColor());
        assertTrue(visible(choose, R.id.btnChooseBg) && visible(choose, R.id.btnClearBg));
        ImageView shown = keyboard("p_kbd_bg_colour").findViewById(R.id.kbdBackground);
        // The keyboard's image view keeps a BitmapDrawable with no bitmap, and the colour is
        // carried by the view's background.
        assertNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertEquals(Color.RED, ((ColorDrawable) shown.getBackground()).getColor());
    }

    @Test
    public void textColourTyped() {
        open();
        choose.findViewById(R.id.buttonColor).performClick();
        colour("#00E5FF", "p_picker_text", AlertDialog.BUTTON_POSITIVE);
        Screens.draw(choose, "p_text_colour");
        // "#00E5FF" has no alpha, and the stored colour comes out fully opaque as 0xFF00E5FF.
        assertEquals(0xFF00E5FF, AppSettings.textColor);
        assertEquals(0xFF00E5FF, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("textColorCode", 0));
        assertEquals(0xFF00E5FF, ((TextView) choose.findViewById(R.id.textViewq)).getCurrentTextColor());
        TextView q = keyboard("p_kbd_text_colour").findViewById(R.id.textViewq);
        assertEquals(0xFF00E5FF, q.getCurrentTextColor());
    }

    @Test
    public void transparencyOfTheKeys() {
        open();
        SeekBar bar = choose.findViewById(R.id.setTranparentKeySeekBar);
        bar.setProgress(100);
        // setProgress does not fire onStopTrackingTouch, so the listener is called by hand to get
        // the saved preferences checked below.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(4);
        Screens.draw(choose, "p_transparency");
        // The text agrees with 100 out of 255 truncated: 100 * 100 / 255 = 39.2, shown as 39%.
        assertEquals("39%", ((TextView) choose.findViewById(R.id.percentage)).getText().toString());
        assertEquals(100, choose.keyBackground.getAlpha());
        assertEquals(100, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("KeyTrans", 0));
        assertEquals(200, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("transparentTopbg", 0));
        View view = keyboard("p_kbd_transparency");
        assertEquals(100, view.findViewById(R.id.buttonq).getBackground().getCurrent().getAlpha());
    }

    @Test
    public void clearRestoresTheThemeBackground() {
        // The theme image as it stands after setUp, captured before any photo overwrites the file.
        Bitmap theme = image("keyboard_image.png");
        open();
        gallery();
        crop("p_crop_before_clear");
        choose.findViewById(R.id.btnClearBg).performClick();
        idle(4);
        Screens.draw(choose, "p_cleared");
        assertFalse(AppSettings.portraitPhotoSet);
        assertFalse(app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getBoolean("isPhotoSet", true));
        assertTrue(visible(choose, R.id.btnChooseBg) && !visible(choose, R.id.btnClearBg) && !visible(choose, R.id.btnChangeBg));
        // Clearing puts back the theme's image byte for byte, and the keyboard shows that same
        // bitmap.
        assertTrue(theme.sameAs(image("keyboard_image.png")));
        assertTrue(theme.sameAs(background(keyboard("p_kbd_cleared"))));
    }

    @Test
    public void buttonsFollowPhotoAndColour() {
        // photo set, colour set -> choose, change, clear shown
        boolean[][] cases = {{false, false, true, false, false}, {true, false, false, true, true},
                {false, true, true, false, true}, {true, true, true, false, true}};
        for (boolean[] c : cases) {
            app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putBoolean("isPhotoSet", c[0])
                    .putBoolean("ispotraitbgcolorchange", c[1]).commit();
            // Reloads the statics from the preferences just written, because the screen reads
            // AppSettings and not the preferences.
            AppSettings.loadSettings(app);
            ChoosePhotoActivity a = Robolectric.setupActivity(ChoosePhotoActivity.class);
            assertArrayEquals(new boolean[]{c[2], c[3], c[4]}, new boolean[]{visible(a, R.id.btnChooseBg),
                    visible(a, R.id.btnChangeBg), visible(a, R.id.btnClearBg)});
        }
    }

    @Test
    public void cropOfAMissingPhoto() {
        // Points the crop at a file that is never written, so loading fails at once.
        ChoosePhotoActivity.tempPhoto = new File(app.getFilesDir(), "temp_photo.jpeg");
        Bitmap theme = image("keyboard_image.png");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("flg", false)).setup().get();
        // The failed crop shows the toast, finishes, and leaves the flag and the saved image as
        // they were.
        assertEquals("Error crop image or Permission not Granted!", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertFalse(AppSettings.portraitPhotoSet);
        assertTrue(theme.sameAs(image("keyboard_image.png")));
    }

    @Test
    public void cancelChangesNothing() {
        open();
        // "Cancel" starts nothing and dismisses the list dialog.
        assertNull(pick("Cancel"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = pick("Choose from Library");
        // A cancelled gallery result starts no crop, and the colour picker's negative button
        // changes no setting.
        shadowOf(choose).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle(1);
        assertNull(shadowOf(choose).getNextStartedActivity());
        choose.findViewById(R.id.buttonchangeBgColor).performClick();
        colour(null, "p_picker_cancel", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppSettings.portraitBgColorChanged || AppSettings.portraitPhotoSet);
        assertEquals(Color.BLACK, AppSettings.bgColor);
    }

    @Test
    public void galleryImageWithoutAFileIsCopied() {
        // the media provider names a file the app may not read (scoped storage): its bytes are copied
        Gallery.data = "/storage/emulated/0/DCIM/beach.jpg";
        open();
        gallery();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // 1600 is the photo's full width, so the copied bytes are decoded without scaling, and x 5
        // at y 600 is red.
        assertEquals(1600, crop.sourceBitmap.getWidth());
        assertTrue(red(crop.sourceBitmap.getPixel(5, 600)));
    }

    @Test
    public void galleryImageThatCannotBeLoaded() throws Exception {
        open();
        photo(ChoosePhotoActivity.tempPhoto, 800, 600); // left by an earlier crop not saved
        // No DATA path, and a photo file that was never created, so openFile throws and the load
        // fails both ways.
        Gallery.data = null;
        Gallery.photo = new File(app.getCacheDir(), "gone.jpg");
        // the task on a thread of its own, as on a device
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            t.start();
            try { t.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        gallery();
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        assertNull("no earlier photo offered for cropping", crop.sourceBitmap);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void themePackGoneShowsTheBuiltInKeys() {
        // Preferences claim an online theme from a package that is not installed. The keys must
        // still get the built-in key background.
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putBoolean("onlineThemeSelected", true)
                .putString("onlineSelectedThemePackageName", "gone.pack").commit();
        AppSettings.loadSettings(app);
        open();
        Screens.draw(choose, "p_pack_gone");
        assertSame(choose.keyBackground, choose.findViewById(R.id.buttonq).getBackground());
        assertNotNull(choose.keyBackground);
    }

    @Test
    public void transparencyMapping() {
        open();
        SeekBar bar = choose.findViewById(R.id.setTranparentKeySeekBar);
        // The pairs run in order on one bar, and each expected top value is read after that step:
        // 127 gives 254, 30 leaves 254, 41 gives 82, 128 gives 255.
        int[][] steps = {{127, 254}, {30, 254}, {41, 82}, {128, 255}};
        for (int[] step : steps) {
            bar.setProgress(step[0]);
            assertEquals(step[0], AppSettings.keyTransparency);
            assertEquals(step[1], AppSettings.topBgTransparency);
        }
        // 128 * 100 / 255 = 50.2, shown as 50%.
        assertEquals("50%", ((TextView) choose.findViewById(R.id.percentage)).getText().toString());
    }
}
