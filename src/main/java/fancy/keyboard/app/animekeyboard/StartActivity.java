package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ThemeAdapter2;
import unnamed.ThemeItem;

/**
 * Home screen that the other screens return to: the built-in theme folders (assets/themes holds
 * one preview per folder, "<folderName>.png", in folder order) and a button for each other screen.
 */
public class StartActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** Photo taken or picked for the keyboard background, handed on to CropActivity. */
    public static File tempPhotoFile;

    static final String THEME_DIR = "themes";

    String[] folderFiles = new String[0];
    ThemeAdapter2 themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AdsHelper.initialize(getApplication(), String.valueOf(R.string.bugseance_id));

        try {
            folderFiles = getAssets().list(THEME_DIR);
            Arrays.sort(folderFiles);
        } catch (IOException ignored) {
        }
        ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
        for (String file : folderFiles)
            items.add(new ThemeItem(THEME_DIR + "/" + file, false));
        themeAdapter = new ThemeAdapter2(this, items, selectedFolder());
        GridView grid = (GridView) findViewById(R.id.grid_themes);
        grid.setAdapter(themeAdapter);
        grid.setOnItemClickListener(this);

        int[] buttons = {R.id.btn_photo, R.id.btn_fonts, R.id.btn_languages, R.id.btn_dictionaries,
                R.id.btn_sounds, R.id.btn_gifs, R.id.btn_stickers, R.id.btn_privacy};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);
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
