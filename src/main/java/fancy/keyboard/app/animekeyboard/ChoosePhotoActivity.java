/*
 * Runs the keyboard customization screen, a live preview whose background photo or color, key
 * skin, font, label color and key transparency the user changes, each change kept in AppSettings'
 * static fields and in shared preferences. onCreate binds the views and picks key and top-bar
 * drawables from a built-in theme index or an installed theme package. Most handlers then show a
 * blocking progress dialog, restyle the preview after 2000 ms and dismiss it after 3000 ms. Camera
 * or gallery photos pass through CameraCaptureTask or ImagePickTask into tempPhoto and on to
 * CropActivity. ThemeBackgroundTask resets a background to the theme, and closing after a
 * notification launch reschedules a daily alarm.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ListDialog;
import unnamed.OnListItemSelectedListener;

public class ChoosePhotoActivity extends Activity {

    /**
     * Working file for a captured or picked photo, reset on every onCreate. It is temp_photo.jpeg
     * in external storage when that is mounted, else in the app's files directory. The camera app
     * writes into it, and both photo tasks overwrite it with a downscaled, upright JPEG.
     * ImagePickTask deletes it when processing fails.
     */
    public static File tempPhoto;
    /**
     * Names found in AppSettings.dataDir/fontFiles, relisted in onCreate and in every
     * applyFontAndColors call. A font style index past the end of AppSettings.allFonts is read as
     * an offset into this listing.
     */
    public static ArrayList<String> fontFiles = new ArrayList<String>();
    ImageButton chooseBgButton;
    ImageButton changeBgButton;
    ImageButton clearBgButton;
    ImageView keyboardImageView;
    ArrayList<String> fontList = new ArrayList<String>();
    /**
     * Orientation being edited. Every handler uses it to choose between the portrait and landscape
     * flags, preference keys and image file, keyboard_image.png or keyboard_image_land.png. It
     * starts as portrait, and the two orientation buttons and setOrientation change it.
     */
    boolean landscape = false;
    RelativeLayout keyboardPreviewLayout;
    LinearLayout buttonLayout;
    ImageButton portraitButton;
    ImageButton landscapeButton;
    LinearLayout.LayoutParams layoutParams;
    ImageButton fontButton;
    ImageButton colorButton;
    ImageButton bgColorButton;
    Typeface typeface;
    /**
     * Built-in theme index that ThemeBackgroundTask passes to AppSettings.applyPortraitTheme or
     * applyLandscapeTheme.
     */
    int bgPosition = 0;
    /**
     * Text color from the text color picker. bindKeys seeds it from AppSettings.textColor, and
     * applyTextColor copies it back there.
     */
    int selectedColor = Color.BLACK;
    int defaultColor = Color.BLACK;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LinearLayout changeWeightLayout;
    /**
     * Key nine-patch read from an installed theme package; it is assigned only on that path in
     * onCreate.
     */
    NinePatchDrawable keyBackgroundPatch;
    /**
     * One drawable instance shared by all 33 key buttons, so the single setAlpha call in
     * applyFontAndColors fades every key at once.
     */
    NinePatchDrawable keyBackground;
    NinePatchDrawable currentKeyBackground;
    /**
     * Drawn behind changeWeightLayout, faded by AppSettings.topBgTransparency. Its source is the
     * built-in array or the theme package, chosen in onCreate together with keyBackground.
     */
    Drawable topBgDrawable;
    SeekBar transparencySeekBar;
    TextView percentageText;
    /**
     * The 33 key buttons carry only the key skin. Letters come from the separate label TextViews,
     * and symbols from the icon ImageViews. Those take the font and text color instead.
     */
    ImageButton keyQ, keyW, keyE, keyR, keyT, keyY, keyU, keyI, keyO, keyP;
    ImageButton keyA, keyS, keyD, keyF, keyG, keyH, keyJ, keyK, keyL;
    ImageButton keyZ, keyX, keyC, keyV, keyB, keyN, keyM, keyDot, keyComma;
    ImageButton shiftButton, delButton, spaceButton, enterButton, numButton;
    TextView labelQ, labelW, labelE, labelR, labelT, labelY, labelU, labelI, labelO, labelP;
    TextView labelA, labelS, labelD, labelF, labelG, labelH, labelJ, labelK, labelL;
    TextView labelZ, labelX, labelC, labelV, labelB, labelN, labelM, labelDot, labelComma, labelNum;
    ImageView shiftIcon, delIcon, spaceIcon, enterIcon;
    ImageButton menuButton, closeButton;
    ImageButton emojiButton, searchButton, artButton, gifButton, soundButton;
    /**
     * Icon drawables that every applyFontAndColors call reloads from resources and tints with the
     * text color.
     */
    Drawable closeDrawable, menuDrawable, emojiDrawable, artDrawable, gifDrawable, soundDrawable, searchDrawable;
    Drawable shiftDrawable, backDrawable, enterDrawable, spaceDrawable;
    /**
     * Shared by the choose and change background buttons. Both open the same photo-source dialog.
     */
    View.OnClickListener chooseBgListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            showPhotoChoices();
        }
    };
    /**
     * Drops the color background of the orientation being edited and saves that flag. It then lets
     * ThemeBackgroundTask regenerate the theme image and clear the photo flag for the same
     * orientation, so either kind of custom background is undone in one press.
     */
    View.OnClickListener clearBgListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (!landscape) {
                AppSettings.portraitBgColorChanged = false;
                prefsEditor.putBoolean("ispotraitbgcolorchange", false);
            } else {
                AppSettings.landscapeBgColorChanged = false;
                prefsEditor.putBoolean("islandscapebgcolorchange", false);
            }
            // apply() writes the preferences asynchronously and commit() synchronously. The same
            // AppSettings.useParallelExecutor switch also picks the task executor just below.
            if (AppSettings.useParallelExecutor) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks. Plain execute()
            // queues it on the default serial executor.
            if (AppSettings.useParallelExecutor) {
                new ThemeBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                new ThemeBackgroundTask().execute(new Void[0]);
            }
            // The reminder alarm is cancelled when any one of the four photo and color flags is
            // false. It stays only when both orientations have both a photo and a color flag set.
            if (!AppSettings.portraitPhotoSet || !AppSettings.landscapePhotoSet || !AppSettings.portraitBgColorChanged || !AppSettings.landscapeBgColorChanged) {
                cancelNotification();
            }

        }
    };
    /**
     * Dialog created by the most recent showProgress call. Each call replaces this reference, so
     * dismissProgress can reach only the latest dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Key skins by built-in theme index, parallel to topBgDrawableIds, so one index picks the key
     * and top background of the same theme. Several entries repeat, so different indexes can share
     * a drawable.
     */
    static int[] keyDrawableIds = new int[]{
            R.drawable.key_unpresed30, R.drawable.key_unpresed31, R.drawable.key_unpresed32,
            R.drawable.key_unpresed33, R.drawable.key_unpresed34, R.drawable.key_unpresed35,
            R.drawable.key_unpresed36, R.drawable.key_presed20, R.drawable.key_presed21, R.drawable.key_presed22,
            R.drawable.key_presed23, R.drawable.key_presed24, R.drawable.key_presed25, R.drawable.key_presed26,
            R.drawable.key_presed10, R.drawable.key_presed11, R.drawable.key_presed12, R.drawable.key_presed13,
            R.drawable.key_presed14, R.drawable.key_presed15, R.drawable.key_presed16,
            R.drawable.key_unpresed31, R.drawable.key_unpresed32, R.drawable.key_unpresed33,
            R.drawable.key_unpresed34, R.drawable.key_unpresed35, R.drawable.key_unpresed36,
            R.drawable.key_presed14, R.drawable.key_presed15, R.drawable.key_presed16,};
    /**
     * Top backgrounds by the same theme index as keyDrawableIds. onCreate always reads this array
     * with the stored tmpPos, even when the key skin is fixed at entry 0.
     */
    static int[] topBgDrawableIds = new int[]{R.drawable.top_bg30, R.drawable.top_bg31, R.drawable.top_bg32,
            R.drawable.top_bg33, R.drawable.top_bg34, R.drawable.top_bg35, R.drawable.top_bg36,
            R.drawable.top_bg20, R.drawable.top_bg21, R.drawable.top_bg22, R.drawable.top_bg23,
            R.drawable.top_bg24, R.drawable.top_bg25, R.drawable.top_bg26,
            R.drawable.top_bg10, R.drawable.top_bg11, R.drawable.top_bg12, R.drawable.top_bg13,
            R.drawable.top_bg14, R.drawable.top_bg15, R.drawable.top_bg16,
            R.drawable.top_bg30, R.drawable.top_bg31, R.drawable.top_bg32,
            R.drawable.top_bg33, R.drawable.top_bg34,
            R.drawable.top_bg35, R.drawable.top_bg14, R.drawable.top_bg15, R.drawable.top_bg16,};
    /**
     * True when the launching intent carries NotificationFlg set to true. It makes onBackPressed
     * and onDestroy reschedule the reminder alarm.
     */
    boolean fromNotification = false;
    /**
     * Starting color of both color picker dialogs. The code here only reads it.
     */
    private int pickerColor = Color.WHITE;
    String[] settingsMenuItems = new String[]{"Setting", "Tell Your Friend", "Rate Us", "Follow On Facebook"};

    /**
     * Order matters here. The preferences and editor must exist before bindKeys and the listeners
     * write to them, and views must be bound before updateKeyboardImage and the drawable choice.
     * keyBackground and topBgDrawable must be set before the delayed restyle reads them 2000 ms
     * later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_choose_photo);
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        // Without extras, getExtras() returns null. The resulting exception is swallowed, and
        // fromNotification stays false.
        try {
            Bundle passedBundle = getIntent().getExtras();
            fromNotification = passedBundle.getBoolean("NotificationFlg");
        } catch (Exception e) {
        }

        // initialize tempPhoto
        String sdState = android.os.Environment.getExternalStorageState();
        // prefsEditor is one editor kept for the activity's whole life. Handlers put values into
        // it and then apply or commit, so any put left pending by one handler goes out with the
        // next write.
        prefs = this.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // External storage is used only when its state is MEDIA_MOUNTED, meaning readable and
        // writable. Otherwise the photo lives in the app's private files directory.
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
            tempPhoto = new File(android.os.Environment
                    .getExternalStorageDirectory(), "temp_photo.jpeg");
        } else {
            tempPhoto = new File(getFilesDir(), "temp_photo.jpeg");
        }

        // font-files
        File fontFilesDir = new File(AppSettings.dataDir + "/fontFiles");
        // The directory is created when missing so that list() works on an existing directory. An
        // empty directory yields an empty fontFiles list.
        if (!fontFilesDir.exists()) {

            fontFilesDir.mkdirs();
        }
        String[] fontFilesList = fontFilesDir.list();
        fontFiles = new ArrayList<String>(Arrays.asList(fontFilesList));

        chooseBgButton = (ImageButton) findViewById(R.id.btnChooseBg);
        changeBgButton = (ImageButton) findViewById(R.id.btnChangeBg);
        clearBgButton = (ImageButton) findViewById(R.id.btnClearBg);
        keyboardPreviewLayout = (RelativeLayout) findViewById(R.id.keyboardPreview);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        percentageText = (TextView) findViewById(R.id.percentage);
        changeWeightLayout = (LinearLayout) findViewById(R.id.relativeChangeWight);
        fontButton = (ImageButton) findViewById(R.id.buttonFont);
        colorButton = (ImageButton) findViewById(R.id.buttonColor);
        bgColorButton = (ImageButton) findViewById(R.id.buttonchangeBgColor);
        // clearBgButton becomes visible as soon as the picker opens, before any color is
        // confirmed.
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboardColorPicker();
                clearBgButton.setVisibility(View.VISIBLE);
            }
        });
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 routes the RESULT_OK return to the branch of onActivityResult
                // that restyles the preview from AppSettings.
                Intent intent = new Intent(getApplicationContext(), FontSetActivity.class);
                intent.putExtra("fontflg", false);
                startActivityForResult(intent, 100);

            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTextColorPicker(false, true);
            }
        });
        // initialize keys
        bindKeys();

        chooseBgButton.setOnClickListener(chooseBgListener);
        clearBgButton.setOnClickListener(clearBgListener);
        changeBgButton.setOnClickListener(chooseBgListener);

        // Button rule for portrait, repeated for each orientation elsewhere. Without a photo,
        // choose is shown, plus clear when a color is set. With a photo, clear is shown, plus
        // change when no color is set, or choose when a color is set. For example, a photo with no
        // color change shows clear and change.
        if (!AppSettings.portraitPhotoSet) {
            if (AppSettings.portraitBgColorChanged) {
                clearBgButton.setVisibility(View.VISIBLE);
            } else {
                clearBgButton.setVisibility(View.GONE);
            }
            chooseBgButton.setVisibility(View.VISIBLE);
            changeBgButton.setVisibility(View.GONE);
        } else {
            clearBgButton.setVisibility(View.VISIBLE);
            if (AppSettings.portraitBgColorChanged) {
                chooseBgButton.setVisibility(View.VISIBLE);
                changeBgButton.setVisibility(View.GONE);
            } else {
                chooseBgButton.setVisibility(View.GONE);
                changeBgButton.setVisibility(View.VISIBLE);
            }
        }
        // landscape is still false here, so the portrait image or color is shown first.
        keyboardImageView = (ImageView) findViewById(R.id.iv_image);
        updateKeyboardImage();

        try {
            int bgPos = prefs.getInt("theme_no", 0);
            int FolderPosition = prefs.getInt("folderPosition", 0) + 1;
            String tmp = "" + FolderPosition + bgPos;
            int c = Integer.parseInt(tmp);
            if (c < 17) {
                bgPosition = c - 10;
            } else if (c < 30) {
                bgPosition = c - 13;
            } else if (c < 40) {
                bgPosition = c - 16;
            }
        } catch (Exception e) {

            bgPosition = 0;
        }
        // The stored tmpPos is the value ThemeBackgroundTask later passes on as the theme index.
        bgPosition = prefs.getInt("tmpPos", 0);
        // Built-in themes come from this app's own resources indexed by tmpPos. With
        // keyBgFirstDefault false, the key skin is always the first entry, and only the top
        // background follows tmpPos.
        if (!AppSettings.isOnlineTheme) {
            Log.i("no-", "" + prefs.getInt("tmpPos", 0));
            if (!AppSettings.keyBgFirstDefault) {
                // keyDrawableIds and topBgDrawableIds are indexed by the stored tmpPos, so that
                // value must stay below each array's length (30, one per global theme index).
                keyBackground = (NinePatchDrawable) getResources().getDrawable(keyDrawableIds[0]);
                topBgDrawable = getResources().getDrawable(topBgDrawableIds[prefs.getInt("tmpPos", 0)]);
            } else {
                keyBackground = (NinePatchDrawable) getResources().getDrawable(keyDrawableIds[prefs.getInt("tmpPos", 0)]);
                topBgDrawable = getResources().getDrawable(topBgDrawableIds[prefs.getInt("tmpPos", 0)]);
            }

        } else {
            // An online theme is another installed package whose drawables are looked up by name:
            // top_bg and key_unpresed followed by AppSettings.onlineThemeIndex, so index 5 gives
            // top_bg5 and key_unpresed5. An uninstalled package, an unknown name (identifier 0) or
            // a key that is not a nine-patch each throws into the catch below.
            try {

                String pkgName = AppSettings.onlineThemePackageName;
                int thIndex = AppSettings.onlineThemeIndex;
                Resources themeRes = getPackageManager().getResourcesForApplication("" + pkgName);
                topBgDrawable = themeRes.getDrawable(themeRes.getIdentifier("top_bg" + thIndex, "drawable", pkgName));
                keyBackgroundPatch = (NinePatchDrawable) themeRes.getDrawable(themeRes.getIdentifier("key_unpresed" + thIndex, "drawable", pkgName));
                keyBackground = keyBackgroundPatch;
            } catch (Exception e) {
                // The pack is gone or its key is no nine-patch: the built-in theme of tmpPos, as the
                // keyboard shows then.
                keyBackground = (NinePatchDrawable) getResources().getDrawable(keyDrawableIds[AppSettings.keyBgFirstDefault ? prefs.getInt("tmpPos", 0) : 0]);
                topBgDrawable = getResources().getDrawable(topBgDrawableIds[prefs.getInt("tmpPos", 0)]);
            }
        }

        currentKeyBackground = keyBackground;
        portraitButton = (ImageButton) findViewById(R.id.potraitButton);
        landscapeButton = (ImageButton) findViewById(R.id.landscapeButton);
        // Switches editing to portrait. setOrientation relayouts and reloads the preview
        // background, the two buttons swap images, and the visibility rule is applied from the
        // portrait flags. Keys are restyled after 2000 ms and the dialog closes after 3000 ms.
        portraitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                landscape = false;
                setOrientation(landscape);
                portraitButton.setBackgroundResource(R.drawable.port_presed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_unpresed);
                portraitButton.setClickable(false);
                landscapeButton.setClickable(true);
                if (!AppSettings.portraitPhotoSet) {
                    if (AppSettings.portraitBgColorChanged) {
                        clearBgButton.setVisibility(View.VISIBLE);
                    } else {
                        clearBgButton.setVisibility(View.GONE);
                    }
                    chooseBgButton.setVisibility(View.VISIBLE);
                    changeBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                    if (AppSettings.portraitBgColorChanged) {
                        chooseBgButton.setVisibility(View.VISIBLE);
                        changeBgButton.setVisibility(View.GONE);
                    } else {
                        chooseBgButton.setVisibility(View.GONE);
                        changeBgButton.setVisibility(View.VISIBLE);
                    }
                }

                // Both Runnables are posted to the main thread's queue. The restyle at 2000 ms
                // comes before the dismissal at 3000 ms, so the dialog covers the redraw.
                showProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        applyFontAndColors();
                        clearKeyBackground();
                        applyKeyBackground();
                        landscape = false;
                    }
                }, 2000);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        landscape = false;
                    }
                }, 3000);
                landscape = false;
            }
        });

        // Mirror of the portrait handler, using the landscape flags and setOrientation(true),
        // which also reloads the landscape image file.
        landscapeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                landscape = true;
                setOrientation(landscape);
                portraitButton.setBackgroundResource(R.drawable.port_unpresed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_presed);
                portraitButton.setClickable(true);
                landscapeButton.setClickable(false);
                if (!AppSettings.landscapePhotoSet) {
                    if (AppSettings.landscapeBgColorChanged) {
                        clearBgButton.setVisibility(View.VISIBLE);
                    } else {
                        clearBgButton.setVisibility(View.GONE);
                    }
                    chooseBgButton.setVisibility(View.VISIBLE);
                    changeBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                    if (AppSettings.landscapeBgColorChanged) {
                        chooseBgButton.setVisibility(View.VISIBLE);
                        changeBgButton.setVisibility(View.GONE);
                    } else {
                        chooseBgButton.setVisibility(View.GONE);
                        changeBgButton.setVisibility(View.VISIBLE);
                    }
                }
                showProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        applyFontAndColors();
                        clearKeyBackground();
                        applyKeyBackground();
                        landscape = true;
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        landscape = true;
                    }
                }, 3000);
                landscape = true;
            }
        });
        // The back button goes through onBackPressed, so the notification rescheduling there also
        // runs.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Initial restyle. Labels, icons and key skins are applied 2000 ms after creation, behind
        // a dialog that closes at 3000 ms.
        showProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                applyFontAndColors();
                clearKeyBackground();
                applyKeyBackground();
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 3000);

    }

    /**
     * Creates a new non-cancelable dialog on each call, replacing progressDialog, and marks the
     * seven control buttons clickable.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.show();
        enableButtons();
    }

    /**
     * Acts only while the latest dialog is still showing, so a repeated call does nothing. Buttons
     * are made clickable before the dialog closes, and any exception is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                resetButtonClickable();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a flower-wheel picker that starts at pickerColor and has an editable hex field. Only
     * OK changes anything: it stores the color in selectedColor and hands off to applyTextColor.
     * Cancel just restores clickability. The live onColorSelected callback is empty, so turning
     * the wheel alone changes nothing.
     */
    private void showTextColorPicker(boolean isColorChange, final boolean isFromColorButton) {
        ColorPickerDialogBuilder
                .with(ChoosePhotoActivity.this)
                .setTitle("Choose color")
                .initialColor(pickerColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Qualified with the activity name because the parameter of the same name
                        // shadows the field.
                        ChoosePhotoActivity.this.selectedColor = selectedColor;
                        applyTextColor(isFromColorButton);
                        resetButtonClickable();
                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null)
                                    continue;
                                if (sb == null)
                                    sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }

                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetButtonClickable();
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Same picker, but the color becomes the keyboard background for both orientations at once.
     * Both color flags go true and the color is saved as defaultBgColor. After 2000 ms the preview
     * reloads and the keys are restyled, and a toast confirms at 3000 ms.
     */
    private void showKeyboardColorPicker() {
        ColorPickerDialogBuilder
                .with(ChoosePhotoActivity.this)
                .setTitle("Choose color")
                .initialColor(pickerColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        AppSettings.bgColor = selectedColor;
                        AppSettings.portraitBgColorChanged = true;
                        prefsEditor.putBoolean("ispotraitbgcolorchange", true);
                        AppSettings.landscapeBgColorChanged = true;
                        prefsEditor.putBoolean("islandscapebgcolorchange", true);
                        prefsEditor.putInt("defaultBgColor", AppSettings.bgColor);
                        if (AppSettings.useParallelExecutor) {
                            prefsEditor.apply();
                        } else {
                            prefsEditor.commit();
                        }
                        showProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passing the current orientation keeps it unchanged. The call is
                                // there for its updateKeyboardImage step, which now paints
                                // AppSettings.bgColor.
                                setOrientation(landscape);
                                applyFontAndColors();


                                clearKeyBackground();
                                applyKeyBackground();

                            }
                        }, 2000);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                Toast.makeText(getApplicationContext(), "Color Successfully Set", Toast.LENGTH_SHORT).show();
                            }
                        }, 3000);

                        resetButtonClickable();
                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null)
                                    continue;
                                if (sb == null)
                                    sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }

                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetButtonClickable();
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Shows the background of the orientation being edited: the solid AppSettings.bgColor when
     * that orientation's color flag is set, else its saved image file. The bitmap is cleared
     * first, so in color mode only the color shows. A missing file decodes to null and leaves the
     * image empty.
     */
    void updateKeyboardImage() {

        keyboardImageView.setImageBitmap(null);
        if (!landscape) {
            if (AppSettings.portraitBgColorChanged) {
                keyboardImageView.setBackgroundColor(AppSettings.bgColor);
            } else {
                keyboardImageView.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/keyboard_image.png"));
            }
        } else {
            if (AppSettings.landscapeBgColorChanged) {
                keyboardImageView.setBackgroundColor(AppSettings.bgColor);
            } else {
                keyboardImageView.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/keyboard_image_land.png"));
            }
        }
    }

    /**
     * Copies the picked color into AppSettings and saves it under isColorCodeChange and
     * textColorCode, then restyles after 2000 ms. applyFontAndColors reads AppSettings.textColor,
     * not selectedColor, so this copy must happen before the restyle runs.
     */
    void applyTextColor(boolean isFromColorButton) {
        AppSettings.textColor = selectedColor;
        AppSettings.textColorChanged = true;
        prefsEditor.putBoolean("isColorCodeChange", true);
        prefsEditor.putInt("textColorCode", AppSettings.textColor);
        if (AppSettings.useParallelExecutor) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        showProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyFontAndColors();
                clearKeyBackground();
                applyKeyBackground();
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Toast.makeText(getApplicationContext(), "Color Successfully Set", Toast.LENGTH_SHORT).show();
            }
        }, 3000);

    }

    /**
     * Puts the shared keyBackground on all 33 key buttons. setBackground exists from API 16 (Jelly
     * Bean); older versions take setBackgroundDrawable. Because the instance is shared, its alpha
     * and state apply to every key.
     */
    private void applyKeyBackground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQ.setBackground(keyBackground);
            keyW.setBackground(keyBackground);
            keyE.setBackground(keyBackground);
            keyR.setBackground(keyBackground);
            keyT.setBackground(keyBackground);
            keyY.setBackground(keyBackground);
            keyU.setBackground(keyBackground);
            keyI.setBackground(keyBackground);
            keyO.setBackground(keyBackground);
            keyP.setBackground(keyBackground);
            keyA.setBackground(keyBackground);
            keyS.setBackground(keyBackground);
            keyD.setBackground(keyBackground);
            keyF.setBackground(keyBackground);
            keyG.setBackground(keyBackground);
            keyH.setBackground(keyBackground);
            keyJ.setBackground(keyBackground);
            keyK.setBackground(keyBackground);
            keyL.setBackground(keyBackground);
            keyZ.setBackground(keyBackground);
            keyX.setBackground(keyBackground);
            keyC.setBackground(keyBackground);
            keyV.setBackground(keyBackground);
            keyB.setBackground(keyBackground);
            keyN.setBackground(keyBackground);
            keyM.setBackground(keyBackground);
            keyDot.setBackground(keyBackground);
            keyComma.setBackground(keyBackground);
            shiftButton.setBackground(keyBackground);
            delButton.setBackground(keyBackground);
            spaceButton.setBackground(keyBackground);
            enterButton.setBackground(keyBackground);
            numButton.setBackground(keyBackground);
        } else {
            keyQ.setBackgroundDrawable(keyBackground);
            keyW.setBackgroundDrawable(keyBackground);
            keyE.setBackgroundDrawable(keyBackground);
            keyR.setBackgroundDrawable(keyBackground);
            keyT.setBackgroundDrawable(keyBackground);
            keyY.setBackgroundDrawable(keyBackground);
            keyU.setBackgroundDrawable(keyBackground);
            keyI.setBackgroundDrawable(keyBackground);
            keyO.setBackgroundDrawable(keyBackground);
            keyP.setBackgroundDrawable(keyBackground);
            keyA.setBackgroundDrawable(keyBackground);
            keyS.setBackgroundDrawable(keyBackground);
            keyD.setBackgroundDrawable(keyBackground);
            keyF.setBackgroundDrawable(keyBackground);
            keyG.setBackgroundDrawable(keyBackground);
            keyH.setBackgroundDrawable(keyBackground);
            keyJ.setBackgroundDrawable(keyBackground);
            keyK.setBackgroundDrawable(keyBackground);
            keyL.setBackgroundDrawable(keyBackground);
            keyZ.setBackgroundDrawable(keyBackground);
            keyX.setBackgroundDrawable(keyBackground);
            keyC.setBackgroundDrawable(keyBackground);
            keyV.setBackgroundDrawable(keyBackground);
            keyB.setBackgroundDrawable(keyBackground);
            keyN.setBackgroundDrawable(keyBackground);
            keyM.setBackgroundDrawable(keyBackground);
            keyDot.setBackgroundDrawable(keyBackground);
            keyComma.setBackgroundDrawable(keyBackground);
            shiftButton.setBackgroundDrawable(keyBackground);
            delButton.setBackgroundDrawable(keyBackground);
            spaceButton.setBackgroundDrawable(keyBackground);
            enterButton.setBackgroundDrawable(keyBackground);
            numButton.setBackgroundDrawable(keyBackground);
        }

    }

    /**
     * Removes the background from the same 33 buttons; callers run it right before
     * applyKeyBackground. A view handed the drawable it already holds returns early, so clearing
     * first makes each key take keyBackground up anew and redraw with its current alpha.
     */
    private void clearKeyBackground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQ.setBackground(null);
            keyW.setBackground(null);
            keyE.setBackground(null);
            keyR.setBackground(null);
            keyT.setBackground(null);
            keyY.setBackground(null);
            keyU.setBackground(null);
            keyI.setBackground(null);
            keyO.setBackground(null);
            keyP.setBackground(null);
            keyA.setBackground(null);
            keyS.setBackground(null);
            keyD.setBackground(null);
            keyF.setBackground(null);
            keyG.setBackground(null);
            keyH.setBackground(null);
            keyJ.setBackground(null);
            keyK.setBackground(null);
            keyL.setBackground(null);
            keyZ.setBackground(null);
            keyX.setBackground(null);
            keyC.setBackground(null);
            keyV.setBackground(null);
            keyB.setBackground(null);
            keyN.setBackground(null);
            keyM.setBackground(null);
            keyDot.setBackground(null);
            keyComma.setBackground(null);
            shiftButton.setBackground(null);
            delButton.setBackground(null);
            spaceButton.setBackground(null);
            enterButton.setBackground(null);
            numButton.setBackground(null);
        } else {
            keyQ.setBackgroundDrawable(null);
            keyW.setBackgroundDrawable(null);
            keyE.setBackgroundDrawable(null);
            keyR.setBackgroundDrawable(null);
            keyT.setBackgroundDrawable(null);
            keyY.setBackgroundDrawable(null);
            keyU.setBackgroundDrawable(null);
            keyI.setBackgroundDrawable(null);
            keyO.setBackgroundDrawable(null);
            keyP.setBackgroundDrawable(null);
            keyA.setBackgroundDrawable(null);
            keyS.setBackgroundDrawable(null);
            keyD.setBackgroundDrawable(null);
            keyF.setBackgroundDrawable(null);
            keyG.setBackgroundDrawable(null);
            keyH.setBackgroundDrawable(null);
            keyJ.setBackgroundDrawable(null);
            keyK.setBackgroundDrawable(null);
            keyL.setBackgroundDrawable(null);
            keyZ.setBackgroundDrawable(null);
            keyX.setBackgroundDrawable(null);
            keyC.setBackgroundDrawable(null);
            keyV.setBackgroundDrawable(null);
            keyB.setBackgroundDrawable(null);
            keyN.setBackgroundDrawable(null);
            keyM.setBackgroundDrawable(null);
            keyDot.setBackgroundDrawable(null);
            keyComma.setBackgroundDrawable(null);
            shiftButton.setBackgroundDrawable(null);
            delButton.setBackgroundDrawable(null);
            spaceButton.setBackgroundDrawable(null);
            enterButton.setBackgroundDrawable(null);
            numButton.setBackgroundDrawable(null);
        }

    }

    /**
     * Binds every preview view and the transparency seek bar, and seeds selectedColor from
     * AppSettings.textColor. It uses percentageText, bound earlier in onCreate. It must run before
     * applyFontAndColors or the key methods touch these fields, or they would be null.
     */
    private void bindKeys() {

        selectedColor = AppSettings.textColor;
        keyQ = (ImageButton) findViewById(R.id.buttonq);
        keyW = (ImageButton) findViewById(R.id.buttonw);
        keyE = (ImageButton) findViewById(R.id.buttone);
        keyR = (ImageButton) findViewById(R.id.buttonr);
        keyT = (ImageButton) findViewById(R.id.buttont);
        keyY = (ImageButton) findViewById(R.id.buttony);
        keyU = (ImageButton) findViewById(R.id.buttonu);
        keyI = (ImageButton) findViewById(R.id.buttoni);
        keyO = (ImageButton) findViewById(R.id.buttono);
        keyP = (ImageButton) findViewById(R.id.buttonp);
        keyA = (ImageButton) findViewById(R.id.buttona);
        keyS = (ImageButton) findViewById(R.id.buttons);
        keyD = (ImageButton) findViewById(R.id.buttond);
        keyF = (ImageButton) findViewById(R.id.buttonf);
        keyG = (ImageButton) findViewById(R.id.buttong);
        keyH = (ImageButton) findViewById(R.id.buttonh);
        keyJ = (ImageButton) findViewById(R.id.buttonj);
        keyK = (ImageButton) findViewById(R.id.buttonk);
        keyL = (ImageButton) findViewById(R.id.buttonl);
        keyZ = (ImageButton) findViewById(R.id.buttonz);
        keyX = (ImageButton) findViewById(R.id.buttonx);
        keyC = (ImageButton) findViewById(R.id.buttonc);
        keyV = (ImageButton) findViewById(R.id.buttonv);
        keyB = (ImageButton) findViewById(R.id.buttonb);
        keyN = (ImageButton) findViewById(R.id.buttonn);
        keyM = (ImageButton) findViewById(R.id.buttonm);
        keyDot = (ImageButton) findViewById(R.id.buttondot);
        keyComma = (ImageButton) findViewById(R.id.buttoncomma);
        shiftButton = (ImageButton) findViewById(R.id.buttonshift);
        delButton = (ImageButton) findViewById(R.id.buttonDel);
        enterButton = (ImageButton) findViewById(R.id.buttonENter);
        numButton = (ImageButton) findViewById(R.id.buttonnum);

        menuButton = (ImageButton) findViewById(R.id.MenuButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);
        artButton = (ImageButton) findViewById(R.id.artButton);
        gifButton = (ImageButton) findViewById(R.id.gifButton);
        soundButton = (ImageButton) findViewById(R.id.soundButton);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        spaceButton = (ImageButton) findViewById(R.id.buttonSpace1);


        labelQ = (TextView) findViewById(R.id.textViewq);
        labelW = (TextView) findViewById(R.id.textVieww);
        labelE = (TextView) findViewById(R.id.textViewe);
        labelR = (TextView) findViewById(R.id.textViewr);
        labelT = (TextView) findViewById(R.id.textViewt);
        labelY = (TextView) findViewById(R.id.textViewy);
        labelU = (TextView) findViewById(R.id.textViewu);
        labelI = (TextView) findViewById(R.id.textViewi);
        labelO = (TextView) findViewById(R.id.textViewo);
        labelP = (TextView) findViewById(R.id.textViewp);
        labelA = (TextView) findViewById(R.id.textViewa);
        labelS = (TextView) findViewById(R.id.textViews);
        labelD = (TextView) findViewById(R.id.textViewd);
        labelF = (TextView) findViewById(R.id.textViewf);
        labelG = (TextView) findViewById(R.id.textViewg);
        labelH = (TextView) findViewById(R.id.textViewh);
        labelJ = (TextView) findViewById(R.id.textViewj);
        labelK = (TextView) findViewById(R.id.textViewk);
        labelL = (TextView) findViewById(R.id.textViewl);
        labelZ = (TextView) findViewById(R.id.textViewz);
        labelX = (TextView) findViewById(R.id.textViewx);
        labelC = (TextView) findViewById(R.id.textViewc);
        labelV = (TextView) findViewById(R.id.textViewv);
        labelB = (TextView) findViewById(R.id.textViewb);
        labelN = (TextView) findViewById(R.id.textViewn);
        labelM = (TextView) findViewById(R.id.textViewm);
        labelDot = (TextView) findViewById(R.id.textViewdot);
        labelComma = (TextView) findViewById(R.id.textViewcomma);
        labelNum = (TextView) findViewById(R.id.textViewnum);

        delIcon = (ImageView) findViewById(R.id.delIcon);
        shiftIcon = (ImageView) findViewById(R.id.shiftIcon);
        spaceIcon = (ImageView) findViewById(R.id.spaceIcon);
        enterIcon = (ImageView) findViewById(R.id.enterIcon);

        transparencySeekBar = (SeekBar) findViewById(R.id.setTranparentKeySeekBar);
        // Transparency is an alpha from 0 to 255, shown as a whole percent using integer division.
        // For example, 200 * 100 / 255 gives 78, and 255 gives 100.
        int percentage = AppSettings.keyTransparency * 100 / 255;
        percentageText.setText("" + percentage + "%");
        transparencySeekBar.setProgress(AppSettings.keyTransparency);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Runs on release. It restyles at once and again after 2000 ms under the progress
            // dialog, then saves both transparency values, which onProgressChanged has already
            // updated.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                applyFontAndColors();
                clearKeyBackground();
                applyKeyBackground();
                showProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        applyFontAndColors();
                        clearKeyBackground();
                        applyKeyBackground();
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();

                    }
                }, 3000);

                // topBgTransparency is saved too because onProgressChanged derives it from the key
                // value.
                prefsEditor.putInt("transparentTopbg", AppSettings.topBgTransparency);
                prefsEditor.putInt("KeyTrans", AppSettings.keyTransparency);
                if (AppSettings.useParallelExecutor) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Updates AppSettings live without redrawing. The top background follows the keys at
            // double strength: progress 100 gives 200, anything above 127 gives 255, and 40 or
            // below leaves the last top value unchanged. A jump from 100 straight to 30 therefore
            // keeps 200.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppSettings.keyTransparency = progress;
                int percentage = AppSettings.keyTransparency * 100 / 255;
                percentageText.setText("" + percentage + "%");
                if (AppSettings.keyTransparency <= 127) {
                    if (AppSettings.keyTransparency > 40) {
                        AppSettings.topBgTransparency = 2 * AppSettings.keyTransparency;

                    }
                } else {
                    AppSettings.topBgTransparency = 255;
                }

            }
        });

    }

    /**
     * Rebuilds the preview styling from AppSettings. It resolves the typeface for
     * currentFontStyle, reloads and tints the bar and special-key icons, sets every label's font
     * and color, then sets both alphas. It does not put keyBackground on the keys itself, so
     * callers pair it with clearKeyBackground and applyKeyBackground.
     */
    private void applyFontAndColors() {

        // Style 0 is the platform default typeface.
        if (AppSettings.currentFontStyle == 0) {
            try {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            }
        } else if (AppSettings.currentFontStyle > AppSettings.allFonts.size() - 1) {
            File fontFilesDir = new File(AppSettings.dataDir + "/fontFiles");
            if (!fontFilesDir.exists()) {
                fontFilesDir.mkdirs();
            }
            String[] fontFilesList = fontFilesDir.list();
            fontFiles.clear();
            fontFiles = new ArrayList<String>(Arrays.asList(fontFilesList));
            File file = new File(AppSettings.dataDir + "/fontFiles/" + fontFiles.get(AppSettings.currentFontStyle - AppSettings.allFonts.size()));
            if (file.exists()) {
                try {

                    typeface = Typeface.createFromFile(AppSettings.dataDir + "/fontFiles/" + fontFiles.get(AppSettings.currentFontStyle - AppSettings.allFonts.size()));
                } catch (Exception e) {
                    if (AppSettings.allFonts.get(AppSettings.currentFontStyle - AppSettings.allFonts.size()).startsWith("/system"))
                        typeface = Typeface.createFromFile(AppSettings.allFonts.get(AppSettings.currentFontStyle - AppSettings.allFonts.size()));
                    else
                        typeface = Typeface.createFromAsset(getAssets(), AppSettings.allFonts.get(AppSettings.currentFontStyle - AppSettings.allFonts.size()));
                }
            } else {
                if (AppSettings.allFonts.get(AppSettings.currentFontStyle).startsWith("/system"))
                    typeface = Typeface.createFromFile(AppSettings.allFonts.get(AppSettings.currentFontStyle));
                else
                    typeface = Typeface.createFromAsset(getAssets(), AppSettings.allFonts.get(AppSettings.currentFontStyle));
            }
        } else {
            // Built-in fonts are either absolute paths under /system, loaded from the file, or
            // paths inside the app's assets.
            if (AppSettings.allFonts.get(AppSettings.currentFontStyle).startsWith("/system"))
                typeface = Typeface.createFromFile(AppSettings.allFonts.get(AppSettings.currentFontStyle));
            else
                typeface = Typeface.createFromAsset(getAssets(), AppSettings.allFonts.get(AppSettings.currentFontStyle));
        }

        // Icons are reloaded from resources on each call, and the color filter below is set on
        // these new instances before they are attached.
        closeDrawable = getResources().getDrawable(R.drawable.close_unpresed10);
        menuDrawable = getResources().getDrawable(R.drawable.menu_unpresed10);
        emojiDrawable = getResources().getDrawable(R.drawable.emoji_unpresed10);
        artDrawable = getResources().getDrawable(R.drawable.art_unpresed10);
        gifDrawable = getResources().getDrawable(R.drawable.gif_unpresed10);
        soundDrawable = getResources().getDrawable(R.drawable.sound_unpress10);
        searchDrawable = getResources().getDrawable(R.drawable.search_unpresed10);

        shiftDrawable = getResources().getDrawable(R.drawable.btn_shift_off10);
        backDrawable = getResources().getDrawable(R.drawable.btn_back10);
        spaceDrawable = getResources().getDrawable(R.drawable.btn_space10);
        enterDrawable = getResources().getDrawable(R.drawable.btn_enter10);

        labelQ.setTypeface(typeface);
        labelW.setTypeface(typeface);
        labelE.setTypeface(typeface);
        labelR.setTypeface(typeface);
        labelT.setTypeface(typeface);
        labelY.setTypeface(typeface);
        labelU.setTypeface(typeface);
        labelI.setTypeface(typeface);
        labelO.setTypeface(typeface);
        labelP.setTypeface(typeface);
        labelA.setTypeface(typeface);
        labelS.setTypeface(typeface);
        labelD.setTypeface(typeface);
        labelF.setTypeface(typeface);
        labelG.setTypeface(typeface);
        labelH.setTypeface(typeface);
        labelJ.setTypeface(typeface);
        labelK.setTypeface(typeface);
        labelL.setTypeface(typeface);
        labelZ.setTypeface(typeface);
        labelX.setTypeface(typeface);
        labelC.setTypeface(typeface);
        labelV.setTypeface(typeface);
        labelB.setTypeface(typeface);
        labelN.setTypeface(typeface);
        labelM.setTypeface(typeface);
        labelDot.setTypeface(typeface);
        labelComma.setTypeface(typeface);
        labelNum.setTypeface(typeface);

        labelQ.setTextColor(AppSettings.textColor);
        labelW.setTextColor(AppSettings.textColor);
        labelE.setTextColor(AppSettings.textColor);
        labelR.setTextColor(AppSettings.textColor);
        labelT.setTextColor(AppSettings.textColor);
        labelY.setTextColor(AppSettings.textColor);
        labelU.setTextColor(AppSettings.textColor);
        labelI.setTextColor(AppSettings.textColor);
        labelO.setTextColor(AppSettings.textColor);
        labelP.setTextColor(AppSettings.textColor);
        labelA.setTextColor(AppSettings.textColor);
        labelS.setTextColor(AppSettings.textColor);
        labelD.setTextColor(AppSettings.textColor);
        labelF.setTextColor(AppSettings.textColor);
        labelG.setTextColor(AppSettings.textColor);
        labelH.setTextColor(AppSettings.textColor);
        labelJ.setTextColor(AppSettings.textColor);
        labelK.setTextColor(AppSettings.textColor);
        labelL.setTextColor(AppSettings.textColor);
        labelZ.setTextColor(AppSettings.textColor);
        labelX.setTextColor(AppSettings.textColor);
        labelC.setTextColor(AppSettings.textColor);
        labelV.setTextColor(AppSettings.textColor);
        labelB.setTextColor(AppSettings.textColor);
        labelN.setTextColor(AppSettings.textColor);
        labelM.setTextColor(AppSettings.textColor);
        labelDot.setTextColor(AppSettings.textColor);
        labelComma.setTextColor(AppSettings.textColor);
        labelNum.setTextColor(AppSettings.textColor);

        // SRC_IN keeps each icon's shape, its alpha channel, and fills it with the text color, so
        // icons match the labels.
        closeDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        menuDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        emojiDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        artDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        gifDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        soundDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        searchDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        shiftDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        backDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        spaceDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
        enterDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            delIcon.setBackground(backDrawable);
            enterIcon.setBackground(enterDrawable);
            shiftIcon.setBackground(shiftDrawable);
            spaceIcon.setBackground(spaceDrawable);
            menuButton.setBackground(menuDrawable);
            emojiButton.setBackground(emojiDrawable);
            artButton.setBackground(artDrawable);
            gifButton.setBackground(gifDrawable);
            soundButton.setBackground(soundDrawable);
            searchButton.setBackground(searchDrawable);
            closeButton.setBackground(closeDrawable);
            changeWeightLayout.setBackground(topBgDrawable);
        } else {
            delIcon.setBackgroundDrawable(backDrawable);
            enterIcon.setBackgroundDrawable(enterDrawable);
            shiftIcon.setBackgroundDrawable(shiftDrawable);
            spaceIcon.setBackgroundDrawable(spaceDrawable);
            menuButton.setBackgroundDrawable(menuDrawable);
            emojiButton.setBackgroundDrawable(emojiDrawable);
            artButton.setBackgroundDrawable(artDrawable);
            gifButton.setBackgroundDrawable(gifDrawable);
            soundButton.setBackgroundDrawable(soundDrawable);
            searchButton.setBackgroundDrawable(searchDrawable);
            closeButton.setBackgroundDrawable(closeDrawable);
            changeWeightLayout.setBackgroundDrawable(topBgDrawable);
        }
        // Alpha goes on the shared key drawable and on the top background. A value of 0 is fully
        // clear and 255 fully opaque. Exceptions from the top background's setAlpha are swallowed.
        keyBackground.setAlpha(AppSettings.keyTransparency);
        try {
            topBgDrawable.setAlpha(AppSettings.topBgTransparency);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the layout weights of the preview and button areas, records the orientation in
     * landscape, and reloads the preview background. Both areas get height 0, so their weights set
     * the heights: 4.5 to 5 in portrait and 4 to 5 in landscape. The preview also gets 10 dp side
     * margins.
     */
    private void setOrientation(boolean isLandscape) {

        if (!isLandscape) {

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.leftMargin = AppSettings.dpToPx(getApplicationContext(), 10);
            ;
            layoutParams.rightMargin = AppSettings.dpToPx(getApplicationContext(), 10);
            layoutParams.weight = 4.5f;
            keyboardPreviewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 5f;
            buttonLayout.setLayoutParams(layoutParams);
            landscape = false;
            updateKeyboardImage();

        } else {

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.leftMargin = AppSettings.dpToPx(getApplicationContext(), 10);
            ;
            layoutParams.rightMargin = AppSettings.dpToPx(getApplicationContext(), 10);
            layoutParams.weight = 4f;
            keyboardPreviewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 5f;
            buttonLayout.setLayoutParams(layoutParams);

            landscape = true;
            updateKeyboardImage();
        }
    }

    /**
     * Rebuilds the PendingIntent for ShowNotification with request code 0. AlarmManager.cancel
     * removes any alarm whose intent matches it, which includes the one set in onBackPressed or
     * onDestroy.
     */
    public void cancelNotification() {

        Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
        PendingIntent sender = PendingIntent.getService(getApplicationContext(),
                0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancel alarms
        am.cancel(sender);
        Log.v("StopAlaram", "cancelling notification");
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing. Code 100 is the
     * font screen, 99 the camera and 98 the gallery. Any other code, such as 7 from CropActivity,
     * takes the default branch, which reloads the saved image and the button states.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent resultIntent) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 100:
                    try {
                        showProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackground();
                                applyKeyBackground();
                                applyFontAndColors();
                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }
                    break;

                // The camera wrote its output straight into tempPhoto, so the result intent is not
                // needed.
                case 99:
                    if (AppSettings.useParallelExecutor) {
                        new CameraCaptureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        new CameraCaptureTask().execute(new Void[0]);
                    }

                    break;

                // The gallery result carries the picked image's Uri in resultIntent, which
                // ImagePickTask resolves off the main thread.
                case 98:
                    if (AppSettings.useParallelExecutor) {
                        new ImagePickTask(resultIntent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        new ImagePickTask(resultIntent).execute(new Void[0]);
                    }
                    break;

                // Reloads the saved image of the edited orientation from the files directory and
                // applies the same button rule as onCreate. The keys are then restyled after 2000
                // ms.
                default:
                    try {
                        if (!landscape) {
                            keyboardImageView.setImageBitmap(BitmapFactory
                                    .decodeFile(getFilesDir() + "/keyboard_image.png"));
                        } else {

                            keyboardImageView.setImageBitmap(BitmapFactory
                                    .decodeFile(getFilesDir() + "/keyboard_image_land.png"));
                        }

                        if (!landscape) {
                            if (!AppSettings.portraitPhotoSet) {
                                if (AppSettings.portraitBgColorChanged) {
                                    clearBgButton.setVisibility(View.VISIBLE);
                                } else {
                                    clearBgButton.setVisibility(View.GONE);
                                }
                                chooseBgButton.setVisibility(View.VISIBLE);
                                changeBgButton.setVisibility(View.GONE);
                            } else {
                                clearBgButton.setVisibility(View.VISIBLE);
                                if (AppSettings.portraitBgColorChanged) {
                                    chooseBgButton.setVisibility(View.VISIBLE);
                                    changeBgButton.setVisibility(View.GONE);
                                } else {
                                    chooseBgButton.setVisibility(View.GONE);
                                    changeBgButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (!AppSettings.landscapePhotoSet) {
                                if (AppSettings.landscapeBgColorChanged) {
                                    clearBgButton.setVisibility(View.VISIBLE);
                                } else {
                                    clearBgButton.setVisibility(View.GONE);
                                }
                                chooseBgButton.setVisibility(View.VISIBLE);
                                changeBgButton.setVisibility(View.GONE);
                            } else {
                                clearBgButton.setVisibility(View.VISIBLE);
                                if (AppSettings.landscapeBgColorChanged) {
                                    chooseBgButton.setVisibility(View.VISIBLE);
                                    changeBgButton.setVisibility(View.GONE);
                                } else {
                                    chooseBgButton.setVisibility(View.GONE);
                                    changeBgButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        showProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackground();
                                applyKeyBackground();
                                applyFontAndColors();
                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }

                    break;
            }
        }

    }


    /**
     * Always returns RESULT_OK to the caller. For a notification launch it also resets the daily
     * reminder and opens StartActivity before finishing.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        if (fromNotification) {
            // fiveMinNoti goes out with the commit below.
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for ShowNotification. cancel
            // then clears its alarm before the new one is set.
            PendingIntent sender = PendingIntent.getService(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
            Calendar calendar = Calendar.getInstance();
            // The start time is now plus alarmOffsetMillis, then the clock fields on that day are
            // overwritten with alarmHour, alarmMinute and alarmSecond. An offset landing on
            // tomorrow with hour 9 gives 9:00:00 tomorrow. A start already in the past makes the
            // alarm fire right away.
            calendar.setTimeInMillis(System.currentTimeMillis() + AppSettings.alarmOffsetMillis);
            // CurrentMiliSeconds records when the schedule was reset.
            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();
            calendar.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
            calendar.set(Calendar.MINUTE, AppSettings.alarmMinute);
            calendar.set(Calendar.SECOND, AppSettings.alarmSecond);
            // The alarm repeats every INTERVAL_DAY = 86,400,000 ms, which is once a day, from the
            // computed start time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            // StartActivity is started before finish, so the user lands there rather than leaving
            // the app.
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
        }
        finish();
    }

    /**
     * Returns the bitmap turned upright by the file's EXIF orientation tag: 90, 180 or 270
     * degrees, with other values leaving it unrotated. A 4000x3000 photo tagged ROTATE_90 comes
     * back 3000x4000. The result is a mutable ARGB_8888 copy, but an unreadable EXIF block returns
     * null, so callers must handle null.
     */
    public static android.graphics.Bitmap rotateForExif(File f, android.graphics.Bitmap bm) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(f.getAbsolutePath());
        } catch (IOException ioe) {
            return null;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        if (rotate != 0) {
            int w = bm.getWidth();
            int h = bm.getHeight();

            Matrix mtx = new Matrix();
            mtx.preRotate(rotate);

            // Applying the matrix over the full bitmap rotates it. With filtering off,
            // quarter-turn rotations stay pixel-exact.
            bm = android.graphics.Bitmap.createBitmap(bm, 0, 0, w, h, mtx, false);
        }
        return bm.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Offers three labelled choices in a ListDialog. Clicks are matched by label text, so a
     * renamed item must change in both places. Take Photo asks a camera app to write into
     * tempPhoto (request 99), and Choose from Library opens the gallery picker (98). Any
     * exception, such as no app handling the intent, shows a toast.
     */
    private void showPhotoChoices() {
        enableButtons();
        final String[] items = new String[]{"Take Photo",
                "Choose from Library", "Cancel"};
        enableButtons();
        final ListDialog dialog = new ListDialog(this, items);
        dialog.setTitle("Select Photo!").setTitleBgColor(getResources().getColor(R.color.Dialog_title_bg_color)).setPositiveButton("a")
                .setNegativeButton("b").show();
        // Dismissal by any route restores button clickability.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetButtonClickable();
            }
        });
        dialog.setItemClickListener(new OnListItemSelectedListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The dialog closes itself only after startActivityForResult returns. A throw
                    // skips the dismiss and lands in the toast below.
                    if (items[position].equals("Take Photo")) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(tempPhoto));
                        startActivityForResult(intent, 99);
                        dialog.dismiss();


                    } else if (items[position].equals("Choose from Library")) {


                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 98);
                        dialog.dismiss();

                    } else if (items[position].equals("Cancel")) {

                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Not Supported Device", Toast.LENGTH_SHORT).show();
                }
                // Clickability is restored after every item, including after the toast.
                resetButtonClickable();

            }
        });
    }

    /**
     * Marks the seven control buttons clickable. showProgress, showPhotoChoices and
     * ThemeBackgroundTask call it.
     */
    private void enableButtons() {

        changeBgButton.setClickable(true);
        clearBgButton.setClickable(true);
        chooseBgButton.setClickable(true);
        colorButton.setClickable(true);
        fontButton.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    /**
     * Makes the same seven buttons clickable. It runs when a dialog, picker or progress phase
     * ends.
     */
    private void resetButtonClickable() {

        changeBgButton.setClickable(true);
        clearBgButton.setClickable(true);
        chooseBgButton.setClickable(true);
        colorButton.setClickable(true);
        fontButton.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    /**
     * Post-processes the camera output off the main thread. It decodes bounds only, then decodes
     * downsampled for the screen, applies EXIF rotation and writes tempPhoto back as a quality-100
     * JPEG. Its onPostExecute closes its own dialog and opens CropActivity with request 7 and flg
     * set to landscape, even when processing threw and only printed a stack trace.
     */
    class CameraCaptureTask extends AsyncTask {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ChoosePhotoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is a raw AsyncTask, so params arrive typed as Object[]. execute receives
            // new Void[0], which is passed on as this array, so the cast to Void[] holds.
            return captureImage((Void[]) params);
        }

        protected Void captureImage(Void... params) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode reads only the width and height
                // into options, without allocating pixels, for the sample size calculation.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempPhoto.getAbsolutePath(), options);
                // The sample size targets the screen width and the screen height less 100.
                // inSampleSize is a reduction factor, so 2 halves each side and uses a quarter of
                // the memory.
                options.inSampleSize = AppSettings.calculateSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;
                Bitmap original = android.graphics.BitmapFactory.decodeFile(tempPhoto.getAbsolutePath(), options);
                Bitmap out = rotateForExif(tempPhoto, original);
                // Overwrites the very file that was read. The bitmap is fully decoded in memory by
                // now, so replacing the file is possible.
                FileOutputStream fout = new FileOutputStream(tempPhoto);
                out.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageCaptured((Void) result);
        }

        protected void onImageCaptured(Void result) {

            progressDialog.dismiss();
            Intent intent = new Intent(ChoosePhotoActivity.this, CropActivity.class);
            intent.putExtra("flg", landscape);
            startActivityForResult(intent, 7);

        }

    }

    /**
     * Same pipeline for a gallery pick. The Uri is resolved to a file path, the image is decoded,
     * rotated and written to tempPhoto, and CropActivity then opens with request 7.
     */
    class ImagePickTask extends AsyncTask {
        ProgressDialog progressDialog;
        Intent resultIntent;

        ImagePickTask(Intent resultIntent) {
            this.resultIntent = resultIntent;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ChoosePhotoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadImage((Void[]) params);
        }

        protected Void loadImage(Void... params) {

            Uri selectedImage = resultIntent.getData();

            String filePath = null;
            try {

                // Two resolution strategies from AppSettings are tried in turn. If both throw,
                // filePath stays null and a toast is posted to the main thread, since a Toast
                // cannot be shown from this worker thread.
                filePath = AppSettings.getPathFromUri(getApplicationContext(), selectedImage);

            } catch (Exception e) {
                try {
                    filePath = AppSettings.getPathFromUriFallback(getApplicationContext(), selectedImage);

                } catch (Exception e1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = AppSettings.calculateSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;
                Bitmap original = BitmapFactory.decodeFile(filePath, options);
                Bitmap bmp = rotateForExif(new File(filePath), original);
                // Overwrites tempPhoto with the upright, downscaled copy and leaves the picked
                // source file unchanged.
                FileOutputStream out = new FileOutputStream(tempPhoto);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                // No photo of an earlier pick is left behind, so the crop screen reports the failure.
                tempPhoto.delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageLoaded((Void) result);
        }

        /**
         * Runs on the main thread after loadImage, whatever its outcome, and opens the crop screen
         * with the current orientation.
         */
        protected void onImageLoaded(Void result) {

            progressDialog.dismiss();
            Intent intent = new Intent(ChoosePhotoActivity.this, CropActivity.class);
            intent.putExtra("flg", landscape);
            startActivityForResult(intent, 7);
            super.onPostExecute(result);
        }

    }

    /**
     * Regenerates the theme background for the orientation being edited, marks its photo as unset,
     * and then refreshes the preview. clearBgListener starts it, and its dialog cannot be
     * cancelled while it runs.
     */
    class ThemeBackgroundTask extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ChoosePhotoActivity.this);
            dialog.setTitle("Please Wait..");
            dialog.setMessage("Setting Theme Background");
            dialog.setCancelable(false);
            enableButtons();
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return prepareTheme((Void[]) params);
        }

        /**
         * Runs on a worker thread and reads landscape there. A built-in theme is rebuilt from
         * bgPosition, and an online theme goes through the AppSettings background updaters. The
         * photo flag and its key, isPhotoSet or isLandScapePhotoSet, are cleared afterwards, so
         * the button rule in onThemeApplied sees no photo.
         */
        protected Void prepareTheme(Void... params) {
            if (!AppSettings.isOnlineTheme) {
                if (!landscape)
                    AppSettings.applyPortraitTheme(getApplicationContext(), bgPosition);
                else
                    AppSettings.applyLandscapeTheme(getApplicationContext(), bgPosition);
            } else {
                if (!landscape)
                    AppSettings.updatePortraitBackground(getApplicationContext());
                else
                    AppSettings.updateLandscapeBackground(getApplicationContext());
            }

            if (!landscape) {
                AppSettings.portraitPhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", false);
            } else {
                AppSettings.landscapePhotoSet = false;
                prefsEditor.putBoolean("isLandScapePhotoSet", false);
            }
            if (AppSettings.useParallelExecutor) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onThemeApplied((Void) result);
        }

        /**
         * Reloads the regenerated image file and reapplies the button rule with the photo flag now
         * false, so choose is shown and change hidden. It then restyles the keys, restores
         * clickability and closes the dialog.
         */
        protected void onThemeApplied(Void result) {
            if (!landscape) {
                keyboardImageView.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/keyboard_image.png"));
            } else {

                keyboardImageView.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/keyboard_image_land.png"));
            }
            clearBgButton.setVisibility(View.GONE);
            if (!landscape) {
                if (!AppSettings.portraitPhotoSet) {
                    if (AppSettings.portraitBgColorChanged) {
                        clearBgButton.setVisibility(View.VISIBLE);
                    } else {
                        clearBgButton.setVisibility(View.GONE);
                    }
                    chooseBgButton.setVisibility(View.VISIBLE);
                    changeBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                    if (AppSettings.portraitBgColorChanged) {
                        chooseBgButton.setVisibility(View.VISIBLE);
                        changeBgButton.setVisibility(View.GONE);
                    } else {
                        chooseBgButton.setVisibility(View.GONE);
                        changeBgButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!AppSettings.landscapePhotoSet) {
                    if (AppSettings.landscapeBgColorChanged) {
                        clearBgButton.setVisibility(View.VISIBLE);
                    } else {
                        clearBgButton.setVisibility(View.GONE);
                    }
                    chooseBgButton.setVisibility(View.VISIBLE);
                    changeBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                    if (AppSettings.landscapeBgColorChanged) {
                        chooseBgButton.setVisibility(View.VISIBLE);
                        changeBgButton.setVisibility(View.GONE);
                    } else {
                        chooseBgButton.setVisibility(View.GONE);
                        changeBgButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            applyFontAndColors();
            clearKeyBackground();
            applyKeyBackground();
            resetButtonClickable();
            dialog.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Repeats onBackPressed's alarm reset for notification launches, without starting
     * StartActivity, so leaving by any route resets the reminder. After onBackPressed calls
     * finish, both run.
     */
    @Override
    protected void onDestroy() {
        if (fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
            PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + AppSettings.alarmOffsetMillis);
            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();
            calendar.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
            calendar.set(Calendar.MINUTE, AppSettings.alarmMinute);
            calendar.set(Calendar.SECOND, AppSettings.alarmSecond);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        }
        // System.gc only requests a collection. The preview bitmaps may or may not be freed
        // sooner.
        System.gc();

        super.onDestroy();
    }

}
