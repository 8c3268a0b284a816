package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache  {

    private File cacheDirectory;

    /**
     * Constructor called by ImageLoader
     * Constructor creates the cache directory differently depending on whether an SD card is present or not
     * @param context context passed in by ImageLoader
     */
    public DiskCache(Context context){
        // Gets the file storage location
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //if external storage is available, add the cache to the platforms default storage directory
            cacheDirectory =
                    new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            //if external storage is not available, add the cache to the application cache directory
            cacheDirectory = context.getCacheDir();
        }
        // The result of mkdirs is ignored, so the directory may still be missing afterwards.
        if(!cacheDirectory.exists())
            cacheDirectory.mkdirs();
    }

    /**
     * Returns the file for a given URL in the cache
     * @param url url
     * @return the cached file
     */
    public File getCacheFile(String url){
        //Identify the file name by hashcode
        String fileName = String.valueOf(url.hashCode());
        return new File(cacheDirectory, fileName);
    }
}
