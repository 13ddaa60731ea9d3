package www.conduit.app.pgplugins.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Lets the app chosen to share a gallery picture read it, through the read grant of the share
 * intent, while the file itself stays private. Only the one shared picture is served.
 */
public class SharePicProvider extends ContentProvider {
    public static final Uri SHARE_PIC_URI = Uri.parse("content://www.conduit.app.sharepic/imageshare.png");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any other uri is refused, so only imageshare.png in the files dir is ever served.
        if (!SHARE_PIC_URI.equals(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file is opened read-only whatever mode is asked. A missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(getContext().getFileStreamPath("imageshare.png"),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports PNG, matching the one file served.
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
