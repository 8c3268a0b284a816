/*
 * Reads a word file on a background thread into the shared AppSettings word list, one entry per
 * line, then removes duplicates; when the task ends, the shared loaded flag is set.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

public class CacheLoader extends AsyncTask<File, String, String> {

	Context context;
	private String result = "load";

	public CacheLoader(Context appContext) {

		context = appContext;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(File... f) {
		try {
			// Only the first file is read, and errors are swallowed, so the returned "load" string
			// is the same whatever happens.
			readWordList(f[0]);
		} catch (Exception ignored) {
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... msg) {
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread after the background step, whether or not the file could be read.
		AppSettings.loaded = true;
	}

	public void readWordList(File f) {
		try {
			InputStream is = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			// The list is emptied only after the file has opened; if opening throws, the old list
			// stays.
			AppSettings.wordList.clear();

			if (AppSettings.needsRefresh()) {
				AppSettings.refresh(context);
			}
			String line = null;
			while ((line = reader.readLine()) != null) {
				AppSettings.wordList.add(line);
			}
			reader.close();
			is.close();
			// remove duplicate lines
			HashSet<String> words = new HashSet<String>();
			// Passing the lines through a HashSet drops repeats but also loses the file's line
			// order.
			words.addAll(AppSettings.wordList);
			AppSettings.wordList.clear();
			AppSettings.wordList.addAll(words);
		} catch (IOException e) {
		}
	}
}
