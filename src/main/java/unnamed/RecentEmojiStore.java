/*
 * Keeps recent emoji codes as one comma-joined string under a single key. Each add reads the whole
 * list, moves the emoji to the front and rewrites at most MAX entries.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The emoji picked last, most recent first, kept in the given preferences as a comma list.
 */
public class RecentEmojiStore {

	private static final String KEY = "recent";
	private static final int MAX = 40;
	private final SharedPreferences prefs;

	public RecentEmojiStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public long[] getRecentEmojis() {
		ArrayList<Long> list = read();
		long[] recent = new long[list.size()];
		for (int i = 0; i < recent.length; i++)
			recent[i] = list.get(i);
		return recent;
	}

	public void addRecentEmoji(long emoji) {
		ArrayList<Long> list = read();
		// Removing a boxed Long drops an existing copy, so re-adding moves it to the front:
		// [5,7,9] plus 7 gives [7,5,9].
		list.remove(Long.valueOf(emoji));
		list.add(0, emoji);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size() && i < MAX; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(list.get(i));
		}
		prefs.edit().putString(KEY, sb.toString()).commit();
	}

	private ArrayList<Long> read() {
		ArrayList<Long> list = new ArrayList<Long>();
		// An empty stored string splits into one empty token, which the catch skips, so the result
		// is an empty list.
		for (String s : prefs.getString(KEY, "").split(",")) {
			try {
				list.add(Long.parseLong(s.trim()));
			} catch (NumberFormatException ignored) {
			}
		}
		return list;
	}
}
