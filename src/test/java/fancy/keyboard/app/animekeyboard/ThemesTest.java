package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    SubThemeActivity openFolder(int position) {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        GridView grid = start.findViewById(R.id.grid_themes);
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(start).getNextStartedActivity();
        SubThemeActivity sub = Robolectric.buildActivity(SubThemeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sub;
    }

    SimpleIME keyboard() {
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        ime.onCreateInputView();
        return ime;
    }

    @Test
    public void explore() throws Exception {
        SubThemeActivity sub = openFolder(1);
        Screens.draw(sub, "j5_sub_glass");
        ListView list = sub.findViewById(R.id.gridView1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(sub, "j5_sub_glass_applied");
        SimpleIME ime = keyboard();
        Screens.draw(ime.inputView, "j5_kbd_glass3", 720, 1280);
        System.out.println("tmpPos=" + sub.prefs.getInt("tmpPos", -1) + " text=" + Integer.toHexString(AppSettings.textColor));
        android.widget.ToggleButton toggle = sub.findViewById(R.id.btnkeyboardSetting);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after toggle tmpPos=" + sub.prefs.getInt("tmpPos", -1) + " theme_no=" + sub.prefs.getInt("theme_no", -1)+ " skip=" + AppSettings.skipNextNotif);
        Screens.draw(sub, "j5_sub_all");
        Screens.draw(ime.inputView, "j5_kbd_all", 720, 1280);
        android.app.AlarmManager am = (android.app.AlarmManager) sub.getSystemService(android.content.Context.ALARM_SERVICE);
        java.util.List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        System.out.println("alarms=" + alarms.size());
        for (int i = 0; i < 3; i++) {
            shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("fire " + i + " tmpPos=" + sub.prefs.getInt("tmpPos", -1) + " theme_no=" + sub.prefs.getInt("theme_no", -1)+ " skip=" + AppSettings.skipNextNotif);
        }
        Screens.draw(ime.inputView, "j5_kbd_rot", 720, 1280);
    }
}
