/*
 * Handles two cases: content URIs through a query on the content resolver, and everything else
 * through the URI's own path.
 */
package com.allerex.videostatusmedia.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the video picker's result into a file path.
 */
public class PathUtils {

    /**
     * A content URI from the media store is looked up in its data column; a file URI carries the
     * path itself. Returns null when the media store has no row for the URI.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only the DATA column is requested, so index 0 below is that column.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor == null) return null;
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                // Runs after the return value is read, so the cursor is closed on every path.
                cursor.close();
            }
        }
        // Reached for file URIs and any other scheme that isn't content.
        return uri.getPath();
    }
}
