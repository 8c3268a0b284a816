/*
 * Lists language names with a checkbox each and keeps the shared AppSettings selection in step
 * with those boxes. Each selected language is stored in AppSettings.selectedLanguages as
 * "<name>.<position>", so the same name at another position counts as a different entry. Clicking
 * either the checkbox or the whole row toggles that entry, but the last remaining entry cannot be
 * dropped. Each click then reloads languages and makes the last entry in the list the current
 * language. Finally it saves the list and the values derived from it to SharedPreferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class LanguageChoiceAdapter extends BaseAdapter {

	Context context = null;
	ArrayList<String> languages;
	private LayoutInflater inflater;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	public Object getItem(int arg0) {
		return getLanguage(arg0);
	}

	public LanguageChoiceAdapter(Context context, ArrayList<String> languages) {
		this.context = context;
		this.languages = languages;
		// One private preferences editor is opened per adapter and reused by every click, and each
		// click's puts are written by that click's commit.
		prefs = this.context.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return languages.size();
	}

	public String getLanguage(int arg0) {
		return languages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View vi = convertView;
		// Final so that the click listeners created below can reach the same holder.
		final LanguageChoiceAdapter.LanguageViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.lang_item, null);
			holder = new LanguageChoiceAdapter.LanguageViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.textlang);
			holder.row = (RelativeLayout) vi.findViewById(R.id.rl_lang);
			holder.checkBox = (CheckBox) vi.findViewById(R.id.langselection);
			vi.setTag(holder);

		} else {

			holder = (LanguageChoiceAdapter.LanguageViewHolder) vi.getTag();

		}
		holder.title.setText(languages.get(position));
		// Selected entries are stored as "<language>.<position>"
		if (AppSettings.selectedLanguages.contains((languages.get(position) + "." + position))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		if (position % 2 == 0) {
			holder.row.setBackgroundColor(context.getResources().getColor(
					R.color.setting_colors));
		} else {
			holder.row.setBackgroundColor(Color.TRANSPARENT);
		}
		// Each bind replaces the previous listener, so a recycled row always acts on its current
		// position. By the time this runs the checkbox has already toggled itself, so isChecked
		// gives the new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				// Cached words are dropped because the active language set is about to change.
				AppSettings.wordCache.clear();
				AppSettings.langChangeFlag = 0;
				if (holder.checkBox.isChecked()) {
					AppSettings.selectedLanguages
							.add((languages.get(position) + "." + position));
				} else if (!holder.checkBox.isChecked()) {
					// At least one language must stay selected. Unchecking the only entry
					// re-checks the box and leaves the list unchanged.
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove((languages.get(position) + "."
								+ position));
					} else {
						holder.checkBox.setChecked(true);
					}
				}

				AppSettings.reloadLanguages(context);

				if (AppSettings.selectedLanguages.size() == 1) {

					AppSettings.langChangeFlag = 0;
					editor.putInt("flg_lang_change", 0);
				}

				// Takes the text after the last dot of the last entry as its position, so
				// "English.2" gives "2" and currentLang becomes 2. That is the most recently
				// appended entry, not necessarily the one just clicked.
				String result = AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
						.substring(
								(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.lastIndexOf(".") + 1),
								AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.length());

				AppSettings.currentLang = Integer.parseInt(result);

				// This is the index of the last entry within selectedLanguages, not its position
				// in this adapter's list.
				AppSettings.selectedLanguage = AppSettings.selectedLanguages.size() - 1;
				extractLanguageName(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1));
				AppSettings.langChangeFlag = 0;

				// The whole selection is saved as one JSON array string, e.g.
				// ["English.0","French.3"].
				JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
				editor.putString("SelectedLanguages", jsonArray.toString());
				editor.putInt("CurrLang", Integer.parseInt(result));
				editor.putInt("SelectLang", AppSettings.selectedLanguage);
				editor.putString("SelectLangName", AppSettings.selectedLangName);
				editor.putInt("flg_lang_change", AppSettings.langChangeFlag);
				editor.commit();
			}
		});

		// A row click does not pass through the checkbox, so this handler flips the box itself and
		// then updates the selection the same way the checkbox listener does.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				AppSettings.wordCache.clear();
				AppSettings.langChangeFlag = 0;

				if (!holder.checkBox.isChecked()) {
					AppSettings.selectedLanguages
							.add((languages.get(position) + "." + position));
					holder.checkBox.setChecked(true);
				} else if (holder.checkBox.isChecked()) {

					// The box is cleared first and set back when this is the only selected entry,
					// so it never ends unchecked for the last language.
					holder.checkBox.setChecked(false);
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove((languages.get(position) + "."
								+ position));
					} else {
						holder.checkBox.setChecked(true);
					}
				}

				AppSettings.reloadLanguages(context);

				if (AppSettings.selectedLanguages.size() == 1) {

					AppSettings.langChangeFlag = 0;
					editor.putInt("flg_lang_change", 0);
				}
				String result = AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
						.substring(
								(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.lastIndexOf(".") + 1),
								AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.length());
				AppSettings.currentLang = Integer.parseInt(result);

				AppSettings.selectedLanguage = AppSettings.selectedLanguages.size() - 1;
				extractLanguageName(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1));
				AppSettings.langChangeFlag = 0;

				JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
				editor.putString("SelectedLanguages", jsonArray.toString());
				editor.putInt("CurrLang", Integer.parseInt(result));
				editor.putInt("SelectLang", AppSettings.selectedLanguage);
				editor.putString("SelectLangName", AppSettings.selectedLangName);
				editor.putInt("flg_lang_change", AppSettings.langChangeFlag);
				editor.commit();
			}
		});

		return vi;
	}

	static class LanguageViewHolder {
		RelativeLayout row;
		protected TextView title;
		protected CheckBox checkBox;
	}

	// Strips the "(...)" suffix or the ".<position>" suffix from a stored entry
	private void extractLanguageName(String languagename) {
		String lName;
		// For "English.0" the name is "English". For "Hindi (India).3" it is everything before the
		// bracket, "Hindi " with its trailing space.
		if (languagename.contains("(")) {

			lName = languagename.substring(0, languagename.indexOf("(", 0));

		} else {
			lName = languagename.substring(0, languagename.indexOf(".", 0));
		}
		AppSettings.selectedLangName = lName;
	}

}
