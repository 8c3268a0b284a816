package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the stickers on the device: the PNG files of each category folder under
 * AppSettings.dataDir + "/sticker", by category and name.
 */
public class StickerProvider {

	private final File stickerRoot;

	public StickerProvider(Context context) {
		// Falls back to the app's files folder while dataDir is not set.
		String root = AppSettings.dataDir != null ? AppSettings.dataDir
				: context.getFilesDir().getAbsolutePath();
		stickerRoot = new File(root, "sticker");
	}

	public List<String> getStickers() {
		List<String> paths = new ArrayList<String>();
		// listFiles gives no order, so sorting by path keeps categories and their files in a
		// stable alphabetical order.
		for (File folder : sorted(stickerRoot)) {
			if (folder.isDirectory()) {
				for (File file : sorted(folder)) {
					// The extension is matched in any letter case, so ".PNG" counts too.
					if (file.getName().toLowerCase().endsWith(".png"))
						paths.add(file.getAbsolutePath());
				}
			}
		}
		return paths;
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or not a folder, which gives an empty
		// result.
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
}
