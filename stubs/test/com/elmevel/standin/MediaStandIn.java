// Stand-in for the phone's media provider (MediaStore), which Robolectric lacks: Android hands the
// file:// output of a camera intent from an app that targets below 30 to its "scan_file" call, and
// this answers with a content Uri for that file, the same id for the same path each time.
package com.elmevel.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class MediaStandIn extends ContentProvider {
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Long id = ids.get(arg);
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(arg, id);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", id));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
