/*
 * Collects the fonts in three fixed system directories as a map from each file's absolute path to
 * the full name TtfNameReader reads from it; files it can't name are left out.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;

public class FontFinder {
    public static HashMap<String, String> findFontFiles() {
        String[] fontDirPaths = new String[]{"/system/fonts", "/system/font", "/data/fonts"};
        HashMap<String, String> fontsByPath = new HashMap<>();
        TtfNameReader ttfNameReader = new TtfNameReader();
        for (String fontDirPath : fontDirPaths) {
            File fontDir = new File(fontDirPath);
            if (fontDir.exists()) {
                File[] fontFiles = fontDir.listFiles();
                if (fontFiles != null) {
                    for (File fontFile : fontFiles) {
                        String readFontName = ttfNameReader.readFontName(fontFile.getAbsolutePath());
                        if (readFontName != null) {
                            fontsByPath.put(fontFile.getAbsolutePath(), readFontName);
                        }
                    }
                }
            }
        }
        // Callers get null, not an empty map, when no directory held a font that could be named.
        return fontsByPath.isEmpty() ? null : fontsByPath;
    }
}
