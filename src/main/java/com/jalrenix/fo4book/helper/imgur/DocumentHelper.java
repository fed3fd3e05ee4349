/*
 * Turns an image's Uri into a filesystem path, or null when none can be found. A file Uri gives
 * its own path. A document Uri is split at ":" and routed by its authority to external storage,
 * the downloads provider or the media store's images table. Any other content Uri is queried as it
 * is. Each provider lookup goes through dataColumn, which reads the DATA column of the first
 * matching row.
 */
package com.jalrenix.fo4book.helper.imgur;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Finds the file behind a picked or saved image's Uri. */
public class DocumentHelper {

    /** The file path of a file, media or document Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no provider is asked.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form "type:rest", e.g. "primary:Pictures/a.png" gives
            // ["primary", "Pictures/a.png"]. The cases below that read parts[1] need the id to
            // contain a colon.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path, under the external storage
                    // directory; any other volume gives null.
                    return "primary".equalsIgnoreCase(parts[0])
                            ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries the file path itself after the colon.
                    if ("raw".equals(parts[0])) {
                        return parts[1];
                    }
                    return dataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(parts[parts.length - 1])), null, null);
                case "com.android.providers.media.documents":
                    // The row is matched by _ID in the images table, whatever type comes before
                    // the colon.
                    return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{parts[1]});
                default:
                    return null;
            }
        }
        // A content Uri that is not a document is asked for its own DATA column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return dataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // try-with-resources closes the cursor on every path; query may return null, which the
        // check below handles.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            // Only the first row is read; a null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
