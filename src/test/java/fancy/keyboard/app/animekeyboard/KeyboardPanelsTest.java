package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardPanelsTest {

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

    void png(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    void settle() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
    }

    @Test
    public void explore() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        AppSettings.loadSettings(c);
        png(new File(AppSettings.dataDir, "sticker/animals/cat.png"), Color.RED);
        png(new File(AppSettings.dataDir, "sticker/animals/dog.png"), Color.BLUE);
        png(new File(AppSettings.dataDir, "category/animals.png"), Color.RED);
        png(new File(AppSettings.dataDir, "sticker/faces/smile.png"), Color.YELLOW);
        png(new File(AppSettings.dataDir, "category/faces.png"), Color.YELLOW);
        AppSettings.selectedLanguages.add("English(AZERTY).1");
        start();
        view.findViewById(R.id.emojiButton).performClick();
        settle();
        Screens.draw(view, "explore_emoji", 720, 1280); settle(); Screens.draw(view, "explore_emoji", 720, 1280);
        view.findViewById(R.id.gifButton).performClick();
        settle();
        Screens.draw(view, "explore_gif", 720, 1280); settle(); Screens.draw(view, "explore_gif", 720, 1280);
        view.findViewById(R.id.artButton).performClick();
        settle();
        Screens.draw(view, "explore_sticker", 720, 1280); settle(); Screens.draw(view, "explore_sticker", 720, 1280);
        view.findViewById(R.id.MenuButton).performClick();
        settle();
        Screens.draw(view, "explore_menu", 720, 1280); settle(); Screens.draw(view, "explore_menu", 720, 1280);
    }
}
