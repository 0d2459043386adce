/*
 * Subclasses pass only a URI and a column list; the table and its database file are named after
 * the URI's last segment and created on first use with _id in front. Every operation acts on the
 * whole table by selection alone, whatever URI the caller passed, and each write notifies the
 * fixed URI.
 */
package com.welvetor.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One SQLite table (named by the URI's last segment, with an _id key) behind one content URI.
 * Every change is announced on exactly that URI, as the screens' observers listen without
 * descendants.
 */
public abstract class TableProvider extends ContentProvider {
	private final Uri uri;
	private final String table;
	private final String columns;
	private SQLiteOpenHelper helper;

	protected TableProvider(Uri uri, String columns) {
		this.uri = uri;
		// notify_praise, for example, gives table notify_praise in file notify_praise.db.
		this.table = uri.getLastPathSegment();
		this.columns = columns;
	}

	@Override
	public boolean onCreate() {
		// The version stays 1, so onUpgrade is not reached and a changed column list does not
		// alter an existing table.
		helper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri u, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure; that value is appended to the returned URI
		// as is, and notifyChange still runs.
		long id = helper.getWritableDatabase().insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri u, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri u) {
		return null;
	}
}
