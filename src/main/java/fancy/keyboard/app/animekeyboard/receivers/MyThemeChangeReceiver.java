/*
 * Moves the keyboard to a new theme on each broadcast and saves the result to the app's
 * preferences. It first stores the screen size, then takes one of three paths. For asset themes it
 * steps theme_no through the current folder and sets swipe, text and hint colours from shared
 * tables. For an online pick carried in the extras it stores the chosen pack, index and colours,
 * and for an online alarm it steps onlineThemeIndex and reads the colours from the pack's own
 * resources. All writes go through one editor saved at the end, so a return before that saves
 * nothing from the broadcast.
 */
package fancy.keyboard.app.animekeyboard.receivers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import fancy.keyboard.app.animekeyboard.SimpleIME;

import java.io.IOException;

import unnamed.AppSettings;

/*
 * Class : MyThemeChangeReceiver.java
 *
 * Descrption : Receives Theme custom alarm and change theme on keyboard
 */
public class MyThemeChangeReceiver extends BroadcastReceiver {
    /**
     * These fields are overwritten on each onReceive, except staticTheme, which is set only in the
     * asset branch.
     */
    int themePos;
    boolean isOnline, fromAlarm, staticTheme;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onReceive(Context context, Intent arg1) {
        prefs = context.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        this.context = context;

        // The screen size in AppSettings is refreshed on every broadcast, before either branch
        // runs.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppSettings.screenWidth = dm.widthPixels;
        AppSettings.screenHeight = dm.heightPixels;

        editor = prefs.edit();
        // Reset on every broadcast, whichever path follows.
        editor.putBoolean("isColorCodeChange", false);

        // With FLAG_CANCEL_CURRENT, any existing PendingIntent matching this intent is cancelled
        // before a new one is made; the new one is not kept.
        PendingIntent.getBroadcast(context, 0, arg1, PendingIntent.FLAG_CANCEL_CURRENT);

        isOnline = arg1.getBooleanExtra("isOnline", false);
        // The default is false: a broadcast with no flag carries a chosen theme.
        fromAlarm = arg1.getBooleanExtra("fromAlarm", false);

        if (!isOnline) {
            // theme_no is the last shown index and is advanced by one, so a stored 0 becomes 1.
            int theme_no = prefs.getInt("theme_no", 0);
            theme_no++;
            int position = prefs.getInt("folderPosition", 0);
            String folderName = prefs.getString("folderName", "1glass");
            staticTheme = prefs.getBoolean("staticTheme", false);
            int themeCount = 0;
            try {
                // One slot per asset file. With 7 files, theme_no wraps from 7 back to 0. If the
                // listing fails, themeCount stays 0 and theme_no
                // always resets to 0.
                themeCount = context.getAssets().list(folderName).length;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (theme_no >= themeCount) {
                theme_no = 0;
            }
            editor.putInt("theme_no", theme_no);
            int pos = theme_no;
            // The folder position maps to an offset into the shared colour tables: 0 adds 0, 1
            // adds 7, 2 adds 14, 3 adds 27, as in SubThemeActivity. For example, position 1 with theme_no 3 gives pos 10. Any other
            // position uses theme_no with no offset.
            switch (position) {
                case 0:
                    pos = theme_no;
                    break;
                case 1:
                    pos = theme_no + 7;
                    break;
                case 2:
                    pos = theme_no + 14;
                    break;
                case 3:
                    pos = theme_no + 27;
                    break;
            }
            // pos indexes AppSettings.swipeColors, so every theme_no plus its offset must fall
            // inside that table.
            AppSettings.swipeColor = AppSettings.swipeColors[pos];
            editor.putInt("swipeColorCode", AppSettings.swipeColor);
            editor.putInt("tmpPos", pos);
            themePos = pos;

            // The theme is applied only when isAllRepeat or staticTheme is on; otherwise only the
            // colours and preferences change. The skip flags gate each step: the colour step needs
            // both flags off, the background runs unless skipWallpaper is set, and the keys run
            // unless skipBackground is set. For example, with only skipWallpaper set, just the
            // keys are applied.
            if (prefs.getBoolean("isAllRepeat", false)) {
                if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                    AppSettings.applyThemeColor(this.context, themePos);
                if (!AppSettings.skipWallpaper)
                    AppSettings.applyThemeBackground(this.context, themePos);
                if (!AppSettings.skipBackground)
                    AppSettings.applyThemeKeys(this.context, themePos);
            } else if (staticTheme) {
                if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                    AppSettings.applyThemeColor(this.context, themePos);
                if (!AppSettings.skipWallpaper)
                    AppSettings.applyThemeBackground(this.context, themePos);
                if (!AppSettings.skipBackground)
                    AppSettings.applyThemeKeys(this.context, themePos);
            }

            AppSettings.themeNo = theme_no;
            try {
                // The length check only requires more than 21 entries; an index past the end, such
                // as pos 30 with 25 colours, is caught below and leaves the text and hint colours
                // unchanged.
                if (SimpleIME.textColors.length > 21) {
                    AppSettings.textColor = SimpleIME.textColors[pos];
                    AppSettings.hintColor = SimpleIME.textColors[pos];
                } else {
                    Log.i("Size is :", SimpleIME.textColors.length + "");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // The asset choice is saved as not online, together with the colours now in effect.
            editor.putBoolean("onlineThemeSelected", false);
            editor.putInt("textColorCode", AppSettings.textColor);
            editor.putInt("hintColorCode", AppSettings.hintColor);
            AppSettings.isOnlineTheme = false;
        } else {
            AppSettings.isOnlineTheme = true;
            // A broadcast that is not from the alarm carries the user's pick. The hint colour
            // reads the textColorCode extra, so it always equals the text colour.
            if (!fromAlarm) {
                editor.putBoolean("onlineThemeSelected", true);
                editor.putBoolean("isSelectAll", arg1.getBooleanExtra("isSelectAll", false));
                AppSettings.onlineThemePackageName = arg1.getStringExtra("onlineSelectedPackageName");
                AppSettings.textColor = arg1.getIntExtra("textColorCode", Color.WHITE);
                AppSettings.swipeColor = arg1.getIntExtra("swipeColorCode", Color.WHITE);
                AppSettings.hintColor = arg1.getIntExtra("textColorCode", Color.WHITE);
                AppSettings.onlineThemeIndex = arg1.getIntExtra("onlineSelectedThemeNo", 0);
                editor.putInt("swipeColorCode", AppSettings.swipeColor);
                editor.putInt("textColorCode", AppSettings.textColor);
                editor.putInt("hintColorCode", AppSettings.hintColor);
                editor.putInt("onlineSelectedThemeNo", AppSettings.onlineThemeIndex);
                // theme_no mirrors the online index, so the stored position matches the pick.
                editor.putInt("theme_no",AppSettings.onlineThemeIndex);
                editor.putString("onlineSelectedThemePackageName", AppSettings.onlineThemePackageName);

                // photochange or staticTheme decides whether the pick is applied now; staticTheme
                // is not read in this branch, so it keeps this instance's earlier value, or false.
                if (prefs.getBoolean("photochange", false)) {
                    if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                        AppSettings.updateBackground(this.context);
                    if (!AppSettings.skipWallpaper)
                        AppSettings.applyOnlineKeys(this.context);
                    if (!AppSettings.skipBackground)
                        AppSettings.applyOnlineExtra(this.context);
                } else if (staticTheme) {
                    if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                        AppSettings.updateBackground(this.context);
                    if (!AppSettings.skipWallpaper)
                        AppSettings.applyOnlineKeys(this.context);
                    if (!AppSettings.skipBackground)
                        AppSettings.applyOnlineExtra(this.context);
                }
            } else {
                // Steps the online index with wrap-around: with 5 themes, 4 goes to 5 and then
                // back to 0; with a count of 0 or less the index stays at 0.
                AppSettings.onlineThemeIndex++;
                if (AppSettings.onlineThemeIndex >= AppSettings.onlineThemeCount)
                    AppSettings.onlineThemeIndex = 0;

                // Both branches run the same three gated steps, so isAllRepeat does not change the
                // outcome here.
                if (prefs.getBoolean("isAllRepeat", false)) {
                    if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                        AppSettings.updateBackground(this.context);
                    if (!AppSettings.skipWallpaper)
                        AppSettings.applyOnlineKeys(this.context);
                    if (!AppSettings.skipBackground)
                        AppSettings.applyOnlineExtra(this.context);
                } else {
                    if (!AppSettings.skipBackground && !AppSettings.skipWallpaper)
                        AppSettings.updateBackground(this.context);
                    if (!AppSettings.skipWallpaper)
                        AppSettings.applyOnlineKeys(this.context);
                    if (!AppSettings.skipBackground)
                        AppSettings.applyOnlineExtra(this.context);
                }

                editor.putInt("theme_no", AppSettings.onlineThemeIndex);
                editor.putInt("onlineSelectedThemeNo", AppSettings.onlineThemeIndex);

                Resources resources = null;
                try {
                    // If the package is not installed, this step ends here.
                    resources = context.getPackageManager().getResourcesForApplication(AppSettings.onlineThemePackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // This return skips the save at the end, so none of this broadcast's edits are
                    // written, including the new index.
                    return;
                }
                // The text colour comes from the pack's integer resource named colorCode plus the
                // index, looked up under the color type; for index 2 the name is colorCode2.
                AppSettings.textColor = resources.getInteger(resources.getIdentifier("colorCode" + AppSettings.onlineThemeIndex, "color", AppSettings.onlineThemePackageName));
                AppSettings.hintColor = AppSettings.textColor;
                try {
                    // A missing swipeColorCode resource falls back to white instead of ending the
                    // step.
                    AppSettings.swipeColor = resources.getInteger(resources.getIdentifier("swipeColorCode" + AppSettings.onlineThemeIndex, "color", AppSettings.onlineThemePackageName));
                } catch (Exception e) {
                    AppSettings.swipeColor = Color.WHITE;
                }

                editor.putInt("swipeColorCode", AppSettings.swipeColor);
                editor.putInt("textColorCode", AppSettings.textColor);
                editor.putInt("hintColorCode", AppSettings.hintColor);
            }
        }
        // One save covers every edit made above; apply writes asynchronously and commit writes
        // synchronously.
        if (AppSettings.useParallelExecutor)
            editor.apply();
        else
            editor.commit();
    }

}
