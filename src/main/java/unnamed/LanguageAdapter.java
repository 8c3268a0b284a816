/*
 * Lists language files by name and highlights the row at AppSettings.selectedLanguage. A tap does
 * the following: it clears the word cache, records the row and parses the numeric language code
 * after the file name's last dot. It then loads that language's dictionaries in the background,
 * saves the choice to shared preferences and tells SimpleIME.instance the language changed. A file
 * name may hold a "(" before the dot; dictionaries use only the text before it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.SimpleIME;

import java.io.File;
import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

	Context context = null;

	ArrayList<String> langFiles;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private LayoutInflater inflater;

	public LanguageAdapter(Context con, ArrayList<String> items) {
		context = con;
		this.langFiles = items;
		prefs =  context.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return langFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return getLanguageFile(position);
	}

	public String getLanguageFile(int position) {
		return langFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LangHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.keypad_lang_item, null);
			holder = new LangHolder();
			holder.label = (TextView) convertView.findViewById(R.id.textlang);
			convertView.setTag(holder);
		}

		holder = (LangHolder) convertView.getTag();
		// The label is the file name up to its last dot, so "Abc.5" is displayed as "Abc".
		String langName = langFiles.get(position).substring(
				0,
				langFiles.get(position).lastIndexOf("."));
		holder.label.setText(langName);
		// Each bind picks the selected or unselected background, so recycled rows never keep a
		// stale highlight.
		if (AppSettings.selectedLanguage == position) {
			convertView.setBackgroundResource(R.drawable.patti_bg_selected);
		} else {
			convertView.setBackgroundResource(R.drawable.patti_bg_unselected);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so words cached for the previous language are not reused.
				AppSettings.wordCache.clear();
				AppSettings.selectedLanguage = position;
				// the language code follows the last dot of the file name
				AppSettings.currentLang = Integer.parseInt(langFiles.get(position)
						.substring(
								langFiles.get(position).lastIndexOf(".") + 1,
								langFiles.get(position).length()));
				// This sets AppSettings.selectedLangName, which is written to preferences just
				// below, so it must run before that putString.
				loadDictionaries(langFiles.get(position).toString());
				prefsEditor.putInt("CurrLang", AppSettings.currentLang);
				prefsEditor.putInt("SelectLang", AppSettings.selectedLanguage);
				prefsEditor.putString("SelectLangName", AppSettings.selectedLangName);
				prefsEditor.commit();

				// Called after the commit; notifyDataSetChanged then moves the highlight to the
				// new row.
				SimpleIME.instance.onLanguageChanged();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionaries(String file) {
		String actualLang = "";
		if (file.contains("(")) {
			actualLang = file.substring(0, file.indexOf("(", 0));
		} else {
			if (file.indexOf(".", 0) >= 0)
				actualLang = file.substring(0, file.indexOf(".", 0));
			else
				actualLang = file;
		}

		AppSettings.selectedLangName = actualLang;

		File langPackFile = new File(AppSettings.dataDir + "/dictionaries/" + actualLang
				+ ".txt");
		// The dictionary is loaded only if the file exists. useParallelExecutor chooses the
		// thread-pool executor, so the loaders can run at the same time instead of one after
		// another on AsyncTask's default serial executor.
		if (langPackFile.exists()) {
			if (AppSettings.useParallelExecutor)
				new CacheLoader(context).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, langPackFile);
			else
				new CacheLoader(context).execute(langPackFile);
		}

		// No separator is added between userDictDir and the base name, so userDictDir must already
		// end with one.
		File userDicFile = new File(AppSettings.userDictDir + actualLang + ".txt");
		if (userDicFile.exists()) {
			if (AppSettings.useParallelExecutor)
				new UserDictionaryLoader(context).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, userDicFile);
			else
				new UserDictionaryLoader(context).execute(userDicFile);
		}

	}

	/**
	 * Holds the label of one inflated row, kept as its tag.
	 */
	static class LangHolder {
		protected TextView label;
	}
}
