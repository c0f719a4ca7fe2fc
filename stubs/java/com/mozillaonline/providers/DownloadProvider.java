/*
 * Stand-in for the mozillaonline download provider (com.mozillaonline.providers), written from
 * DownloadManager's callers: the downloads in a database of the app, each one fetched over HTTP
 * by a thread of its own into its file (resuming with a Range request), with its status and
 * progress, and ACTION_DOWNLOAD_COMPLETE broadcast to the app when it ends.
 */
package com.mozillaonline.providers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps each download as one row keyed by id and starts one thread per pending row. update, delete
 * and progress writes share the provider's lock and the stopped set, so a thread that was paused,
 * restarted or removed stops writing its row. update and delete act only on the id at the end of
 * the URI and ignore the selection and its arguments, which the library's provider applies to the
 * rows it changes.
 */
public class DownloadProvider extends ContentProvider {
	private static final String TABLE = "downloads";
	private static final String BY_ID = DownloadManager.COLUMN_ID + " = ?";

	private SQLiteOpenHelper mHelper;
	private Uri mContentUri;
	/** Downloads whose thread must stop (paused, restarted or removed). */
	private final Set<Long> mStopped = Collections.synchronizedSet(new HashSet<Long>());

	static Uri contentUri(String packageName) {
		return Uri.parse("content://" + packageName + ".downloads/" + TABLE);
	}

	@Override
	public boolean onCreate() {
		mContentUri = contentUri(getContext().getPackageName());
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ DownloadManager.COLUMN_URI + " TEXT, " + DownloadManager.COLUMN_LOCAL_URI + " TEXT, "
						+ DownloadManager.COLUMN_HEADERS + " TEXT, " + DownloadManager.COLUMN_DESCRIPTION + " TEXT, "
						+ DownloadManager.COLUMN_VISIBLE + " INTEGER, " + DownloadManager.COLUMN_STATUS + " INTEGER, "
						+ DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER, " + DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
						+ " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the library's provider returns a download MIME type for its
		// URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
		values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1);
		values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id = db.insert(TABLE, null, values);
		if (values.getAsString(DownloadManager.COLUMN_LOCAL_URI) == null) {
			ContentValues destination = new ContentValues();
			destination.put(DownloadManager.COLUMN_LOCAL_URI, Uri.fromFile(new File(getContext().getCacheDir(), "download_" + id)).toString());
			db.update(TABLE, destination, BY_ID, idArg(id));
		}
		start(id);
		notifyChange();
		return ContentUris.withAppendedId(mContentUri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), mContentUri);
		return cursor;
	}

	/** A new status of pending (re)starts the download; any other stops its thread. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		int count;
		synchronized (this) {
			mStopped.add(id);
			Integer bytes = values.getAsInteger(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			if (bytes != null && bytes == 0) {
				localFile(id).delete();
			}
			count = mHelper.getWritableDatabase().update(TABLE, values, BY_ID, idArg(id));
		}
		Integer status = values.getAsInteger(DownloadManager.COLUMN_STATUS);
		if (count > 0 && status != null && status == DownloadManager.STATUS_PENDING) {
			start(id);
		}
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		int count;
		synchronized (this) {
			mStopped.add(id);
			File file = localFile(id);
			count = mHelper.getWritableDatabase().delete(TABLE, BY_ID, idArg(id));
			if (file != null) {
				file.delete();
			}
		}
		notifyChange();
		return count;
	}

	private static String[] idArg(long id) {
		return new String[] { Long.toString(id) };
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(mContentUri, null);
	}

	/** The download's file, or null for an unknown id. */
	private File localFile(long id) {
		Cursor cursor = query(null, new String[] { DownloadManager.COLUMN_LOCAL_URI }, BY_ID, idArg(id), null);
		try {
			return cursor.moveToFirst() ? new File(Uri.parse(cursor.getString(0)).getPath()) : null;
		} finally {
			cursor.close();
		}
	}

	private void start(final long id) {
		mStopped.remove(id);
		new Thread("download " + id) {
			@Override
			public void run() {
				download(id);
			}
		}.start();
	}

	/** Writes the download's progress, unless it was stopped meanwhile; false once stopped. */
	private synchronized boolean progress(long id, int status, long bytes, long total) {
		if (mStopped.contains(id)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, status);
		values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
		values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
		mHelper.getWritableDatabase().update(TABLE, values, BY_ID, idArg(id));
		notifyChange();
		return true;
	}

	private void download(long id) {
		String url;
		String headers;
		File file;
		Cursor cursor = query(null, new String[] { DownloadManager.COLUMN_URI, DownloadManager.COLUMN_HEADERS,
				DownloadManager.COLUMN_LOCAL_URI }, BY_ID, idArg(id), null);
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			url = cursor.getString(0);
			headers = cursor.getString(1);
			file = new File(Uri.parse(cursor.getString(2)).getPath());
		} finally {
			cursor.close();
		}
		long bytes = file.exists() ? file.length() : 0;
		long total = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			for (String header : headers.split("\n")) {
				int colon = header.indexOf(": ");
				if (colon > 0) {
					connection.setRequestProperty(header.substring(0, colon), header.substring(colon + 2));
				}
			}
			if (bytes > 0) {
				connection.setRequestProperty("Range", "bytes=" + bytes + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				bytes = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			long length = connection.getContentLengthLong();
			total = length < 0 ? -1 : bytes + length;
			if (!progress(id, DownloadManager.STATUS_RUNNING, bytes, total)) {
				return;
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, bytes > 0);
			try {
				byte[] buffer = new byte[8192];
				long reported = bytes;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					bytes += n;
					if (bytes - reported >= 65536) {
						reported = bytes;
						if (!progress(id, DownloadManager.STATUS_RUNNING, bytes, total)) {
							return;
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (progress(id, DownloadManager.STATUS_SUCCESSFUL, bytes, bytes)) {
				complete(id);
			}
		} catch (IOException e) {
			if (progress(id, DownloadManager.STATUS_FAILED, bytes, total)) {
				complete(id);
			}
		}
	}

	private void complete(long id) {
		getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(getContext().getPackageName()));
	}
}
