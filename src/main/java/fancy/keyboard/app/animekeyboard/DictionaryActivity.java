/*
 * Lists keyboard dictionaries and downloads missing ones from a remote server. onCreate fills the
 * list with the files already in the data directory's dictionaries folder, marked as downloaded,
 * then starts a RemoteFetchTask whose onDictionariesLoaded callback appends server entries not yet
 * on the device. Tapping an entry that is not downloaded runs a background task that streams the
 * file into that same folder while a full-screen donut dialog shows percent progress, then marks
 * the entry by its list position. A drop-down popup offers share, rate, privacy and developer-page
 * links, and leaving through back shows an interstitial ad when one has loaded.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdsHelper;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.Credentials;
import unnamed.DictionaryAdapter;
import unnamed.DictionaryItem;
import unnamed.RemoteFetchTask;
import unnamed.RemoteItem;
import unnamed.ResultListener;

/**
 * Serves as its own list click handler and as the listener for the remote fetch results.
 */
public class DictionaryActivity extends Activity implements ResultListener,
		OnItemClickListener {
	/**
	 * Raw names from the local folder listing, with the .txt extension kept; onDictionariesLoaded
	 * compares server names against these, so both sides use full file names.
	 */
	String[] dictionaryFiles;
	DictionaryAdapter adapter;
	ListView listView;
	/**
	 * Backing list for the adapter: local entries first, in folder order, then server-only entries
	 * appended later; positions in this list also serve as indices for the download task.
	 */
	ArrayList<DictionaryItem> dictionaries = new ArrayList<DictionaryItem>();
	SharedPreferences prefs;
	ImageButton settingsButton;

	/**
	 * Rebuilt on each settings tap; the item listeners dismiss whichever popup was created last.
	 */
	PopupWindow popupWindow;
	String menuItems[] = { "Setting", "Tell Your Friend", "Rate Us","Follow On Facebook" };
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dictionary);

		AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));
		// Loading starts here so the ad can be ready by the time onBackPressed checks isLoaded.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		
		// Holds the rate flags that onItemClick reads and writes.
		prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		settingsButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSettingsPopup(getApplicationContext(), settingsButton);
			}
		});
		

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		// File.list returns bare names; a file en.txt becomes the entry en after the extension is
		// stripped below.
		dictionaryFiles = new File(AppSettings.dataDir + "/dictionaries")
				.list();

		for (String name : dictionaryFiles) {
			name = name.replace(".txt", "");
			dictionaries.add(new DictionaryItem(name, true));
		}
		adapter = new DictionaryAdapter(this, dictionaries);
		listView.setAdapter(adapter);
		// Both branches run the same fetch; the flag only chooses between the default serial
		// executor and the shared thread pool, where the fetch does not queue behind other tasks.
		if (!AppSettings.useParallelExecutor)
			new RemoteFetchTask(this, AppConfig.packageId, "Dictionary")
					.execute();
		else
			new RemoteFetchTask(this, AppConfig.packageId, "Dictionary")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	@SuppressLint("NewApi")
	public void showSettingsPopup(final Context context, ImageButton button) {
		popupWindow = new PopupWindow(this);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View layout = getLayoutInflater().inflate(R.layout.pop_window, null);
		popupWindow.setContentView(layout);

		LinearLayout mTellFrinds = (LinearLayout) layout.findViewById(R.id.lltellurfrd);
		LinearLayout mRateUs = (LinearLayout) layout.findViewById(R.id.llrateus);
		LinearLayout mFollowOnfb = (LinearLayout) layout.findViewById(R.id.ll_followonfb);
		LinearLayout llpri = (LinearLayout) layout.findViewById(R.id.ll_privacy);
		llpri.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse
								  ("http://apps.example/privacy-policy.html"));
				      
				      // resolveActivity returns null when no app can open the link; nothing opens
				      // then, but the popup still closes.
				      if (intent.resolveActivity(getPackageManager()) != null) {
				    	  startActivity(intent);
				      }
				}
		     catch (android.content.ActivityNotFoundException anfe) {
		            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
		     }
				popupWindow.dismiss();
			}
		});

		mTellFrinds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The subject is the app name and the body is share_message with the package
					// name appended directly, with no separator; any failure is swallowed so the
					// popup still closes.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name));
					intent.putExtra(
							Intent.EXTRA_TEXT,
							getResources().getString(R.string.share_message)
									+ getPackageName());
					startActivity(Intent.createChooser(intent, "Choose one"));
				} catch (Exception e) {
				}
				popupWindow.dismiss();
			}
		});

		mRateUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tries the store app's market scheme first, and if no activity handles it, opens
				// the web page for the same package id.
				Uri uri = Uri.parse("market://details?id="
						+ context.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ context.getPackageName())));
				}
				popupWindow.dismiss();
			}
		});

		mFollowOnfb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent fbintent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=example+developer"));

				startActivity(fbintent);
				popupWindow.dismiss();
			}
		});
		// Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		// Drops the popup below the settings button, offset 20 pixels down from its bottom edge.
		popupWindow.showAsDropDown(button, 0, 20);

	}


	@Override
	public void onBackPressed() {
		try
		{
			// The ad is shown only if it has already finished loading; any exception is ignored so
			// that super.onBackPressed still runs and the activity closes.
			if(interstitialAd.isLoaded())
				interstitialAd.show();
		}
		catch(Exception e)
		{
			
		}
		super.onBackPressed();
	}
	/**
	 * Item results are ignored; this screen uses only the dictionary callback.
	 */
	@Override
	public void onItemsLoaded(ArrayList<RemoteItem> items) {

	}

	@Override
	public void onDictionariesLoaded(String[] dictionaries) {
		// Local names are copied into a list so contains can be used; server names are matched
		// with their .txt extension still on, as File.list returns them.
		ArrayList<String> downloaded = new ArrayList<String>(
				Arrays.asList(dictionaryFiles));
		// the server's dictionaries that are not on the device yet, to download
		for (String file : dictionaries)
			if (!downloaded.contains(file))
				this.dictionaries.add(new DictionaryItem(file.replace(".txt", ""), false));


		// Appended entries appear as not downloaded.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConnectionRequired(boolean forImages) {
		// The same message is shown whether or not forImages is set.
		Toast.makeText(this, "Connect Internet to get more dictionaries Online",
				Toast.LENGTH_LONG).show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// When doRate is set, every list tap stores 2 in rateCount.
		if (prefs.getBoolean("doRate", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("rateCount", 2);
			editor.commit();
		}
		final DictionaryItem item = (DictionaryItem) parent
				.getItemAtPosition(position);
		if (!item.isDownloaded) {
			// The Integer parameter is the tapped position, kept in currentIndex so that the
			// result flags the same entry.
			AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>() {
				int currentIndex;
				DonutProgress progressView;
				Dialog progressDialog;

				@Override
				protected Boolean doInBackground(Integer... params) {
					currentIndex = params[0];
					InputStream input = null;
					OutputStream output = null;
					HttpURLConnection connection = null;
					try {
						URL url = new URL(
								"http://downloads.example/admin/apps/com.example.photokeyboard/Dictionary/"
										+ item.name + ".txt");
						connection = (HttpURLConnection) url.openConnection();
						// Requests an uncompressed body so that getContentLength matches the bytes
						// read and the percentage stays correct.
						connection.setRequestProperty("Accept-Encoding",
								"identity");
						connection.connect();

						// A response other than 200 fails before the local file is created.
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							return false;
						}

						// Is -1 when the server sends no length; progress is then never published
						// and the donut keeps its initial value.
						int fileLength = connection.getContentLength();

						// download the file
						input = connection.getInputStream();
						// false means overwrite; the file gets the entry name plus .txt, the name
						// the folder listing returns on the next launch.
						output = new FileOutputStream(new File(
								AppSettings.dataDir + "/dictionaries/"
										+ item.name + ".txt"), false);

						byte data[] = new byte[4096];
						long total = 0;
						int count;
						// Reads take up to 4096 bytes each; with fileLength 8192, two full reads
						// give total 8192 and progress 100, and a long total keeps total * 100
						// from overflowing on large files.
						while ((count = input.read(data)) != -1) {
							// allow canceling with back button
							if (isCancelled()) {
								Log.i("DownloadTask", "Cancelled");
								input.close();
								// The partial file is deleted so that a cancelled download is not
								// listed as present on the next launch.
								new File(AppSettings.dataDir + "/dictionaries/" + item.name + ".txt").delete();
								return false;
							}
							total += count;
							// publishing the progress....
							if (fileLength > 0)// only if total length is known
								publishProgress((int) (total * 100 / fileLength));
							output.write(data, 0, count);
						}
					} catch (MalformedURLException mue) {
						mue.printStackTrace();
						return false;
					} catch (IOException ie) {
						ie.printStackTrace();
						// no partial dictionary is left to be listed as downloaded
						if (output != null)
							new File(AppSettings.dataDir + "/dictionaries/" + item.name + ".txt").delete();
						return false;
					} finally {
						// If closing throws, the task reports false even when the copy finished.
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException e) {
							return false;
						}
						if (connection != null)
							connection.disconnect();
					}
					return true;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					// progressView is set in onPreExecute, which runs on the UI thread before any
					// progress can be published.
					progressView.setProgress(progress[0]);
					super.onProgressUpdate(progress);
				}

				@Override
				protected void onPreExecute() {

					// A non-cancelable full-screen dialog covers the list, so no other entry can
					// be tapped while this download runs.
					progressDialog = new Dialog(DictionaryActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

					progressDialog.setCancelable(false);
					View dialogView = getLayoutInflater().inflate(
							R.layout.dict_loading_dialog, null);
					progressView = (DonutProgress) dialogView
							.findViewById(R.id.donut_prog);
					progressDialog.setContentView(dialogView);
					progressDialog.show();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onDownloadFinished(result);
				}

				protected void onDownloadFinished(boolean isSuccessful) {

					try {
						// Dismissal is guarded and its exceptions are swallowed, for example when
						// the window has already gone.
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {
					}
					if (isSuccessful) {
						// Indexing by position works because the adapter is built on this same
						// list; both flags are set so the row shows the entry as present and
						// usable.
						dictionaries.get(currentIndex).isDownloaded = true;
						dictionaries.get(currentIndex).available = true;
						adapter.notifyDataSetChanged();
					}
					super.onPostExecute(isSuccessful);

				}

			};
			if (!AppSettings.useParallelExecutor) {
				downloadTask.execute(position);
			} else {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						position);
			}
		} else {
			showToast(item.name + " Dictionary was already downloaded");
		}
	}

	private void showToast(String message) {
		// Concatenating with an empty string turns a null message into the text null instead of
		// throwing.
		Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT)
				.show();
	}
}
