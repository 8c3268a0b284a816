package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded sticker zip "<name>.zip", which holds the folder <name>/ with the sticker
 * images, into destDir (dataDir/sticker/), then deletes the zip. The folder's first image (by
 * name) becomes the set's icon dataDir/category/<name>.png, which marks the set as on the device.
 */
public class FileDownloadTask extends AsyncTask<String, Void, Boolean> {

    String zipPath;
    String destDir;

    public FileDownloadTask(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File zip = new File(zipPath);
        try {
            unzip(zip, new File(destDir));
            // The set's name is the zip name without its extension: "cats.zip" gives "cats".
            String name = zip.getName().substring(0, zip.getName().lastIndexOf("."));
            String[] images = new File(destDir, name).list();
            // A missing or empty folder means the zip held no <name>/, and the zip is then kept.
            if (images == null || images.length == 0)
                return false;
            // Sorted so the icon is the first image by name, not by file system order.
            Arrays.sort(images);
            File category = new File(AppSettings.dataDir + "/category");
            category.mkdirs();
            InputStream icon = new FileInputStream(new File(new File(destDir, name), images[0]));
            write(icon, new File(category, name + ".png"));
            icon.close();
        } catch (IOException e) {
            return false;
        }
        // The zip is deleted only after a full unpack and icon copy; on failure it stays.
        zip.delete();
        return true;
    }

    static void unzip(File zip, File dest) throws IOException {
        // The trailing separator keeps a sibling such as "sticker2" from passing the prefix check.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File f = new File(dest, entry.getName());
                // an entry must stay inside the sticker folder
                if (!f.getCanonicalPath().startsWith(destPath))
                    throw new IOException("Bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    // Reads only the current entry, and write leaves the zip stream open for the
                    // next one.
                    write(in, f);
                }
            }
        } finally {
            in.close();
        }
    }

    /** Writes the rest of in to the file; in stays open. */
    static void write(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        out.close();
    }
}
