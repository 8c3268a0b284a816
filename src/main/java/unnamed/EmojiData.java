package unnamed;

import java.util.ArrayList;

/**
 * The emoji of the keyboard's pages as Unicode code points: 1 smileys, 2 nature, 3 objects,
 * 4 travel, 5 symbols. Index 0 is the recent page, which RecentEmojiStore fills.
 */
public class EmojiData {

	/**
	 * Each page lists inclusive start/end pairs, so every row needs an even count. Page 0 stays
	 * empty for the recent emoji.
	 */
	private static final int[][] RANGES = {
			{},
			{0x1F600, 0x1F64F},
			{0x1F330, 0x1F344, 0x1F400, 0x1F43E},
			{0x1F380, 0x1F393, 0x1F4BB, 0x1F4DA},
			{0x1F680, 0x1F6C5},
			{0x1F493, 0x1F49F, 0x1F500, 0x1F53D}};

	private static long[][] emojis;

	public static synchronized long[][] getEmojis() {
		if (emojis == null) {
			emojis = new long[RANGES.length][];
			for (int page = 0; page < RANGES.length; page++) {
				ArrayList<Long> codes = new ArrayList<Long>();
				// Steps by two: r is a range start and r + 1 its inclusive end, so
				// 0x1F600..0x1F64F gives 80 emoji.
				for (int r = 0; r < RANGES[page].length; r += 2)
					for (int c = RANGES[page][r]; c <= RANGES[page][r + 1]; c++)
						codes.add((long) c);
				emojis[page] = new long[codes.size()];
				for (int i = 0; i < codes.size(); i++)
					emojis[page][i] = codes.get(i);
			}
		}
		return emojis;
	}

	/** The text an emoji code point stands for. */
	public static String toText(long emoji) {
		// Code points above 0xFFFF become a surrogate pair, so the text is two chars long.
		return new String(Character.toChars((int) emoji));
	}
}
