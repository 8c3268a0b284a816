/*
 * Turns each alarm into a KEYBOARD_THEME_CHANGED broadcast, flagged fromAlarm and carrying
 * AppSettings.isOnlineTheme, unless AppSettings.skipNextNotif is set. In that case it sends
 * nothing and clears the flag, so one set flag skips exactly one alarm.
 */
package fancy.keyboard.app.animekeyboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.AppSettings;

public class MyNewNotifReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent i) {
		Log.d("word", "newnotif receiver");

		if (AppSettings.skipNextNotif == false) {
			Log.d("word", "newnotif receiver ifff");
			Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
			intent.putExtra("fromAlarm", true);
			intent.putExtra("isOnline", AppSettings.isOnlineTheme);
			context.sendBroadcast(intent);
		} else {
			Log.d("word", "newnotif receiver elseee");
			AppSettings.skipNextNotif = false;
		}
	}
}
