/*
 * Stand-in for the mozillaonline DownloadManager (com.mozillaonline.providers), written from the
 * app's caller (DownloadHelper): it queues HTTP downloads into the app's storage and reports
 * them through a cursor. The downloads live in DownloadProvider (declared in the manifest),
 * which runs them and broadcasts ACTION_DOWNLOAD_COMPLETE when one ends.
 */
package com.mozillaonline.providers;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class DownloadManager {
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.mozillaonline.providers.action.DOWNLOAD_COMPLETE";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STATUS = "status";
	/** file:// URI of the downloaded file. */
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	static final String COLUMN_URI = "uri";
	static final String COLUMN_HEADERS = "headers";
	static final String COLUMN_DESCRIPTION = "description";
	static final String COLUMN_VISIBLE = "visible";

	private final ContentResolver mResolver;
	private final Uri mContentUri;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mContentUri = DownloadProvider.contentUri(packageName);
	}

	public static class Request {
		private final Uri mUri;
		private Uri mDestinationUri;
		private final StringBuilder mHeaders = new StringBuilder();
		private String mDescription;
		private boolean mVisible = true;

		public Request(Uri uri) {
			mUri = uri;
		}

		/** The app's cache directory, which is also where a request without a destination goes. */
		public Request setDestinationToSystemCache() {
			mDestinationUri = null;
			return this;
		}

		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		public Request addRequestHeader(String header, String value) {
			mHeaders.append(header).append(": ").append(value).append('\n');
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description == null ? null : description.toString();
			return this;
		}

		public Request setVisibleInDownloadsUi(boolean visible) {
			mVisible = visible;
			return this;
		}

		ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put(COLUMN_URI, mUri.toString());
			values.put(COLUMN_LOCAL_URI, mDestinationUri == null ? null : mDestinationUri.toString());
			values.put(COLUMN_HEADERS, mHeaders.toString());
			values.put(COLUMN_DESCRIPTION, mDescription);
			values.put(COLUMN_VISIBLE, mVisible ? 1 : 0);
			return values;
		}
	}

	public static class Query {
		private long[] mIds;
		private boolean mOnlyVisible;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyVisible = value;
			return this;
		}
	}

	public long enqueue(Request request) {
		return ContentUris.parseId(mResolver.insert(mContentUri, request.toContentValues()));
	}

	/** The downloads that match, newest first, with the COLUMN_* columns. */
	public Cursor query(Query query) {
		List<String> clauses = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		if (query.mIds != null) {
			StringBuilder in = new StringBuilder();
			for (long id : query.mIds) {
				in.append(in.length() == 0 ? "?" : ",?");
				args.add(Long.toString(id));
			}
			clauses.add(COLUMN_ID + " IN (" + in + ")");
		}
		if (query.mOnlyVisible) {
			clauses.add(COLUMN_VISIBLE + " = 1");
		}
		return mResolver.query(mContentUri, null, clauses.isEmpty() ? null : android.text.TextUtils.join(" AND ", clauses),
				args.toArray(new String[args.size()]), COLUMN_ID + " DESC");
	}

	public void pauseDownload(long id) {
		setStatus(id, STATUS_PAUSED, false);
	}

	/** Goes on from where the download stopped. */
	public void resumeDownload(long id) {
		setStatus(id, STATUS_PENDING, false);
	}

	/** Starts the download again from its first byte. */
	public void restartDownload(long id) {
		setStatus(id, STATUS_PENDING, true);
	}

	private void setStatus(long id, int status, boolean fromStart) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status);
		if (fromStart) {
			values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		}
		mResolver.update(ContentUris.withAppendedId(mContentUri, id), values, null, null);
	}

	/** Stops the download and deletes it with its file. */
	public int remove(long id) {
		return mResolver.delete(ContentUris.withAppendedId(mContentUri, id), null, null);
	}

	/** The path of the download's file, or null for an unknown id. */
	public String getDownloadPath(long id) {
		Cursor cursor = query(new Query().setFilterById(id));
		try {
			return cursor.moveToFirst() ? Uri.parse(cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_URI))).getPath() : null;
		} finally {
			cursor.close();
		}
	}

	/** {bytes so far, total bytes (-1 while unknown), status}, or {-1, -1, 0} for an unknown id. */
	public int[] getBytesAndStatus(long id) {
		int[] result = new int[] { -1, -1, 0 };
		Cursor cursor = query(new Query().setFilterById(id));
		try {
			if (cursor.moveToFirst()) {
				result[0] = cursor.getInt(cursor.getColumnIndex(COLUMN_BYTES_DOWNLOADED_SO_FAR));
				result[1] = cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_SIZE_BYTES));
				result[2] = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
