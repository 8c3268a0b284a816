/*
 * Guides the user through enabling this app's input method and making it the default, then hands
 * off to StartActivity. Each focus change re-reads both states into static flags and swaps the
 * buttons, step image and hint text to match. The enable button opens input-method settings and
 * schedules a StatusTask every 500 ms on AppSettings.timer. onWindowFocusChanged cancels that task
 * once the keyboard is enabled. On Lollipop and later it also asks for usage-access permission,
 * and back shows a loaded interstitial before closing the task.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Timer;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.StatusTask;

public class MainActivity extends Activity
{
	ImageButton enableButton;
	ImageButton switchButton;
	ImageButton finishButton;

	TextView popupText,messageText;
	ImageView numberImage;
	/**
	 * Static so other classes can read the last result; both flags are refreshed in onCreate and
	 * on every focus change.
	 */
	public static boolean keyboardEnabled;
	public static boolean keyboardDefault;
	// timer job to monitor status of keyboard
	StatusTask timerTask;

	private InterstitialAd interstitialAd;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));

		// Created here but only scheduled from the enable button, which replaces it with a fresh
		// task.
		timerTask = new StatusTask(getApplicationContext(), true);

		enableButton = (ImageButton)findViewById(R.id.btn_enable);
		switchButton = (ImageButton)findViewById(R.id.btn_switch);
		finishButton = (ImageButton)findViewById(R.id.btn_finish);
		numberImage = (ImageView)findViewById(R.id.img_number);
		popupText = (TextView)findViewById(R.id.img_popup);
		messageText = (TextView)findViewById(R.id.img_text);


		// Starts loading the interstitial early so onBackPressed can find it ready.
		loadAd();

		MainActivity.keyboardEnabled = isImeEnabled();
		MainActivity.keyboardDefault = isDefaultImeSet();

		// With setup already complete the wizard is skipped, though the rest of onCreate still
		// runs after finish.
		if(keyboardDefault && keyboardEnabled)
		{
			startActivity(new Intent(this, StartActivity.class));
			finish();
		}

		enableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				Intent gotoSettings = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivityForResult(gotoSettings, 0);

				// Both the timer and the task are replaced on every click because a
				// java.util.TimerTask can be scheduled only once; scheduling the same task again
				// throws IllegalStateException.
				AppSettings.timer.purge();
				AppSettings.timer = null;
				AppSettings.timer = new Timer();

				if(timerTask != null)
					timerTask.cancel();
				timerTask = null;
				timerTask = new StatusTask(getApplicationContext(),  true);
				// The first run comes after 500 ms, then one every 500 ms at a fixed rate until
				// the task is cancelled.
				AppSettings.timer.scheduleAtFixedRate(timerTask, 500, 500);
			}
		});


		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the system dialog for choosing the active input method; a Toast appears if
				// the service is unavailable.
				InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imeManager != null) {
					imeManager.showInputMethodPicker();
				}
				else
					Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				Intent mainIntent = new Intent(MainActivity.this, StartActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			boolean granted = false;
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// Only MODE_ALLOWED counts as granted; any other mode, including MODE_DEFAULT, brings
			// up the permission dialog on each onCreate.
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
			if (mode == AppOpsManager.MODE_ALLOWED) {
				granted = true;
			}
			if(granted == false)
			{
				showUsagePermissionDialog();
			}
		}
	}

	private void loadAd() {

		interstitialAd = new InterstitialAd(MainActivity.this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		final AdRequest request = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(request);

	}

	private void showUsagePermissionDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Notification");
		alertDialog.setMessage("Android Lolipop needs special permission to work "+getResources().getString(R.string.app_name)+" App.\n\n" + "Without permission App Will Not Work properly.");
		alertDialog.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Opens the system usage-access screen in a new task.
				Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 7);
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	private boolean isImeEnabled()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> enabledInputMethods = inputManager.getEnabledInputMethodList();
		// Matches a substring of the list's string form, so any enabled input method whose
		// description contains this package name counts.
		return enabledInputMethods.toString().contains(this.getApplicationContext().getPackageName());
	}

	private boolean isDefaultImeSet()
	{
		// Reads the default input method as a flattened component name and compares it with this
		// app's SimpleIME component; the result is true only when both package and class match.
		String defaultKeyboardID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName defaultComponent = ComponentName.unflattenFromString(defaultKeyboardID);

		ComponentName animeKeyboard = new ComponentName(getApplicationContext(), SimpleIME.class);
		return animeKeyboard.equals(defaultComponent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Once the keyboard is enabled the polling task is no longer needed, so it is cancelled,
		// with any exception from cancel ignored.
		MainActivity.keyboardEnabled = isImeEnabled();
		if(MainActivity.keyboardEnabled)
			try{ if(timerTask != null)timerTask.cancel();}catch(Exception e){}

		MainActivity.keyboardDefault = isDefaultImeSet();

		// States are applied in order: not enabled shows step 1 with the enable button, enabled
		// shows the switch step, and the default block below runs last, so it overrides the switch
		// step with the finish button.
		if(MainActivity.keyboardEnabled) {
			enableButton.setVisibility(View.GONE);
			switchButton.setVisibility(View.VISIBLE);
			numberImage.setBackgroundResource(R.drawable.number_switch);
			popupText.setText("You can set additional language \n See keyboard features");
			popupText.setBackgroundResource(R.drawable.popup_finish);
		}
		else {
			enableButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.GONE);
			popupText.setText("Select Anime Keyboard \n As Your Default Input Method");
			numberImage.setBackgroundResource(R.drawable.number1);
			popupText.setBackgroundResource(R.drawable.popup_switch);
		}
		if(MainActivity.keyboardDefault) {
			switchButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
			numberImage.setBackgroundResource(R.drawable.number_finish);
			popupText.setText("Select Anime Keyboard \n Language & Input Settings");
			popupText.setBackgroundResource(R.drawable.popup);
		}

		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onBackPressed() {

		// With an ad ready, finishing is deferred to the listener's onAdClosed, so the app closes
		// only after the user dismisses the ad.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();

					// Starts the next ad load, then finishAffinity finishes this activity and
					// those below it in the task that share its affinity.
					loadAd();
					finishAffinity();
				}
			});
		} else {
			// No ad is loaded, so the app closes at once.
			finishAffinity();

		}



	}
}
