/*
 * Shows a pack's online themes in an auto-scrolling pager and links to the pack's store page.
 * onCreate shows a loading dialog and resets the notification count. If the device is connected,
 * it starts ThemeLoadTask, which fetches the theme folder list off the UI thread into
 * ThemeConfig.themeFolders. onPostExecute then closes the dialog and puts one ThemeFragment per
 * folder into the pager and page indicator. The pager, the dialog and the running instance sit in
 * static fields that onDestroy clears, and a tap on the store button sets storeOpened so that
 * onResume can open AddAppDialogActivity once the pack is installed.
 */
package fancy.keyboard.app.animekeyboard.onlineViewPager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.mApp;
import fancy.keyboard.app.animekeyboard.receivers.AddAppDialogActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ConnectivityChecker;
import unnamed.RemoteSync;
import unnamed.ThemeConfig;
import unnamed.ThemeFragment;

/*
 * Class : OnlineViewPagerActivity.java
 * 
 * Descrption : Preview list of online themes.
 */
public class OnlineViewPagerActivity extends FragmentActivity {
	/**
	 * Static; stays null until populatePager assigns it, and is null again after onDestroy.
	 */
	public static AutoScrollViewPager pager;

	private ThemePagerAdapter pagerAdapter;
	private CirclePageIndicator indicator;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	public static OnlineViewPagerActivity instance;
	ArrayList<ThemeFragment> themes = new ArrayList<>();
	/**
	 * Holds the same value as packName; this is the pack sent to RemoteSync when fetching the
	 * folder list.
	 */
	String themePackName = null;
	private String packName;
	private InterstitialAd interstitialAd;
	/**
	 * Static, and replaced by each showLoadingDialog call, so dismissLoadingDialog acts on
	 * whichever dialog was made last.
	 */
	public static ProgressDialog loadingDialog;
	/**
	 * Set when the store link is tapped, and cleared in onResume once the pack is installed.
	 */
	boolean storeOpened;
	
	@Override
	protected void onDestroy() {
		// The keep-screen-on flag set in onCreate is cleared here before the window goes away, and
		// the loading dialog with it; the statics let go of this screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dismissLoadingDialog();
		loadingDialog = null;
		pager = null;
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_online_view_pager);
		AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));
		// The loading dialog is shown before the network check; it goes when the list has loaded
		// or failed, or offline; dismissLoadingDialog is static so other classes can close it.
		showLoadingDialog();

		/** reset notification count */
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		try {
			getIntent().getBooleanExtra("frmPushNotification", false);
			editor.putInt("nCount", 0);
			// The same flag picks apply (asynchronous write) or commit (synchronous write) here,
			// and the thread-pool or default serial executor for the load task below.
			if (AppSettings.useParallelExecutor) {
				editor.apply();
			} else {
				editor.commit();
			}
		} catch (Exception e) {
		}

		/** Preview themes */
		instance = this;
		packName = getIntent().getStringExtra("packName");
		themePackName = packName;
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("themeName"));

		// When offline, no task runs: the dialog closes at once and the pager stays empty.
		if (ConnectivityChecker.getInstance(this).isConnected(this)) {
			if (AppSettings.useParallelExecutor)
				new ThemeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new ThemeLoadTask().execute();
		} else {
			dismissLoadingDialog();
			Toast.makeText(this, "Please Connect to Internet!!!!", Toast.LENGTH_LONG).show();
		}

		((ImageButton) findViewById(R.id.BackButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					storeOpened = true;
					// storeOpened is set before the launch, so it stays true even if starting the
					// store throws and the exception is swallowed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packName)));
				} catch (Exception e) {
				}

			}
		});

	}

	/** Back from the store with the pack installed: AddAppDialogActivity offers to apply its themes. */
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag first means later resumes do not open the dialog again for the same
		// store visit.
		if (storeOpened && mApp.isPackageInstalled(this, packName)) {
			storeOpened = false;
			startActivity(new Intent(this, AddAppDialogActivity.class).putExtra("packName", packName));
		}
	}

	@Override
	public void onBackPressed() {
		// Any exception from the ad is swallowed, so super.onBackPressed is always reached.
		try {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	/**
	 * Pages are the fragments of the list passed in, which is the activity's themes list; getCount
	 * follows that list's current size.
	 */
	class ThemePagerAdapter extends FragmentPagerAdapter {
		private List<ThemeFragment> fragments;

		public ThemePagerAdapter(FragmentManager fm, List<ThemeFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	public class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the default pack name is in place
			// before the fetch starts.
			ThemeConfig.defaultPackName = "com.mykeyboard.myphotokeyboard";
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			return loadThemes(arg0);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissLoadingDialog();
			populatePager(result);
		}

		public Boolean loadThemes(Void... arg0) {
			try {
				// Any exception gives false; onPostExecute then only closes the dialog and
				// populatePager builds nothing, which leaves an empty screen with no message.
				ThemeConfig.themeFolders = new RemoteSync().fetchThemeFolders(themePackName);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		protected void populatePager(Boolean result) {
			if (result) {
				int noOfThemes = ThemeConfig.themeFolders.length;
				for (int i = 0; i < noOfThemes; i++) {
					ThemeFragment fragment = new ThemeFragment();
					// Each fragment gets its folder, its index in the list and the pack name; with
					// 3 folders the indexes are 0 to 2.
					fragment.setup(ThemeConfig.themeFolders[i], i, packName);
					themes.add(fragment);
				}
				pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), themes);
				pager = (AutoScrollViewPager) findViewById(R.id.pager);
				pager.setAdapter(pagerAdapter);
				indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(pager);
				// Auto scroll starts right away; the listener below steers its direction.
				pager.startAutoScroll();
				// The page count is copied into a final local so the anonymous listener can read
				// it.
				final int count = ThemeConfig.themeFolders.length;
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						indicator.setCurrentItem(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// reverse the auto-scroll direction at either end
						if (position == (count - 1)) {
							// On the last page the direction flips to LEFT, and on the first page it
							// flips to RIGHT, so auto scroll bounces between the ends. With a single
							// page, position 0 is also the last page, so the direction is always
							// LEFT.
							pager.setDirection(AutoScrollViewPager.LEFT);
						} else if (position == 0) {
							pager.setDirection(AutoScrollViewPager.RIGHT);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

			}

		}

	}

	public void showLoadingDialog() {
		loadingDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// requestFeature must come before the window has content, so it runs before both show and
		// setContentView.
		loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.theme_load_dialog, null);
		ImageView loadingImg = (ImageView) layout.findViewById(R.id.imageDialog);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
		// The rotation starts on the image before the layout is attached to the dialog.
		loadingImg.startAnimation(anim);
		loadingDialog.show();
		loadingDialog.setContentView(layout);
	}

	/**
	 * Null-checked, so calling it before any dialog exists, or after onDestroy, does nothing.
	 */
	public static void dismissLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

}
