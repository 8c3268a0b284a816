package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * Loads a theme image into an ImageView off the main thread. The name is a file path when such a
 * file exists, otherwise a path inside the app's assets (e.g. "themes/1galaxy.png").
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final Activity activity;
    private final ImageView imageView;

    public ImageLoadTask(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... names) {
        String name = names[0];
        try {
            File file = new File(name);
            // A real file wins over an asset of the same name.
            if (file.isFile())
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            InputStream in = activity.getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or unreadable data, leaves the view unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // No image is set once the activity is finishing.
        if (bitmap != null && !activity.isFinishing())
            imageView.setImageBitmap(bitmap);
    }
}
