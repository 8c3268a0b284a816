/*
 * Asks, after a theme pack is installed, whether to apply its themes. onCreate reads packName from
 * the intent, looks up the app label and puts it in the question; with no extras or an unknown
 * package it finishes at once. Yes opens OnlineSubThemeActivity with packName and fromDialog set,
 * and both buttons close this dialog.
 */
package fancy.keyboard.app.animekeyboard.receivers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.online.OnlineSubThemeActivity;

import unnamed.AdsHelper;

/*
 * Class : AddAppDialogActivity.java
 * 
 * Descrption : Dialog activity to ask whether to apply theme after theme app install.
 */
public class AddAppDialogActivity extends Activity implements View.OnClickListener {

	String packName, appLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resources turn off the window animation, so the dialog appears without a
		// transition.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_add_app_dialog);
		Intent intent = getIntent();
		AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));
		if (intent.getExtras() == null) {
			finish();
			return;
		}
		packName = intent.getStringExtra("packName");
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(packName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// For an unknown package there is no label to show, so the dialog closes.
			ai = null;
			Log.d("main", "Exceptin : " + e);
			finish();
			return;
		}
		// Appending an empty string turns the CharSequence label into a String.
		appLabel = getPackageManager().getApplicationLabel(ai) + "";

		View OKButton = findViewById(R.id.btn_pos);
		OKButton.setOnClickListener(this);
		View NoButton = findViewById(R.id.btn_neg);
		NoButton.setOnClickListener(this);
		TextView desc = (TextView) findViewById(R.id.textView1);
		desc.setText(appLabel + " Theme Successfully Installed.\n" + "Do you want to apply these theme?");
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_pos:
			Intent intent = new Intent(getApplicationContext(), OnlineSubThemeActivity.class);
			// NO_HISTORY keeps the opened screen out of the back stack once the user leaves it,
			// and EXCLUDE_FROM_RECENTS keeps its task out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("packName", packName);
			intent.putExtra("fromDialog", true);
			startActivity(intent);
			// Finishing here means back from the opened screen does not return to this dialog.
			finish();
			break;
		case R.id.btn_neg:
			finish();
			break;
		}
	}

}
