package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Adds the words of a user dictionary file (one a line) to AppSettings.wordList, beside the
 * language's dictionary that CacheLoader loads; words already in the list are skipped.
 */
public class UserDictionaryLoader extends AsyncTask<File, String, String> {

	Context context;
	private String result = "load";

	public UserDictionaryLoader(Context appContext) {

		context = appContext;
	}

	@Override
	protected String doInBackground(File... f) {
		// Only the first file passed is read.
		readWordList(f[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Set even after a read error, which readWordList ends quietly.
		AppSettings.loaded = true;
	}

	/**
	 * Empty lines and words already in the list are skipped; an IOException stops reading and
	 * keeps the words added so far.
	 */
	public void readWordList(File f) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0 && !AppSettings.wordList.contains(line))
					AppSettings.wordList.add(line);
			}
			reader.close();
		} catch (IOException ignored) {
		}
	}
}
