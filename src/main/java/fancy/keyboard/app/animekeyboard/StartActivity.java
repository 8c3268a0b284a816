package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import fancy.keyboard.app.animekeyboard.onlineViewPager.OnlineViewPagerActivity;
import unnamed.AdsHelper;
import unnamed.AppNamesProvider;
import unnamed.AppSettings;
import unnamed.ConnectivityChecker;
import unnamed.ThemeGridAdapter;
import unnamed.ThemeItem;

/**
 * Home screen that the other screens return to: the built-in theme folders (assets/themes holds
 * one preview per folder, "<folderName>.png", in folder order), then the theme packs that the
 * content server lists (AppNamesProvider: the files of folder AdData, "<pack package>.png", are
 * the packs' previews), and a button for each other screen.
 */
public class StartActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** Photo taken or picked for the keyboard background, handed on to CropActivity. */
    public static File tempPhotoFile;

    static final String THEME_DIR = "themes";

    String[] folderFiles = new String[0];
    /** Package names of the listed theme packs, after the built-in folders in the list. */
    ArrayList<String> packs = new ArrayList<String>();
    ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
    ThemeGridAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        try {
            folderFiles = getAssets().list(THEME_DIR);
            Arrays.sort(folderFiles);
        } catch (IOException ignored) {
        }
        for (String file : folderFiles)
            items.add(new ThemeItem(THEME_DIR + "/" + file, false));
        themeAdapter = new ThemeGridAdapter(this, items, selectedFolder());
        GridView grid = (GridView) findViewById(R.id.grid_themes);
        grid.setAdapter(themeAdapter);
        grid.setOnItemClickListener(this);

        int[] buttons = {R.id.btn_photo, R.id.btn_fonts, R.id.btn_languages, R.id.btn_dictionaries,
                R.id.btn_sounds, R.id.btn_gifs, R.id.btn_stickers, R.id.btn_privacy};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);

        if (AppSettings.useParallelExecutor)
            new PackListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new PackListTask().execute();
    }

    /** Asks the content server for the theme packs off the main thread; offline nothing is added. */
    class PackListTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            if (!ConnectivityChecker.getInstance(StartActivity.this).isConnected(StartActivity.this))
                return null;
            return new AppNamesProvider().fetchAppNames();
        }

        @Override
        protected void onPostExecute(String[] names) {
            if (names == null || isFinishing())
                return;
            for (String pack : names) {
                if (pack == null)
                    continue;
                packs.add(pack);
                items.add(new ThemeItem(getString(R.string.downloadPath) + "AdData/" + pack + ".png", true));
            }
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme applied in SubThemeActivity moves the check to its folder.
        themeAdapter.setSelectedTheme(selectedFolder());
    }

    /** The preview of the folder whose theme is applied (SubThemeActivity saves "folderName"). */
    private String selectedFolder() {
        String folder = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("folderName", "");
        return THEME_DIR + "/" + folder + ".png";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= folderFiles.length) {
            String pack = packs.get(position - folderFiles.length);
            Intent intent = new Intent(this, OnlineViewPagerActivity.class);
            intent.putExtra("packName", pack);
            intent.putExtra("themeName", pack.substring(pack.lastIndexOf('.') + 1));
            startActivity(intent);
            return;
        }
        String file = folderFiles[position];
        Intent intent = new Intent(this, SubThemeActivity.class);
        intent.putExtra("folderName", file);
        intent.putExtra("folderPosition", position);
        intent.putExtra("staticTheme", file.startsWith("staticTheme"));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id == R.id.btn_photo) {
            intent = new Intent(this, ChoosePhotoActivity.class);
        } else if (id == R.id.btn_fonts) {
            intent = new Intent(this, FontSetActivity.class);
            intent.putExtra("fontflg", true);
        } else if (id == R.id.btn_languages) {
            intent = new Intent(this, LangActivity.class);
        } else if (id == R.id.btn_dictionaries) {
            intent = new Intent(this, DictionaryActivity.class);
        } else if (id == R.id.btn_sounds) {
            intent = new Intent(this, SoundListActivity.class);
        } else if (id == R.id.btn_gifs) {
            intent = new Intent(this, GifDownloadActivity.class);
        } else if (id == R.id.btn_stickers) {
            intent = new Intent(this, StickerDownloadActivity.class);
        } else {
            intent = new Intent(this, AnimalPrivacyPolicyActivity.class);
        }
        startActivity(intent);
    }
}
