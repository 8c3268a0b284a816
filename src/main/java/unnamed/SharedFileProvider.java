/*
 * Maps every URI to a file by its name alone through fileOf. Reads get a read-only descriptor, and
 * queries get a name-and-size cursor. getUri builds the matching URI, so a file written into
 * getShareDir can be handed to another app. Insert, delete and update change nothing and return
 * null or zero.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app being typed in read the GIF or sticker the keyboard sends: serves, read-only, the
 * copies in the cache folder "share" under content://PACKAGE.files/NAME.
 */
public class SharedFileProvider extends ContentProvider {

	public static File getShareDir(Context context) {
		File dir = new File(context.getCacheDir(), "share");
		// The folder is created on every call, so both writers and lookups work before anything
		// has been shared.
		dir.mkdirs();
		return dir;
	}

	public static Uri getUri(Context context, File file) {
		return Uri.parse("content://" + context.getPackageName() + ".files/" + Uri.encode(file.getName()));
	}

	private File fileOf(Uri uri) {
		// only a plain name inside the share folder
		return new File(getShareDir(getContext()), new File(uri.getLastPathSegment()).getName());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The type comes from the extension alone: a.gif gives image/gif, and anything else, such
		// as a.PNG or a.webp, is reported as image/png.
		return uri.getLastPathSegment().toLowerCase().endsWith(".gif") ? "image/gif" : "image/png";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = fileOf(uri);
		MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		// A missing file yields an empty cursor rather than null.
		if (file.exists())
			cursor.addRow(new Object[]{file.getName(), file.length()});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
