package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardTest {

    SimpleIME ime;
    View view;
    EditText editText;

    void start() {
        Activity app = Robolectric.setupActivity(Activity.class);
        editText = new EditText(app);
        app.setContentView(editText);
        ime = Robolectric.buildService(SimpleIME.class).create().get();
        view = ime.onCreateInputView();
        EditorInfo info = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(info);
        info.packageName = "com.example.chat";
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
    }

    void type() {
        for (int id : new int[]{R.id.buttonshift, R.id.buttonh, R.id.buttoni, R.id.buttonSpace1, R.id.buttont})
            view.findViewById(id).performClick();
    }

    void theme(int i) {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        AppSettings.loadSettings(c);
        AppSettings.applyThemeColor(c, i);
        AppSettings.applyThemeKeys(c, i);
        AppSettings.applyTheme(c, i);
    }

    @Test
    public void explore() {
        int[] themes = {0, 7, 14, 20, 27, 28, 29};
        theme(0);
        start();
        for (int t : themes) {
            theme(t);
            ShadowLooper.idleMainLooper();
            type();
            Screens.draw(view, "explore_theme" + t, 720, 1280);
        }
        System.out.println("TEXT=" + editText.getText());
    }

    @Test
    public void explorePhotoColour() throws Exception {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        theme(3);
        Bitmap b = Bitmap.createBitmap(720, 426, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 720; x++) for (int y = 0; y < 426; y++) b.setPixel(x, y, Color.rgb(x * 255 / 720, 120, y * 255 / 426));
        try (FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), "keyboard_image.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.keyTransparency = 120;
        AppSettings.currentFontStyle = 5;
        start();
        type();
        Screens.draw(view, "explore_photo", 720, 1280);
        AppSettings.portraitBgColorChanged = true;
        AppSettings.bgColor = 0xFF2E7D32;
        AppSettings.textColor = Color.YELLOW;
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
        Screens.draw(view, "explore_colour", 720, 1280);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void exploreLand() throws Exception {
        theme(10);
        start();
        type();
        Screens.draw(view, "explore_land", 1280, 720);
    }

    @Test
    public void explorePack() throws Exception {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        String pack = "fancy.keyboard.theme.cherry";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pack;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pack;
        shadowOf(c.getPackageManager()).installPackage(pi);
        AssetManager am = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(am, "addAssetPath", ClassParameter.from(String.class, new File("target/themepack.apk").getAbsolutePath()));
        ShadowPackageManager.resources.put(pack, new Resources(am, c.getResources().getDisplayMetrics(), c.getResources().getConfiguration()));
        AppSettings.loadSettings(c);
        c.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString("packName", pack).commit();
        AppSettings.onlineThemeIndex = 1;
        AppSettings.applyOnlineKeys(c);
        AppSettings.applyOnlineExtra(c);
        AppSettings.updateBackground(c);
        start();
        type();
        Screens.draw(view, "explore_pack", 720, 1280);
    }
}
