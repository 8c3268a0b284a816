/*
 * Shows a grid of keypress sounds; tapping a cell plays a preview and saves that cell as the
 * selected sound. Position 0 previews the platform's standard keypress effect, while every later
 * position loads its resource from AppSettings.soundIds into a SoundPool and plays it once loading
 * finishes. The chosen position goes into the static AppSettings.selectedSoundId and into shared
 * preferences, and the adapter is then refreshed. Back, from the button or the system key, opens
 * StartActivity and closes this screen.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.SoundAdapter;

public class SoundListActivity extends Activity {

    GridView soundGrid;
    SoundAdapter soundAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    ImageButton backButton;
    /**
     * Plays previews for positions 1 and above; created in onCreate with room for 10 simultaneous
     * streams on the music stream.
     */
    private SoundPool soundPool;
    /**
     * Sample id from the most recent load; the load-complete listener plays this id.
     */
    private int loadedSoundId;
    /**
     * Stream of the preview now playing; it is stopped before the next preview starts so previews
     * do not overlap.
     */
    private int streamId;
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.activity_sound_list);

        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        preferences = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Makes the hardware volume keys adjust the music stream, the same stream the SoundPool
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setupSoundGrid();

        backButton = (ImageButton) findViewById(R.id.BackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Always goes to StartActivity rather than to whatever screen lies below in the back
        // stack.
        startActivity(new Intent(getApplicationContext(),
                StartActivity.class));
        finish();
    }

    private void setupSoundGrid() {
        soundGrid = (GridView) findViewById(R.id.soundGrid);
        soundAdapter = new SoundAdapter(getApplicationContext(), AppSettings.soundIds);
        soundGrid.setAdapter(soundAdapter);
        soundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 has no pool sample and uses the platform keypress effect instead.
                if (position >= 1) {
                    soundPool.stop(streamId);
                    // Each tap loads the resource again, which yields a new sample id, with
                    // priority 1.
                    loadedSoundId = soundPool.load(SoundListActivity.this,
                            AppSettings.soundIds[position], 1);
                    // The listener is replaced on every tap and always plays loadedSoundId, the
                    // latest load, at full left and right volume with no loop and normal rate.
                    soundPool
                            .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                           int status) {
                                    streamId = soundPool.play(loadedSoundId, 1, 1, 1, 0, 1f);
                                }
                            });
                } else {
                    audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,
                            1.0f);
                }

                AppSettings.selectedSoundId = position;
                // Stored under the key selectedSountID exactly as spelled, so any reader must use
                // the same key.
                preferencesEditor.putInt("selectedSountID",
                        AppSettings.selectedSoundId);

                // apply writes in the background, while commit writes synchronously on this
                // thread.
                if (AppSettings.useParallelExecutor) {
                    preferencesEditor.apply();
                } else {
                    preferencesEditor.commit();
                }

                // Redraws the grid so the adapter can show the new selection.
                soundAdapter.notifyDataSetChanged();
            }
        });
    }
}
