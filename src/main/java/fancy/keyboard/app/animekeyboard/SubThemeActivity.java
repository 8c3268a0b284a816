/*
 * Shows the themes in one asset folder as a list, lets the user pick one theme or turn on "select
 * all" for the folder, and saves the choice to shared preferences so the keyboard can reload with
 * it. onCreate reads the folder name, folder position and static flag from the launching intent,
 * builds NamePair rows from the folder's asset files and hands them to ThemeAdapter. A row tap
 * (after an interstitial ad closes, when one is loaded) or a toggle change writes the choice
 * through one shared editor. It then maps the row to a global theme index with a per-folder offset
 * and starts an AsyncTask that calls AppSettings to apply the theme and reload the keyboard. When
 * a custom photo or background colour is set, a Yes/No dialog first decides whether those
 * customisations are kept.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.NamePair;
import unnamed.ThemeAdapter;

/**
 * Handles its own row taps and toggle changes. Both paths share selectedIndex, selectedAll and
 * prefsEditor, so a value set by one is what the other, and every background task they start,
 * later reads.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SubThemeActivity extends Activity implements OnItemClickListener,OnCheckedChangeListener {

	/**
	 * Replaced by a new instance on every loadInterstitialAd call, which happens in onCreate and
	 * after each ad closes. A tap therefore either finds a loaded ad or selects at once.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Static, so dialogs built inside listeners can use it as their context. onCreate sets it to
	 * the newest instance.
	 */
	static Activity currentActivity;
	ListView gridView;
	ThemeAdapter themeAdapter;
	String themeFolder;
	/**
	 * One entry per asset file in themeFolder. first is the theme's full asset URL; second is a
	 * background path, filled only for static themes.
	 */
	ArrayList<NamePair> themeItems = new ArrayList<NamePair>();
	/**
	 * Mirrors the select-all toggle. It is true only when select-all was saved for this same
	 * folder, and it is cleared by any single row pick.
	 */
	boolean selectedAll;
	/**
	 * Raised only around setChecked calls made by code, so that onCheckedChanged skips its saving
	 * logic for those changes.
	 */
	boolean ignoreCheckChange;
	ToggleButton settingToggle;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Set, together with keyboardBitmap, only when keyboard_image.png exists in the app's files
	 * directory; otherwise both stay null.
	 */
	String keyboardImagePath = null;
	Bitmap keyboardBitmap = null;
	/**
	 * Folder index passed in by the caller. Values 0 to 3 choose the offset added to a row
	 * position to get selectedIndex; any other value adds nothing.
	 */
	int folderPosition;
	/**
	 * Global theme index, equal to the row position plus the folder offset. It picks text and
	 * swipe colours and is passed to the AppSettings apply methods and saved as tmpPos.
	 */
	int selectedIndex;
	/**
	 * From the intent. When true, each row pairs a theme image with a background, and a row tap
	 * applies without the photo and colour dialog.
	 */
	boolean staticTheme;
	/**
	 * Asset entry names relative to their directory, not full paths. For static themes, row i of
	 * themeFiles is paired with entry i of backgroundFiles.
	 */
	String themeFiles [];
	String backgroundFiles [];
	/**
	 * Null until the delayed showPopup call succeeds. The dismiss calls in the timer and in
	 * onBackPressed either check for null or catch the failure.
	 */
	PopupWindow popupWindow = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen awake while the user chooses; onDestroy clears the same flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sub_theme);
		AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));
		currentActivity = this;

		((View) findViewById(R.id.BackButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The on-screen back button goes through the hardware back path, so it also
				 // dismisses the popup and sets result 125.
				 onBackPressed();
			}
		});

		// Starts the first ad load early so that an ad may be ready by the time of the first row
		// tap.
		loadInterstitialAd();
		settingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);
		
		// One editor for the whole activity. Every put in this class goes through it, and the
		// values reach storage only at a later apply or commit call.
		prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		selectedAll = prefs.getBoolean("isSelectedAll", false);
		String savedFolder = prefs.getString("folderName", "1galaxy");
		// The intent's folder name may carry a .png suffix. Stripping it gives the asset directory
		// name, and the same string is later saved as folderName and compared with the saved one.
		themeFolder = getIntent().getStringExtra("folderName").replace(".png", "");
		
		staticTheme = getIntent().getBooleanExtra("staticTheme", false);
		
		// A saved select-all belongs to the folder saved with it. Opening any other folder shows
		// the toggle unchecked, even though isSelectedAll stays true in storage.
		if(selectedAll && !themeFolder.equals(savedFolder))
		{
			selectedAll = false;
		}
		
		// The checked state is restored before the listener is attached, so restoring it does not
		// run onCheckedChanged and rewrite preferences.
		settingToggle.setChecked(selectedAll);
		settingToggle.setOnCheckedChangeListener(this);
		// Defaults to 0 when the caller sends no position, which gives no offset.
		folderPosition = getIntent().getIntExtra("folderPosition", 0);
		try
		{
			// AssetManager.list returns bare names, which is why each name is prefixed with the
			// folder in the loop below.
			themeFiles = listAssets(themeFolder);
			backgroundFiles = listAssets("background");
		} 
		catch(IOException e)
		{
            e.printStackTrace();
        }
		
		
		// Path of a user-provided portrait image in internal storage. Once a portrait photo is
		// set, every static row uses it as its background.
		File f = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");

		for(int i = 0;i < themeFiles.length; i ++)
		{
			NamePair item = new NamePair();
			// Full asset URL for the row. The saved selectedTheme stores it without this prefix,
			// and the adapter's selectedTheme adds the prefix back so the two compare equal.
			item.first = "file:///android_asset/" + themeFolder + "/" + themeFiles[i];
			if(staticTheme)
			{
				// Static rows take the background asset at the same index i, or the photo file
				// path for every row once AppSettings.portraitPhotoSet is true. Non-static rows
				// leave second unset.
				if(AppSettings.portraitPhotoSet == false)
					item.second = "file:///android_asset/" + "background/" + backgroundFiles[i];
				else
					item.second = f.getAbsolutePath();
			}
			themeItems.add(item);
		}
		gridView = ((ListView) findViewById(R.id.gridView1));
		// Stored theme paths have no asset prefix, so it is added here to match item.first. The
		// default names the first static theme file.
		String selectedTheme = "file:///android_asset/" + prefs.getString("selectedTheme", "staticTheme/static 1.png");
		themeAdapter = new ThemeAdapter(this, themeItems, selectedTheme, selectedAll, staticTheme);
		gridView.setAdapter(themeAdapter);
		gridView.setOnItemClickListener(this);

		// Decoded at full 32-bit ARGB colour only when the image file exists.
		if (f.exists()) {
			keyboardImagePath = getFilesDir().getAbsolutePath() + "/keyboard_image.png";
			BitmapFactory.Options op= new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyboardBitmap = BitmapFactory.decodeFile(keyboardImagePath, op);
		}

		// showAtLocation needs the anchor toggle to be attached to a window, which it is not while
		// onCreate runs. Posting after 100 ms defers the call, and the empty catch keeps a failed
		// show from ending the activity. popupflg is saved whether or not the popup appeared.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try
				{
					showPopup();
				}
				catch(Exception e)
				{}
				prefsEditor.putBoolean("popupflg",true);
				prefsEditor.commit();
			}

		}, 100);

		// Closes the hint popup after 10 seconds. The catch covers a popup that was never created.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try
				{
					popupWindow.dismiss();
				}
				catch(Exception e)
				{}

			}

		}, 10000);
	}
	
	@Override
    protected void onDestroy()
    {
		// Pairs with the keep-screen-on flag set in onCreate. System.gc only requests a
		// collection; it does not force one.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
        super.onDestroy();
    }
	

	private void showPopup() {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// A popup's content has no parent view, so null is passed as the root and the lint warning
		// about it is suppressed.
		@SuppressLint("InflateParams")
		View popUpView = inflater.inflate(R.layout.popupwindowscreen, null);

		// here is pop up window
		popupWindow = new PopupWindow(popUpView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// If you need the PopupWindow to dismiss when when touched outside
		popupWindow.setFocusable(false);
		// The popup is built focusable and then set non-focusable, so it does not take key focus
		// from the activity while it is shown. Touches outside its bounds are delivered to it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PausePopupAnimation);
		// Besides the 10-second timer and back press, this button is the only way to close the
		// popup.
		ImageButton btn = (ImageButton) popUpView.findViewById(R.id.imageButton1);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				popupWindow.dismiss();
			}
		});
		// Shown in the toggle's window at top-right, with x offset 0 and a y offset read from the
		// checkbox_popup_y dimension resource.
		popupWindow.showAtLocation(settingToggle, Gravity.TOP | Gravity.RIGHT, 0,
				(int) getResources().getDimension(R.dimen.checkbox_popup_y));

	}

	/**
	 * Each call builds a fresh InterstitialAd and starts loading it. onAdClosed calls this again
	 * so that the next tap has a new ad to show.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns the entry names inside assetDir. An IOException is passed to the caller, which
	 * prints it.
	 */
	private String[] listAssets(String assetDir) throws IOException{
		AssetManager assetManager = getAssets();
	    return assetManager.list(assetDir);
	}
	
    @Override
    public void onBackPressed()
    {
		try
		{
			// Closes the popup first if it exists. Dismiss errors are swallowed so that back
			// always goes on to finish.
			if(popupWindow != null)
			{
				popupWindow.dismiss();
			}
		}
		catch(Exception e)
		{}

		try
		{
			// The launching activity receives result code 125 when it started this one for a
			// result. The catch path repeats the same two calls.
			setResult(125);
			finish();
		}
		catch(Exception ex)
		{
			setResult(125);
			finish();
		}
    }

	/**
	 * Applies the tapped row as the single active theme. When an ad is loaded, all of the work
	 * waits until the ad is closed; otherwise it runs at once. Both paths run the same sequence
	 * for the same position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {

		if(interstitialAd.isLoaded())
		{
			interstitialAd.show();
			// Everything below in this branch runs only from onAdClosed, so the user sees the ad
			// first and the theme change after it closes.
			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();

					// Reloads first so that a new ad can be ready for the next tap.
					loadInterstitialAd();

					selectedAll = false;
					prefsEditor.putBoolean("isColorCodeChange", false);
					// A single pick cancels select-all. ignoreCheckChange wraps setChecked so the
					// listener does not treat this as the user unchecking, which would reset the
					// folder to row 0.
					ignoreCheckChange = true;
					settingToggle.setChecked(selectedAll);
					ignoreCheckChange = false;

					AppSettings.staticTheme = staticTheme;
					themeAdapter.setSelectedTheme(themeItems.get(position).first);
					prefsEditor.putInt("theme_no", position);
					prefsEditor.putBoolean("isSelectedAll", false);
					AppSettings.cancelAllRepeat(SubThemeActivity.this);
					prefsEditor.putBoolean("staticTheme", staticTheme);
					// Stored without the asset URL prefix, matching how onCreate rebuilds
					// selectedTheme for the adapter.
					prefsEditor.putString("selectedTheme", themeItems.get(position).first.replace("file:///android_asset/",""));
					prefsEditor.putString("folderName", themeFolder);
					prefsEditor.putInt("folderPosition", folderPosition);
					prefsEditor.putBoolean("onlineThemeSelected", false);
					prefsEditor.putString("packName", getPackageName());

					AppSettings.isOnlineTheme = false;

					selectedIndex = position;
					// Folder offsets are 0, 7, 14 and 27 for folders 0 to 3; any other
					// folderPosition adds nothing. Example: folderPosition 2 and row 3 give
					// selectedIndex 3 + 14 = 17.
					switch(folderPosition)
					{
						case 0:
							break;
						case 1:
							selectedIndex += 7;
							break;
						case 2:
							selectedIndex += 14;
							break;
						case 3:
							selectedIndex += 27;
							break;
					}
					
					// The length check keeps selectedIndex inside textColors; swipeColors is read
					// at the same index under that check. Text and hint share one colour.
					if(SimpleIME.textColors!=null && SimpleIME.textColors.length > selectedIndex) {
						AppSettings.textColor = AppSettings.hintColor = SimpleIME.textColors[selectedIndex];
						AppSettings.swipeColor = AppSettings.swipeColors[selectedIndex];
						
						prefsEditor.putInt("textColorCode", SimpleIME.textColors[selectedIndex]);
						prefsEditor.putInt("hintColorCode", SimpleIME.textColors[selectedIndex]);
						prefsEditor.putInt("swipeColorCode", AppSettings.swipeColor);
					}
					
					// Skips the dialog when the theme is static or when neither orientation has a
					// photo or a changed background colour. Otherwise the user must choose whether
					// to drop those customisations.
					if(staticTheme || (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false))
					{
						
						class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
							@Override
							protected Void doInBackground(Void... params) {
								// Both branches force key and top-background transparency back to
								// fully opaque (255) and save the editor themselves. Only the
								// non-static branch clears the photo flags. The keyboard then
								// reloads from what they saved.
								if(!staticTheme) {
									AppSettings.keyTransparency = 255;
									AppSettings.topBgTransparency = 255;

									prefsEditor.putInt("KeyTrans",255);
									prefsEditor.putInt("transparentTopbg",255);

									// Without staticTheme, this task starts only when all four
									// flags were false at the tap. This branch therefore runs only
									// if a flag changed before the task ran.
									if(AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)
									{
										// Only the orientation without a photo or colour change
										// gets the new theme, checking landscape first. With both
										// orientations customised, neither is applied and only the
										// save and reload happen.
										if(!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged)
										{
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isLandScapePhotoSet",false);

											AppSettings.applyLandscapeTheme(getApplicationContext(),selectedIndex);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
										}

										else if(!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged)
										{
											AppSettings.portraitPhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet",false);
											
											AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange",false);
										}
									}
									else
									{
										// With nothing customised, the whole theme is applied and
										// all four photo and colour flags are cleared in memory
										// and in storage.
										AppSettings.applyTheme(getApplicationContext(),selectedIndex);
										AppSettings.portraitPhotoSet = false;
										AppSettings.landscapePhotoSet = false;
										prefsEditor.putBoolean("isPhotoSet",false);
										prefsEditor.putBoolean("isLandScapePhotoSet",false);

										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange",false);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);
									}

									if (AppSettings.useParallelExecutor)
										prefsEditor.apply();
									else prefsEditor.commit();
								}
								else
								{
									AppSettings.keyTransparency=255;
									AppSettings.topBgTransparency=255;

									prefsEditor.putInt("KeyTrans",255);
									prefsEditor.putInt("transparentTopbg",255);
									// A static theme keeps any portrait or landscape customisation
									// and themes only the other orientation, checking landscape
									// first.
									if(AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)
									{
										if(!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged)
										{
											AppSettings.landscapePhotoSet = false;
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
											AppSettings.applyLandscapeTheme(getApplicationContext(),selectedIndex);
										}

										else if(!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged)
										{
											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange",false);
											AppSettings.applyPortraitTheme(getApplicationContext(),selectedIndex);
										}
									}
									else {
										AppSettings.applyTheme(getApplicationContext(), selectedIndex);
										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange",false);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);
									}

									if (AppSettings.useParallelExecutor)
										prefsEditor.apply();
									else prefsEditor.commit();
								}
								// Reloads after the save so that the keyboard picks up the values
								// just written.
								AppSettings.reloadKeyboard(getApplicationContext());

								return null;
							}
						}

						// From API 11, AsyncTask.execute runs tasks one at a time. The thread pool
						// is used explicitly when AppSettings.useParallelExecutor is set.
						if (AppSettings.useParallelExecutor)
							new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new ApplyThemeTask().execute();
					}
					else
					{
						// The dialog cannot be cancelled, so the user must answer. Each answer
						// starts its own task, which reads selectedIndex from the field when it
						// runs.
						AlertDialog.Builder alertDialogBuilder 
						   = new AlertDialog.Builder(currentActivity);
						  alertDialogBuilder.setCancelable(false);
						  alertDialogBuilder.setMessage(
						   R.string.Alert_string  
						     )
						     .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						      @Override
						      public void onClick(DialogInterface dialog,int id) {
									class ApplyKeyTransTask extends AsyncTask<Void, Void, Void> {
										@Override
										protected Void doInBackground(Void... params) {
											AppSettings.keyTransparency = 255;
											AppSettings.topBgTransparency = 255;

											prefsEditor.putInt("KeyTrans", 255);
											prefsEditor.putInt("transparentTopbg", 255);

											AppSettings.applyTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitPhotoSet = false;
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											prefsEditor.putBoolean("isLandScapePhotoSet", false);

											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);

											if (AppSettings.useParallelExecutor)
												prefsEditor.apply();
											else prefsEditor.commit();

											AppSettings.reloadKeyboard(getApplicationContext());

											return null;
										}
									}

									if (AppSettings.useParallelExecutor)
										new ApplyKeyTransTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										new ApplyKeyTransTask().execute();
						      	}
						     })
						     .setNegativeButton("No",new DialogInterface.OnClickListener() {
						      @Override
						      public void onClick(DialogInterface dialog,int id) {

									class ApplyBackgroundTask extends AsyncTask<Void, Void, Void> {
										@Override
										protected Void doInBackground(Void... params) {
											if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
											{
												AppSettings.applyTheme(getApplicationContext(), selectedIndex);
												AppSettings.portraitPhotoSet = false;
												AppSettings.landscapePhotoSet = false;
												prefsEditor.putBoolean("isPhotoSet", false);
												prefsEditor.putBoolean("isLandScapePhotoSet", false);

												AppSettings.portraitBgColorChanged = false;
												prefsEditor.putBoolean("ispotraitbgcolorchange", false);
												AppSettings.landscapeBgColorChanged = false;
												prefsEditor.putBoolean("islandscapebgcolorchange", false);

											}
											else if(!AppSettings.landscapePhotoSet && AppSettings.landscapeBgColorChanged == false)
											{
												AppSettings.landscapePhotoSet = false;
												prefsEditor.putBoolean("isLandScapePhotoSet", false);
												AppSettings.applyLandscapeTheme(getApplicationContext(), selectedIndex);
												AppSettings.landscapeBgColorChanged = false;
												prefsEditor.putBoolean("islandscapebgcolorchange", false);
											}
											else if(!AppSettings.portraitPhotoSet	&& AppSettings.portraitBgColorChanged == false)
											{
												AppSettings.portraitPhotoSet = false;
												prefsEditor.putBoolean("isPhotoSet", false);
												AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
												AppSettings.portraitBgColorChanged = false;
												prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											}

											if (AppSettings.useParallelExecutor)
												prefsEditor.apply();
											else prefsEditor.commit();

											AppSettings.reloadKeyboard(getApplicationContext());

											return null;
										}
									}

									if (AppSettings.useParallelExecutor)
										new ApplyBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										new ApplyBackgroundTask().execute();
						      }
						     }).show();

					}

					// This runs right after the task or dialog has been started, not after it
					// finishes. Each task reloads the keyboard again once it has saved.
					prefsEditor.putInt("tmpPos",selectedIndex);

					// themeIndex holds the row inside the folder, while tmpPos holds the offset
					// index. Folder 2, row 3 gives themeIndex 3 and tmpPos 17.
					AppSettings.themeIndex=position;

					AppSettings.reloadKeyboard(getApplicationContext());

					if(AppSettings.useParallelExecutor) prefsEditor.apply();
					else prefsEditor.commit();
				}
			});
		}
		else
		{
			// No ad is ready, so the same selection runs immediately without an ad.
			selectedAll = false;
			prefsEditor.putBoolean("isColorCodeChange", false);
			ignoreCheckChange = true;
			settingToggle.setChecked(selectedAll);
			ignoreCheckChange = false;

			AppSettings.staticTheme = staticTheme;
			// The adapter highlights by full asset URL, while storage keeps the path with that
			// prefix stripped.
			themeAdapter.setSelectedTheme(themeItems.get(position).first);
			prefsEditor.putInt("theme_no", position);
			prefsEditor.putBoolean("isSelectedAll", false);
			// A single pick stops the repeat that select-all starts through applyAllRepeat.
			AppSettings.cancelAllRepeat(SubThemeActivity.this);
			prefsEditor.putBoolean("staticTheme", staticTheme);
			prefsEditor.putString("selectedTheme", themeItems.get(position).first.replace("file:///android_asset/",""));
			prefsEditor.putString("folderName", themeFolder);
			prefsEditor.putInt("folderPosition", folderPosition);
			prefsEditor.putBoolean("onlineThemeSelected", false);
			prefsEditor.putString("packName", getPackageName());

			AppSettings.isOnlineTheme = false;

			selectedIndex = position;
			// Same offsets as the ad path. Example: folderPosition 3 and row 0 give selectedIndex
			// 27.
			switch(folderPosition)
			{
				case 0:
					break;
				case 1:
					selectedIndex += 7;
					break;
				case 2:
					selectedIndex += 14;
					break;
				case 3:
					selectedIndex += 27;
					break;
			}

			// Skipped when SimpleIME.textColors is null or too short for selectedIndex, which
			// leaves the current colours and saved colour codes unchanged.
			if(SimpleIME.textColors!=null && SimpleIME.textColors.length > selectedIndex) {
				AppSettings.textColor = AppSettings.hintColor = SimpleIME.textColors[selectedIndex];
				AppSettings.swipeColor = AppSettings.swipeColors[selectedIndex];

				prefsEditor.putInt("textColorCode", SimpleIME.textColors[selectedIndex]);
				prefsEditor.putInt("hintColorCode", SimpleIME.textColors[selectedIndex]);
				prefsEditor.putInt("swipeColorCode", AppSettings.swipeColor);
			}

			// Example: a non-static theme with only landscapePhotoSet true shows the dialog, while
			// a static theme with the same flag goes straight to the task.
			if(staticTheme || (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false))
			{

				class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
					@Override
					protected Void doInBackground(Void... params) {
						if(!staticTheme) {
							AppSettings.keyTransparency = 255;
							AppSettings.topBgTransparency = 255;

							prefsEditor.putInt("KeyTrans",255);
							prefsEditor.putInt("transparentTopbg",255);

							if(AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)
							{
								// Landscape is themed when it has neither a photo nor a colour
								// change. Otherwise portrait is themed if it is free, and if
								// neither is free nothing is applied.
								if(!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged)
								{
									AppSettings.landscapePhotoSet = false;
									prefsEditor.putBoolean("isLandScapePhotoSet",false);

									AppSettings.applyLandscapeTheme(getApplicationContext(),selectedIndex);
									AppSettings.landscapeBgColorChanged = false;
									prefsEditor.putBoolean("islandscapebgcolorchange", false);
								}

								else if(!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged)
								{
									AppSettings.portraitPhotoSet = false;
									prefsEditor.putBoolean("isPhotoSet",false);

									AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
									AppSettings.portraitBgColorChanged = false;
									prefsEditor.putBoolean("ispotraitbgcolorchange",false);
								}
							}
							else
							{
								AppSettings.applyTheme(getApplicationContext(),selectedIndex);
								AppSettings.portraitPhotoSet = false;
								AppSettings.landscapePhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet",false);
								prefsEditor.putBoolean("isLandScapePhotoSet",false);

								AppSettings.portraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange",false);
								AppSettings.landscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);

							}

							if (AppSettings.useParallelExecutor)
								prefsEditor.apply();
							else prefsEditor.commit();
						}
						else
						{
							AppSettings.keyTransparency=255;
							AppSettings.topBgTransparency=255;

							prefsEditor.putInt("KeyTrans",255);
							prefsEditor.putInt("transparentTopbg",255);
							// The static path leaves the photo flags in storage untouched and only
							// clears the colour flag of the orientation it themes.
							if(AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged) {
								if (!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged) {
									AppSettings.landscapePhotoSet = false;
									AppSettings.landscapeBgColorChanged = false;
									prefsEditor.putBoolean("islandscapebgcolorchange", false);
									AppSettings.applyLandscapeTheme(getApplicationContext(), selectedIndex);
								} else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
									AppSettings.portraitBgColorChanged = false;
									prefsEditor.putBoolean("ispotraitbgcolorchange", false);
									AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
								}
							}
							else {
								AppSettings.applyTheme(getApplicationContext(), selectedIndex);
								AppSettings.portraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange", false);
								AppSettings.landscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);
							}

							if (AppSettings.useParallelExecutor)
								prefsEditor.apply();
							else prefsEditor.commit();
						}
						AppSettings.reloadKeyboard(getApplicationContext());

						return null;
					}
				}

				if (AppSettings.useParallelExecutor)
					new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new ApplyThemeTask().execute();
			}
			else
			{
				// Same not-cancelable choice as in the ad path, built with currentActivity as its
				// context.
				AlertDialog.Builder alertDialogBuilder
						= new AlertDialog.Builder(currentActivity);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setMessage(
						R.string.Alert_string
				)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {

								class ApplyKeyTransTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										AppSettings.keyTransparency = 255;
										AppSettings.topBgTransparency = 255;

										prefsEditor.putInt("KeyTrans", 255);
										prefsEditor.putInt("transparentTopbg", 255);

										// Yes applies the full theme at selectedIndex before
										// clearing every flag, so the keyboard reload sees no
										// customisation left.
										AppSettings.applyTheme(getApplicationContext(), selectedIndex);
										AppSettings.portraitPhotoSet = false;
										AppSettings.landscapePhotoSet = false;
										prefsEditor.putBoolean("isPhotoSet", false);
										prefsEditor.putBoolean("isLandScapePhotoSet", false);

										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange", false);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);

										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.reloadKeyboard(getApplicationContext());

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyKeyTransTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyKeyTransTask().execute();
							}
						})
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {

								class ApplyBackgroundTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										// The checks run in order: with nothing customised the
										// whole theme is applied, then landscape only if it is
										// free, then portrait only if it is free. With both
										// customised, nothing is applied.
										if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.applyTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitPhotoSet = false;
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											prefsEditor.putBoolean("isLandScapePhotoSet", false);

											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);

										}
										else if(!AppSettings.landscapePhotoSet && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isLandScapePhotoSet", false);
											AppSettings.applyLandscapeTheme(getApplicationContext(), selectedIndex);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
										}
										else if(!AppSettings.portraitPhotoSet	&& AppSettings.portraitBgColorChanged == false)
										{
											AppSettings.portraitPhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
										}

										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.reloadKeyboard(getApplicationContext());

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyBackgroundTask().execute();
							}
						}).show();

			}

			// These writes run on the UI thread right after the task or dialog starts. The task
			// later writes through the same editor.
			prefsEditor.putInt("tmpPos",selectedIndex);

			AppSettings.themeIndex=position;

			AppSettings.reloadKeyboard(getApplicationContext());

			if(AppSettings.useParallelExecutor) prefsEditor.apply();
			else prefsEditor.commit();
		}
	}

	
	/**
	 * Turning the toggle on applies the folder's first theme and starts a select-all repeat.
	 * Turning it off selects the folder's first row alone. Changes made by code under
	 * ignoreCheckChange only clear isOnlineTheme.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Runs even when the change is ignored, so every toggle change marks the theme as not
		// online.
		AppSettings.isOnlineTheme = false;

		if(!ignoreCheckChange)
		{
			prefsEditor.putBoolean("isColorCodeChange", false);
			selectedAll = isChecked;
			prefsEditor.putBoolean("staticTheme", staticTheme);
			AppSettings.staticTheme = staticTheme;
			if(isChecked)
			{
				// Every per-theme key points at item 0 of this folder, and themeIndex 0 matches
				// it.
				prefsEditor.putBoolean("isSelectedAll", true);
				prefsEditor.putString("selectedTheme", themeItems.get(0).first.replace("file:///android_asset/",""));
				prefsEditor.putString("folderName", themeFolder);
				prefsEditor.putInt("folderPosition", folderPosition);
				
				AppSettings.themeIndex=0;

				// The adapter switches to showing every row of the folder as selected.
				themeAdapter.setSelectAll(true);

				// "Select all" starts at the folder's first theme: item 0 plus the folder's offset,
				// set before the dialog or task below reads it.
				selectedIndex = 0;
				switch(folderPosition)
				{
					case 0:
						break;
					case 1:
						// selectedIndex was just set to 0, so each guard holds and the result is
						// the plain offset: folder 1 gives 7, folder 2 gives 14 and folder 3 gives
						// 27.
						if(selectedIndex < 7 )
							selectedIndex+=7;
						break;
					case 2:
						if(selectedIndex < 14 )
							selectedIndex+=14;
						break;
					case 3:
						if(selectedIndex < 27 )
							selectedIndex+=27;
						break;
				}

				// && binds tighter than ||, so a photo triggers the dialog only when the theme is
				// not static, but a changed background colour triggers it even for a static theme.
				// Example: a static theme with portraitPhotoSet true and no colour change skips
				// the dialog.
				if(!staticTheme && (AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet) || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)
				{
					AlertDialog.Builder alertDialogBuilder 
							   = new AlertDialog.Builder(this);
					  alertDialogBuilder.setCancelable(false);
					  alertDialogBuilder.setMessage(
					   R.string.Alert_string  
					     )
						 .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog,int id) {

								class ApplyAllPhotoTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										// Yes drops every customisation, saves isAllRepeat as
										// true, and then starts the repeat with applyAllRepeat
										// instead of reloading the keyboard directly.
										AppSettings.keyTransparency = 255;
										AppSettings.topBgTransparency = 255;

										prefsEditor.putInt("KeyTrans", 255);
										prefsEditor.putInt("transparentTopbg", 255);

										AppSettings.applyTheme(getApplicationContext(), selectedIndex);
										AppSettings.portraitPhotoSet = false;
										AppSettings.landscapePhotoSet = false;
										prefsEditor.putBoolean("isPhotoSet", false);
										prefsEditor.putBoolean("isLandScapePhotoSet", false);

										prefsEditor.putBoolean("isAllRepeat", true);

										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange", false);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);

										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.applyAllRepeat(SubThemeActivity.this);

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyAllPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyAllPhotoTask().execute();
						  }
					     })
						 .setNegativeButton("No",new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog,int id) {

								class ApplyAllBackgroundTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										// No still starts applyAllRepeat, but saves isAllRepeat as
										// false and keeps customisations. The apply order matches
										// the single-row No path, except that the portrait flags
										// are cleared before applyPortraitTheme runs.
										prefsEditor.putBoolean("isAllRepeat", false);

										if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.applyTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitPhotoSet = false;
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											prefsEditor.putBoolean("isLandScapePhotoSet", false);

											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);

										}
										else if(!AppSettings.landscapePhotoSet && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isLandScapePhotoSet", false);
											AppSettings.applyLandscapeTheme(getApplicationContext(), selectedIndex);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
										}
										else if(!AppSettings.portraitPhotoSet	&& AppSettings.portraitBgColorChanged == false)
										{
											AppSettings.portraitPhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
										}

										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.applyAllRepeat(SubThemeActivity.this);

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyAllBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyAllBackgroundTask().execute();
						  }
					     }).show();
				}
				else
				{
					// Static themes apply nothing here and only start the repeat. Non-static
					// themes reset transparency and apply first.
					class ApplyAllTask extends AsyncTask<Void, Void, Void> {
						@Override
						protected Void doInBackground(Void... params) {
							if(!staticTheme) {
								AppSettings.keyTransparency=255;
								AppSettings.topBgTransparency=255;

								prefsEditor.putInt("KeyTrans",255);
								prefsEditor.putInt("transparentTopbg",255);

								if(AppSettings.portraitPhotoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)
								{
									// For a non-static theme, the dialog check already found all
									// four flags false, so this branch needs a flag to have
									// changed since. Its split looks only at landscapePhotoSet:
									// landscape is themed when there is no landscape photo,
									// otherwise portrait is.
									if(!AppSettings.landscapePhotoSet)
									{
										AppSettings.landscapePhotoSet = false;
										prefsEditor.putBoolean("isLandScapePhotoSet",false);

										AppSettings.applyLandscapeTheme(getApplicationContext(),selectedIndex);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);
									}

									else
									{
										AppSettings.portraitPhotoSet = false;
										prefsEditor.putBoolean("isPhotoSet",false);
										AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange",false);
									}
								}
								else
								{
									AppSettings.applyTheme(getApplicationContext(),selectedIndex);
									AppSettings.portraitPhotoSet = false;
									AppSettings.landscapePhotoSet = false;
									prefsEditor.putBoolean("isPhotoSet",false);
									prefsEditor.putBoolean("isLandScapePhotoSet",false);

									AppSettings.portraitBgColorChanged = false;
									prefsEditor.putBoolean("ispotraitbgcolorchange",false);
									AppSettings.landscapeBgColorChanged = false;
									prefsEditor.putBoolean("islandscapebgcolorchange", false);

								}

								prefsEditor.putBoolean("isAllRepeat",true);
								if (AppSettings.useParallelExecutor)
									prefsEditor.apply();
								else prefsEditor.commit();

								AppSettings.applyAllRepeat(SubThemeActivity.this);
							}
							else
							{
								// For a static theme nothing is applied directly. isAllRepeat is
								// saved as true before applyAllRepeat is called.
								prefsEditor.putBoolean("isAllRepeat",true);
								if (AppSettings.useParallelExecutor)
									prefsEditor.apply();
								else prefsEditor.commit();

								AppSettings.applyAllRepeat(SubThemeActivity.this);
							}

							return null;
						}
					}

					if (AppSettings.useParallelExecutor)
						new ApplyAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new ApplyAllTask().execute();
				}

				// tmpPos gets the folder's first global index, computed above.
				prefsEditor.putInt("tmpPos",selectedIndex);
				
				// Falls back to black text and hint when no colour exists at that index. Unlike
				// single selection, only the saved codes change here, not AppSettings.textColor.
				if(SimpleIME.textColors!=null && SimpleIME.textColors.length > selectedIndex) {
					prefsEditor.putInt("textColorCode", SimpleIME.textColors[selectedIndex]);
					prefsEditor.putInt("hintColorCode", SimpleIME.textColors[selectedIndex]);
				}
				else {
					prefsEditor.putInt("textColorCode", Color.BLACK);
					prefsEditor.putInt("hintColorCode", Color.BLACK);
				}
				
				
				//**** Swipe color code
				
				AppSettings.swipeColor = AppSettings.swipeColors[selectedIndex];
				// The swipe colour taken from AppSettings.swipeColors at the same index is saved
				// with the text codes.
				prefsEditor.putInt("swipeColorCode",AppSettings.swipeColor);

				prefsEditor.putBoolean("onlineThemeSelected",false);
				prefsEditor.putString("packName",getPackageName());
				
				if(AppSettings.useParallelExecutor) prefsEditor.apply();
				else prefsEditor.commit();


				// The broadcast tells receivers the theme changed, with fromAlarm true and
				// isOnline false, because isOnlineTheme was cleared at the top of this method.
				AppSettings.themeChanged = true;
				Intent intent=new Intent("KEYBOARD_THEME_CHANGED");
				intent.putExtra("fromAlarm", true);
				intent.putExtra("isOnline", AppSettings.isOnlineTheme);
				sendBroadcast(intent);
			}
			else
			{
				// Unchecked: falls back to row 0 as a single selection and stops the repeat,
				// mirroring a tap on the first row.
				selectedAll = false;
				themeAdapter.setSelectedTheme(themeItems.get(0).first);
				prefsEditor.putInt("theme_no", 0);
				prefsEditor.putBoolean("isSelectedAll", false);
				AppSettings.cancelAllRepeat(SubThemeActivity.this);
				prefsEditor.putString("selectedTheme", themeItems.get(0).first.replace("file:///android_asset/",""));
				prefsEditor.putString("folderName", themeFolder);
				prefsEditor.putInt("folderPosition", folderPosition);

				prefsEditor.putBoolean("onlineThemeSelected",false);
				prefsEditor.putString("packName",getPackageName());

				AppSettings.isOnlineTheme = false;

				selectedIndex = 0;
				// Unchecking always falls back to item 0 of the folder. Only the offsets for
				// folders 0 to 3 appear here.
				switch(folderPosition)
				{
					case 0:
						break;
					case 1:
						selectedIndex += 7;
						break;
					case 2:
						selectedIndex += 14;
						break;
					case 3:
						selectedIndex += 27;
						break;
				}
				
				// Like single selection, this updates AppSettings.textColor and hintColor in
				// memory as well as the saved codes.
				if(SimpleIME.textColors!=null && SimpleIME.textColors.length > selectedIndex) {
					AppSettings.textColor = AppSettings.hintColor = SimpleIME.textColors[selectedIndex];
					
					prefsEditor.putInt("textColorCode", SimpleIME.textColors[selectedIndex]);
					prefsEditor.putInt("hintColorCode", SimpleIME.textColors[selectedIndex]);
				}
				
				AppSettings.swipeColor = AppSettings.swipeColors[selectedIndex];
				prefsEditor.putInt("swipeColorCode",AppSettings.swipeColor);
				
				// Shows no dialog only when nothing is customised. The task's own checks repeat
				// this test and take the first branch unless the flags change in between.
				if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
				{
					class ApplyNoAlertTask extends AsyncTask<Void, Void, Void> {
						@Override
						protected Void doInBackground(Void... params) {

							AppSettings.keyTransparency=255;
							AppSettings.topBgTransparency=255;

							prefsEditor.putInt("KeyTrans",255);
							prefsEditor.putInt("transparentTopbg",255);
							if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
							{
								AppSettings.applyTheme(getApplicationContext(),selectedIndex);
								AppSettings.portraitPhotoSet = false;
								AppSettings.landscapePhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet",false);
								prefsEditor.putBoolean("isLandScapePhotoSet",false);

								AppSettings.portraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange",false);
								AppSettings.landscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);

							}
							else if(!AppSettings.landscapePhotoSet && AppSettings.landscapeBgColorChanged == false)
							{
								AppSettings.landscapePhotoSet = false;
								prefsEditor.putBoolean("isLandScapePhotoSet", false);
								AppSettings.applyLandscapeTheme(getApplicationContext(),selectedIndex);
								AppSettings.landscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);
							}
							else if(!AppSettings.portraitPhotoSet	&& AppSettings.portraitBgColorChanged == false)
							{
								AppSettings.portraitPhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet", false);
								AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
								AppSettings.portraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange",false);
							}


							if (AppSettings.useParallelExecutor)
								prefsEditor.apply();
							else prefsEditor.commit();

							AppSettings.reloadKeyboard(getApplicationContext());

							return null;
						}
					}

					if (AppSettings.useParallelExecutor)
						new ApplyNoAlertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new ApplyNoAlertTask().execute();
				}
				else
				{
					// Same choice as single selection: Yes drops every customisation and applies
					// the whole theme, and No themes only the orientation that is free.
					AlertDialog.Builder alertDialogBuilder 
					   = new AlertDialog.Builder(SubThemeActivity.currentActivity);
					  alertDialogBuilder.setCancelable(false);
					  alertDialogBuilder.setMessage(
					   R.string.Alert_string  
					     )
					     .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog,int id) {

								class ApplyKeyTransTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										AppSettings.keyTransparency = 255;
										AppSettings.topBgTransparency = 255;

										prefsEditor.putInt("KeyTrans", 255);
										prefsEditor.putInt("transparentTopbg", 255);

										AppSettings.applyTheme(getApplicationContext(), selectedIndex);
										AppSettings.portraitPhotoSet = false;
										AppSettings.landscapePhotoSet = false;
										prefsEditor.putBoolean("isPhotoSet", false);
										prefsEditor.putBoolean("isLandScapePhotoSet", false);

										AppSettings.portraitBgColorChanged = false;
										prefsEditor.putBoolean("ispotraitbgcolorchange", false);
										AppSettings.landscapeBgColorChanged = false;
										prefsEditor.putBoolean("islandscapebgcolorchange", false);

										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.reloadKeyboard(getApplicationContext());

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyKeyTransTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyKeyTransTask().execute();
					      }
					     })
					     .setNegativeButton("No",new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog,int id) {

								class ApplyBackgroundTask extends AsyncTask<Void, Void, Void> {
									@Override
									protected Void doInBackground(Void... params) {
										// The No path keeps transparency and any customised
										// orientation. With both orientations customised, it only
										// saves and reloads.
										if(!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.applyTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitPhotoSet = false;
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											prefsEditor.putBoolean("isLandScapePhotoSet", false);

											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);

										}
										else if(!AppSettings.landscapePhotoSet && AppSettings.landscapeBgColorChanged == false)
										{
											AppSettings.landscapePhotoSet = false;
											prefsEditor.putBoolean("isLandScapePhotoSet", false);
											AppSettings.applyLandscapeTheme(getApplicationContext(), selectedIndex);
											AppSettings.landscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
										}
										else if(!AppSettings.portraitPhotoSet	&& AppSettings.portraitBgColorChanged == false)
										{
											AppSettings.portraitPhotoSet = false;
											prefsEditor.putBoolean("isPhotoSet", false);
											AppSettings.applyPortraitTheme(getApplicationContext(), selectedIndex);
											AppSettings.portraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
										}


										if (AppSettings.useParallelExecutor)
											prefsEditor.apply();
										else prefsEditor.commit();

										AppSettings.reloadKeyboard(getApplicationContext());

										return null;
									}
								}

								if (AppSettings.useParallelExecutor)
									new ApplyBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									new ApplyBackgroundTask().execute();
					      }
					     }).show();
					
				}
				
				// Repeats the swipe write made before the dialog, at the same index. There is no
				// reload on this path; the task started above reloads once the user has answered
				// or the task runs.
				AppSettings.swipeColor = AppSettings.swipeColors[selectedIndex];
				prefsEditor.putInt("swipeColorCode",AppSettings.swipeColor);
				prefsEditor.putInt("tmpPos",selectedIndex);
				
				// themeIndex 0 matches row 0, which the adapter now highlights.
				AppSettings.themeIndex=0;

				// apply queues the disk write and returns at once; commit writes before returning.
				if(AppSettings.useParallelExecutor) prefsEditor.apply();
				else prefsEditor.commit();
			}
		}

	}
}
