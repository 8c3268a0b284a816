/*
 * Lets the user crop the pending photo to the keyboard's aspect ratio, then scales it to the
 * stored keyboard size and saves it as the portrait or landscape keyboard background. onCreate
 * picks the orientation from the "flg" extra, resolves the temp photo file and decodes it into the
 * crop view. The save button may first show an interstitial ad, then hands the crop to
 * SaveImageTask. On success that task writes a fixed PNG, registers it, updates the AppSettings
 * flags and preferences, and schedules a daily notification before the activity closes.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ImageRegistry;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CropActivity extends Activity implements OnClickListener {

	CropImageView cropImageView;
	/**
	 * A true "flg" extra switches this to landscape.
	 */
	boolean portrait = true;
	SharedPreferences.Editor prefsEditor;
	Bitmap sourceBitmap;
	/**
	 * backAd is read only inside the try block in onBackPressed, so a null value there just skips
	 * the ad.
	 */
	private InterstitialAd backAd,saveAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_crop);
		AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

		loadInterstitialAd();

		SharedPreferences prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Default keyboard heights are a third of the screen height for portrait and half the
		// width for landscape, applied only while the stored value is still -1. On a 1080x1920
		// screen that gives 640 and 540.
		int pH = (int) (metrics.heightPixels / 3.0D);
		int lH = metrics.widthPixels / 2;
		if (AppSettings.portraitHeight == -1) {
			AppSettings.portraitHeight = pH;
		}
		if (AppSettings.landscapeHeight == -1) {
			AppSettings.landscapeHeight = lH;
		}
		// The photo comes from StartActivity's file if set, else ChoosePhotoActivity's, else
		// temp_photo.jpeg on external storage when it is mounted, or in the internal files dir
		// when it is not.
		if (StartActivity.tempPhotoFile == null) {
			if (ChoosePhotoActivity.tempPhoto != null)
				StartActivity.tempPhotoFile = ChoosePhotoActivity.tempPhoto;
			else {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					StartActivity.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
				else {
					StartActivity.tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
				}
			}
		}
		// decodeFile returns null for a missing or unreadable file, which leads to the error toast
		// and exit below.
		sourceBitmap = BitmapFactory.decodeFile(StartActivity.tempPhotoFile.getAbsolutePath());

		findViewById(R.id.BackButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});

		Bundle b = getIntent().getExtras();
		// Assumes the launching intent carries extras, since getExtras() is used without a null
		// check.
		if (b.getBoolean("flg")) {
			portrait = false;
		} else {
			portrait = true;
		}
		cropImageView = (CropImageView) findViewById(R.id.imageView1);
		cropImageView.setFixedAspectRatio(true);
		if (portrait) {
			// The crop frame is locked to 10:6 for portrait and 10:4 for landscape.
			cropImageView.setAspectRatio(10, 6);
		} else {
			cropImageView.setAspectRatio(10, 4);
		}
		if (sourceBitmap != null)
			cropImageView.setImageBitmap(sourceBitmap);
		else {
			Toast.makeText(getApplicationContext(), "Error crop image or Permission not Granted!", Toast.LENGTH_LONG).show();
			onBackPressed();
		}

		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	/**
	 * Replaces saveAd with a new instance and starts loading it. This runs in onCreate and again
	 * after each save ad closes.
	 */
	private void loadInterstitialAd() {

		saveAd = new InterstitialAd(this);
		saveAd.setAdUnitId(getString(R.string.full));
		AdRequest adRequestSave = new AdRequest.Builder().build();
		saveAd.loadAd(adRequestSave);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save_btn:
			// With an ad ready, cropping and saving wait until the ad is closed. Without one, they
			// run at once. Both paths treat a null or failed crop the same way.
			if (saveAd.isLoaded()) {
				saveAd.show();
				saveAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd();
						Bitmap bm = null;
						try {
							bm = cropImageView.getCroppedImage();
						} catch (Exception e) {
						}
						if (bm != null)
							new SaveImageTask(bm).execute();
						else {
							Toast.makeText(getApplicationContext(), "error cropping image", Toast.LENGTH_LONG).show();
							onBackPressed();
						}
					}
				});
			} else {
				Bitmap bm = null;
				try {
					bm = cropImageView.getCroppedImage();
				} catch (Exception e) {
				}
				if (bm != null)
					new SaveImageTask(bm).execute();
				else {
					Toast.makeText(getApplicationContext(), "error cropping image", Toast.LENGTH_LONG).show();
					onBackPressed();
				}
			}
		// The save case falls through into default, which only breaks.
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		try {
			if (backAd.isLoaded()) {
				backAd.show();
			}
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	/**
	 * Cancels any earlier alarm for the same PendingIntent, then sets a daily repeating wake-up
	 * alarm. The first firing is taken from now plus alarmOffsetMillis, with the hour, minute and
	 * second replaced. For example, with a one-day offset and 09:00:00 it first fires at 9 o'clock
	 * the next day. Milliseconds keep the current value.
	 */
	private void scheduleDailyNotification() {
		Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
		PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pending);

		Calendar cal = Calendar.getInstance();

		long cTm = System.currentTimeMillis() + AppSettings.alarmOffsetMillis;
		cal.setTimeInMillis(cTm);
		// Only queued on the editor. It is saved by the apply or commit that onPostExecute runs
		// after this method.
		prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
		cal.set(Calendar.MINUTE, AppSettings.alarmMinute);
		cal.set(Calendar.SECOND, AppSettings.alarmSecond);

		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);

	}

	/**
	 * Saves the cropped bitmap off the UI thread behind a non-cancelable dialog. It returns false
	 * on any write failure, so onPostExecute only updates state after a successful save.
	 */
	class SaveImageTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog progressDialog;
		Bitmap bitmap;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CropActivity.this);
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// There is one fixed file per orientation in internal storage, and each save
			// overwrites the previous image.
			File portraitSource = new File(getFilesDir().getAbsolutePath()+"/keyboard_image.png");
			File landscapeSource = new File(getFilesDir().getAbsolutePath()+"/keyboard_image_land.png");
			try {
				// resize it as per the keyboard size
				if (portrait) {
					// The bitmap is scaled to the configured keyboard size without filtering. PNG
					// is lossless, so the quality value of 100 has no effect.
					bitmap = Bitmap.createScaledBitmap(bitmap, AppSettings.portraitWidth, AppSettings.portraitHeight, false);
					FileOutputStream out = new FileOutputStream(portraitSource);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, AppSettings.landscapeWidth, AppSettings.landscapeHeight, false);
					FileOutputStream out = new FileOutputStream(landscapeSource);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}


			} catch (FileNotFoundException e) {
				return false;
			} catch (Exception e) {
				// Other failures toast and leave the screen from the UI thread, since a toast and
				// navigation cannot run on the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getApplicationContext(), "Image Set failed. try again", Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
						}
						onBackPressed();
					}
				});
				return false;
			}
			// The file is registered only after a successful write.
			ImageRegistry.getInstance(getApplicationContext()).register(portrait ? portraitSource : landscapeSource);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result.booleanValue()) {
				// The temp photo is deleted only after a successful save, so a failed attempt can
				// be retried with the same photo.
				if (StartActivity.tempPhotoFile.exists())
					StartActivity.tempPhotoFile.delete();
				if (portrait) {
					// Marks the photo as set and clears the background-color flag for this
					// orientation, both in memory and in preferences.
					AppSettings.portraitPhotoSet = true;
					prefsEditor.putBoolean("isPhotoSet", true);
					AppSettings.portraitBgColorChanged = false;
					prefsEditor.putBoolean("ispotraitbgcolorchange", false);
				} else {
					AppSettings.landscapePhotoSet = true;
					prefsEditor.putBoolean("isLandScapePhotoSet", true);
					AppSettings.landscapeBgColorChanged = false;
					prefsEditor.putBoolean("islandscapebgcolorchange", false);
				}
				scheduleDailyNotification();
				// apply writes in the background, while commit blocks until the write finishes.
				if (AppSettings.useParallelExecutor){
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				CropActivity.this.setResult(RESULT_OK);
			} else {
				CropActivity.this.setResult(RESULT_CANCELED);
			}
			// Both outcomes leave through onBackPressed, after the result code has been set.
			onBackPressed();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the decoded source bitmap's pixels when the activity is destroyed.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}
}
