/*
 * Downloads APK files per package name through a content-provider download manager kept in one
 * process-wide instance, and opens the installer when a completion broadcast reports success.
 * initDownloadManager must run before the other instance methods. It creates the manager, stores
 * the context and opens a cursor over downloads visible in the downloads UI. It attaches observers
 * to that cursor, whose content changes fan out to every LoacalDownloadDadaListener, and it
 * registers the completion receiver; release undoes the receiver and the observers. Each download
 * id is saved in SavePreferencesData under its package name, and most methods look it up there,
 * with -1 meaning nothing is stored.
 */
package com.calberio.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.DownloadManager.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the reference
     * written inside the lock visible to threads that read it outside the lock.
     */
    private static volatile DownloadHelper instance;
    private DownloadManager mDownloadManager;
    private SavePreferencesData mSavePreferencesData;
    /**
     * Captured by initDownloadManager and used for the receiver, toasts and download paths, so it
     * is null until that call.
     */
    private Context context;
    private BroadcastReceiver mReceiver;
    /**
     * Kept open only so the observers have something to attach to; its rows are not read in this
     * class.
     */
    private Cursor mDateSortedCursor;
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
    private MyContentObserver mContentObserver = new MyContentObserver();
    /**
     * Package names counted against MAX_DOWNLOAD_COUNTS. Entries are added by startDownload and
     * pruned by pruneRunningDownloads.
     */
    public List<String> mList = new ArrayList<String>();
    /**
     * Has no duplicate check, so a listener added twice is called twice on each change.
     */
    private List<LoacalDownloadDadaListener> mLoacalDownloadDadaListeners = new ArrayList<LoacalDownloadDadaListener>(5);
    /**
     * The limit is enforced only while DeviceManager.isConnected() is false (see
     * pruneRunningDownloads).
     */
    public static final int MAX_DOWNLOAD_COUNTS = 5; // 最大下载个数

    private DownloadHelper() {

    }

    /**
     * The first call also runs the field initialisers, including the Handler inside
     * MyContentObserver, so it must happen on a thread that has a Looper.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }

        return instance;
    }

    //------------------------------------ 通知ui界面更新数据 ------------------------------------//
    public interface LoacalDownloadDadaListener {
        public void onChange();
    }

    /**
     * Pair each add with removeLoacalDownloadDadaListener; otherwise the listener stays referenced
     * by this singleton.
     */
    public void addLoacalDownloadDadaListener(LoacalDownloadDadaListener listener) {
        mLoacalDownloadDadaListeners.add(listener);
    }

    public void removeLoacalDownloadDadaListener(LoacalDownloadDadaListener listener) {
        mLoacalDownloadDadaListeners.remove(listener);
    }

    /**
     * Does nothing before initDownloadManager has set the cursor.
     */
    public void registerDataObserver() {
        if (mDateSortedCursor != null) {
            mDateSortedCursor.registerDataSetObserver(mDataSetObserver);
            mDateSortedCursor.registerContentObserver(mContentObserver);
        }
    }

    /**
     * Closes the cursor as well as detaching both observers.
     */
    public void unregisterDataObserver() {
        if (mDateSortedCursor != null) {
            mDateSortedCursor.unregisterDataSetObserver(mDataSetObserver);
            mDateSortedCursor.unregisterContentObserver(mContentObserver);
            mDateSortedCursor.close();
        }
    }

    /**
     * The order matters: the manager and preferences must exist before the cursor query and before
     * any broadcast can call getStatus, so the receiver is registered last.
     */
    public void initDownloadManager(Context context) {
        this.context = context;

        mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        mSavePreferencesData = SavePreferencesData.getSavePreferencesData(context);

        Query base_query = new Query().setOnlyIncludeVisibleInDownloadsUi(true);

        mDateSortedCursor = mDownloadManager.query(base_query);
        registerDataObserver(); //注册监听

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                TL.d(CalberioApplication.TAG2, "[DownloadHelper] action:" + action);

                // The filter registers only ACTION_DOWNLOAD_COMPLETE, so this check normally
                // passes.
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // Falls back to -1 when the extra is missing, and getStatus(long) then returns
                    // -1 without querying.
                    long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    int status = getStatus(downId);

                    TL.d(CalberioApplication.TAG2, "DownloadHelper.BroadcastReceiver.onReceive action:" + action + ", downId:" + downId
                            + ", status:" + status);

                    // Only a successful download opens the installer; any other status is just
                    // logged.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String uri = getDownloadLocalUri(downId);
                        TL.d(CalberioApplication.TAG2, "DownloadHelper.BroadcastReceiver.onReceive uri:" + uri);

                        // Uses the String overload, which parses the stored local URI as it is.
                        openFile(context, uri);
                    }
                }
            }
        };

        IntentFilter mIntentFilter = new IntentFilter();

        mIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * 下载管理类退出时,记得调用,关闭相关资源
     */
    public void release() {
        // Needs a prior initDownloadManager, since both the context and the receiver are set
        // there.
        context.unregisterReceiver(mReceiver);
        unregisterDataObserver();
    }

    /**
     * Needs initDownloadManager first. When pruneRunningDownloads returns true, a new name is
     * refused with a toast once 5 are listed: 5 + 1 > 5. Otherwise any earlier APK at the same
     * path is deleted and the request is enqueued to <download dir>/<packageName>.apk. The new id
     * is then stored under packageName, replacing any id stored before.
     */
    public void startDownload(String url, String packageName, String gameName) {

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.startDownload] packageName:" + packageName + ", url:" + url);
        long id = -1;

        if (mDownloadManager == null) {
            throw new RuntimeException("DownloadManager is null, Should call initDownloadManager() function before!");
        }

        // pruneRunningDownloads returns false while the device is connected, and then the limit
        // and mList are skipped.
        if (pruneRunningDownloads()) {
            if (mList.size() + 1 > MAX_DOWNLOAD_COUNTS) {
                Toast.makeText(context, context.getResources().getString(R.string.hint_max_download_process, MAX_DOWNLOAD_COUNTS), Toast.LENGTH_SHORT).show();
                return;
            }

            // Counted from here on, and dropped by the next prune once getStatus no longer reports
            // RUNNING for it.
            mList.add(packageName);
        }

        // Builds the same path as the request below, so this removes the file from an earlier
        // download of this package.
        deleteAlreadyExistApp(packageName);

        Uri srcUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(srcUri);

        if (!SystemUtils.sdcardIsAvailable(context)) {
            request.setDestinationToSystemCache();
        }
        String path = SystemUtils.initDownloadPath(context).getAbsolutePath() + "/" + packageName + ".apk";
        TL.d(CalberioApplication.TAG2, "[startDownload] path:" + path);
        request.addRequestHeader("argDeviceTag", "1");
        request.setDestinationUri(Uri.fromFile(new File(path)));
        request.setDescription(gameName);
        request.setVisibleInDownloadsUi(true);

        id = mDownloadManager.enqueue(request);

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.startDownload] id:" + id);

        // Every later lookup by package name (status, pause, resume, remove, path) goes through
        // this stored id.
        mSavePreferencesData.putLongData(packageName, id);
    }

    private void deleteAlreadyExistApp(String packageName) {
        String gameDownloadPath = SystemUtils.initDownloadPath(context).getAbsolutePath() + "/" + packageName + ".apk";

        if (FileHelper.fileExist(gameDownloadPath)) {
            FileHelper.deleteFile(gameDownloadPath);
        }
    }

    /**
     * Reads COLUMN_STATUS from the single row matching the id. It returns -1 when the id is -1 or
     * no row matches, and the cursor is closed in finally.
     */
    public int getStatus(long id) {
        TL.d(CalberioApplication.TAG2, "[DownloadHelper.getStatus] id:" + id);
        int status = -1;

        if (id == -1) {
            return status;
        }

        Query query = new Query().setFilterById(id);
        Cursor cursor = null;

        try {
            cursor = mDownloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return status;
    }

    /**
     * Works like getStatus(long) but starts from the stored id. When no row is found, the stored
     * key is deleted as a side effect, so later calls for that package return -1 without a query.
     */
    public int getStatus(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);
        TL.d(CalberioApplication.TAG2, "[DownloadHelper.getStatus] id:" + id + ", packageName:" + packageName);
        int status = -1;

        if (id == -1) {
            return status;
        }

        Query query = new Query().setFilterById(id);
        Cursor cursor = null;

        try {
            cursor = mDownloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.getStatus] status:" + status);
        if (-1 == status) {
            mSavePreferencesData.deleteKey(packageName);
        }
        return status;
    }

    /**
     * Returns "" when nothing is stored, because the id then comes back as -1.
     */
    public String getDownloadLocalUri(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);

        return getDownloadLocalUri(id);
    }

    /**
     * Returns "" for id -1 or when no row matches; otherwise it returns the COLUMN_LOCAL_URI
     * value.
     */
    public String getDownloadLocalUri(long id) {
        String local_uri = "";

        if (id == -1) {
            return local_uri;
        }

        Query query = new Query().setFilterById(id);
        Cursor cursor = null;

        try {
            cursor = mDownloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return local_uri;
    }

    /**
     * Returns false without touching mList while DeviceManager reports a connection, and
     * startDownload then skips the limit check and the list. Otherwise it removes every name whose
     * status is not RUNNING, so pending, paused, finished and unknown entries all go, and returns
     * true. Each check goes through getStatus(String), which can also delete stale stored ids.
     */
    public boolean pruneRunningDownloads() {
        if (DeviceManager.isConnected()) {
            return false;
        }

        // 移除不再处于下载中的任务
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                int status = getStatus(mList.get(i));

                if (status != DownloadManager.STATUS_RUNNING) {
                    mList.remove(i);
                    // Keeps the index on the element that shifted into slot i: removing index 1
                    // from [a, b, c] moves c to index 1, and the next pass checks it.
                    i--;
                }
            }
        }

        return true;
    }

    /**
     * Unlike the methods below, this passes the id to the manager even when it is -1.
     */
    public String getDownloadPath(String packageName) {
        String packagePath = null;
        long id = mSavePreferencesData.getLongData(packageName, -1);

        packagePath = mDownloadManager.getDownloadPath(id);
        return packagePath;
    }

    public long getDownloadId(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);

        return id;
    }

    /**
     * Does nothing when no id is stored for the package.
     */
    public void resumeDownload(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.resumeDownload] id:" + id);

        if (id != -1) {
            mDownloadManager.resumeDownload(id);
        }
    }

    /**
     * Does nothing when no id is stored for the package.
     */
    public void pauseDownload(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.pauseDownload] id:" + id);

        if (id != -1) {
            mDownloadManager.pauseDownload(id);
        }
    }

    /**
     * Does nothing if called before initDownloadManager, when the preferences are still null.
     * Otherwise it deletes the download and then its stored id.
     */
    public void removeDownload(String packageName) {

        if (mSavePreferencesData != null) {
            long id = mSavePreferencesData.getLongData(packageName, -1);

            TL.d(CalberioApplication.TAG2, "[DownloadHelper.removeDownload] id:" + id);

            if (id != -1) {
                mDownloadManager.remove(id);
                mSavePreferencesData.remove(packageName);
            }
        }

    }

    /**
     * Does nothing when no id is stored for the package.
     */
    public void restartDownload(String packageName) {
        long id = mSavePreferencesData.getLongData(packageName, -1);

        TL.d(CalberioApplication.TAG2, "[DownloadHelper.removeDownload] id:" + id);

        if (id != -1) {
            mDownloadManager.restartDownload(id);
        }

    }

    /**
     * Returns null when no id is stored or the manager is not initialised; otherwise it returns
     * the manager's array unchanged.
     */
    public int[] getBytesAndStatus(String packageName) {
        int[] bytesAndStatus = null;
        long id = getDownloadId(packageName);

        if (id > -1 && mDownloadManager != null) {
            bytesAndStatus = mDownloadManager.getBytesAndStatus(id);
        }

        return bytesAndStatus;
    }

    /**
     * Only this overload also grants read permission on the URI. All three add
     * FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity, such as the receiver's
     * context. Each returns true once startActivity returns.
     */
    public static boolean openFile(Context context, File filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        String mimeType = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(filePath), mimeType);

        context.startActivity(intent);
        return true;
    }

    /**
     * 卸载程序
     *
     * @param argContext     上下文
     * @param argPackageName 应用程序的包名
     */
    public static void uninstallAppcation(Context argContext,
                                          String argPackageName) {
        // A package: URI with ACTION_DELETE asks the system uninstaller to remove that package.
        Uri packageURI = Uri.parse("package:" + argPackageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        argContext.startActivity(uninstallIntent);
    }

    public static boolean openFile(Context context, String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String mimeType = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.parse(filePath), mimeType);

        context.startActivity(intent);
        return true;
    }

    public static boolean openFile(Context context, Uri argUri) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String mimeType = "application/vnd.android.package-archive";
        intent.setDataAndType(argUri, mimeType);

        context.startActivity(intent);
        return true;
    }

    /**
     * Only logs; list updates are driven by MyContentObserver instead.
     */
    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            TL.d(CalberioApplication.TAG3, "[DownloadHelper.MyDataSetObserver.onChanged]");
        }
    }

    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // A Handler with no Looper argument binds to the constructing thread's Looper, so
            // onChange is delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            TL.d(CalberioApplication.TAG3, "[DownloadHelper.MyContentObserver.onChanged] selfChange:" + selfChange);

            if (mLoacalDownloadDadaListeners.size() == 0) {
                return;
            }

            // Listeners are called in the order they were added.
            for (LoacalDownloadDadaListener listener : mLoacalDownloadDadaListeners) {
                listener.onChange();
            }
        }
    }

}
