/*
 * Checks that the key-sound grid and the keyboard share one saved choice. setUp clears the
 * preferences, reloads AppSettings, builds SoundListActivity and a SimpleIME with its input view,
 * and gives the IME an AudioManager that records system click effects in clicks instead of playing
 * them. pick taps one grid cell, reports the sound pool's load as done, and checks the saved
 * position and the selection mark, while pressKey clicks one letter key. Raw sounds are counted on
 * each SoundPool shadow and system clicks in clicks, so every test can tell which path played.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSettings;

/** The grid of key sounds plays and saves a choice; the keyboard's keys play it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundsTest {

    Context app = RuntimeEnvironment.getApplication();
    SoundListActivity screen;
    GridView grid;
    SimpleIME ime;
    View keyboard;
    /** The system clicks the keyboard asked for. */
    List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared before loadSettings, so each test starts with no saved sound.
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().clear().commit();
        AppSettings.loadSettings(app);
        screen = Robolectric.buildActivity(SoundListActivity.class).setup().get();
        grid = (GridView) screen.findViewById(R.id.soundGrid);
        // Drawing also measures and lays out the screen, which creates the grid cells that pick
        // and the tests later reach by getChildAt.
        Screens.draw(screen, "sounds");
        ime = Robolectric.buildService(SimpleIME.class).create().get();
        keyboard = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        // Replaced after onStartInputView, so key presses from here on report their system clicks
        // to the list.
        ime.audioManager = new AudioManager(ime) {
            @Override
            public void playSoundEffect(int effect, float volume) {
                clicks.add(effect);
            }
        };
    }

    /** Taps a sound in the grid; a raw sound plays once the pool has loaded it. */
    void pick(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The activity's own pool is read by its field name; playback only happens once its load
        // is reported as done.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(screen, "soundPool"));
        int res = AppSettings.soundIds[position];
        // An entry of 0 has no raw resource to load or play; soundZeroIsTheSystemClick shows that
        // position 0 falls back to the system click.
        if (res != 0) {
            pool.notifyResourceLoaded(res, true);
            assertTrue("the grid plays the sound tapped", pool.wasResourcePlayed(res));
        }
        // The grid position is what gets saved, not the resource id.
        assertEquals(position, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("selectedSountID", -1));
        Screens.draw(screen, "sounds_picked" + position);
        // Every cell is checked, so a mark left on the previous choice also fails.
        for (int i = 0; i < grid.getChildCount(); i++)
            assertEquals("only the chosen sound is marked", i == position,
                    grid.getChildAt(i).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE);
    }

    void pressKey() {
        keyboard.findViewById(R.id.buttona).performClick();
    }

    @Test
    public void chosenSoundsPlayOnTheKeyboard() {
        // One cell per soundIds entry, all laid out at this screen size.
        assertEquals(AppSettings.soundIds.length, grid.getChildCount());
        ShadowSoundPool keys = shadowOf(ime.soundPool);
        for (int position : new int[]{2, 5}) {
            pick(position);
            int res = AppSettings.soundIds[position];
            // The first press comes before the keyboard's pool has the sound; reporting the load
            // plays it, and the next press plays it again, which makes two playbacks.
            pressKey();
            keys.notifyResourceLoaded(res, true);
            pressKey();
            assertEquals("played on load and on the next key", 2, keys.getResourcePlaybacks(res).size());
        }
        // While a raw sound is chosen, no key falls back to the system click.
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void soundZeroIsTheSystemClick() {
        // Picking 3 before 0 checks that going back to 0 stops the raw sound.
        pick(3);
        pick(0);
        pressKey();
        assertEquals(1, clicks.size());
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, (int) clicks.get(0));
        assertFalse(shadowOf(ime.soundPool).wasResourcePlayed(AppSettings.soundIds[3]));
    }
}
