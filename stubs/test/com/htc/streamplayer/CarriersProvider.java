/*
 * Stand-in for the device's telephony provider (authority "telephony"), which tests register
 * with Robolectric: content://telephony/carriers is a plain SQLite table that the test fills,
 * so that the program's own where clauses pick the rows; carriers/preferapn gives the rows whose
 * "preferred" column is 1.
 */
package com.htc.streamplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CarriersProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;
    private final List<Cursor> mCursors = new ArrayList<Cursor>();

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        // the columns are named as the program reads them from its cursors
        mDatabase.execSQL("CREATE TABLE carriers (NAME TEXT, APN TEXT, PROXY TEXT, PORT TEXT,"
                + " CURRENT INTEGER, TYPE TEXT, preferred INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor;
        if ("preferapn".equals(uri.getLastPathSegment())) {
            cursor = mDatabase.query("carriers", projection, "preferred = 1", null, null, null, null);
        } else {
            cursor = mDatabase.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
        }
        mCursors.add(cursor);
        return cursor;
    }

    /** Whether the program closed every cursor it was handed. */
    boolean allClosed() {
        for (Cursor cursor : mCursors) {
            if (!cursor.isClosed()) {
                return false;
            }
        }
        return !mCursors.isEmpty();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, Long.toString(mDatabase.insert("carriers", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
