/*
 * Lists user-installed apps and turns package names into GameInfoEntity objects with label and
 * icon. getApplicationsName scans installed packages and, as it goes, refills a static map from
 * package name to versionName. isLocalInstalled and updateLocalApplicationState read only that
 * map, so they reflect the last scan and find nothing before the first one.
 * updateLocalApplicationState sets each entry's state by comparing the local version string
 * against the entry's with compareVersions.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.renmevex.client.game.GameInfoEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageHelper {
    /**
     * Written only by getApplicationsName; 30 is an initial capacity, not a limit.
     */
    private static Map<String, String> localAppVersionMap = new HashMap<String, String>(30);
	
	/** 获取系统已安装包名. */
	public static List<String> getApplicationsName(Context context) {
        List<String> installedApplicationsPackageName = new ArrayList<String>(20);

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        // Cleared before refilling so packages uninstalled since the last scan drop out and stop
        // counting as installed.
        localAppVersionMap.clear();
        for (PackageInfo tempPackageInfo : packageInfoList) {
            // 过滤自身应用和系统应用
            if (!tempPackageInfo.packageName.equalsIgnoreCase(context.getPackageName())
                && (tempPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Order follows what getInstalledPackages returns; a fresh list is built on every
                // call, and 20 is only a capacity hint.
                installedApplicationsPackageName.add(tempPackageInfo.applicationInfo.packageName);
                // 将本地apk版本和名称以键值对形式保存，以备后用
                localAppVersionMap.put(tempPackageInfo.applicationInfo.packageName, tempPackageInfo.versionName);
            }
        }

        return installedApplicationsPackageName;
    }

    /**
     * @param context
     * @param packageNameList
     * @return 包名列表为空时返回null
     */
    public static List<GameInfoEntity> getApplicationsInfo(Context context, List<String> packageNameList,
        Set<String> packageNamesSet) {
        // Null or empty input gives null, not an empty list, so callers must null-check; a
        // non-empty input whose names all fail lookup gives an empty list instead.
        if (null == packageNameList || packageNameList.size() == 0) {
            return null;
        }
        List<GameInfoEntity> gameEntityList = new ArrayList<GameInfoEntity>();
        for (String tempPackageItem : packageNameList) {
            try {
                // A name no longer installed throws NameNotFoundException, caught per item below,
                // so that package is left out and the loop goes on.
                PackageInfo tempPackageInfo = context.getPackageManager().getPackageInfo(tempPackageItem, 0);
                GameInfoEntity tempGameEntity = new GameInfoEntity();
                tempGameEntity.setPackageName(tempPackageItem);
                tempGameEntity.setGameName(
                    tempPackageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                Drawable d = tempPackageInfo.applicationInfo.loadIcon(context.getPackageManager());
                // Drawn into a bitmap, as an icon need not be a BitmapDrawable (an adaptive icon).
                Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
                // The Math.max(1, ...) above keeps the bitmap at least 1x1, since intrinsic size
                // is -1 for a drawable without one and createBitmap rejects sizes below 1;
                // setBounds then scales the drawable to fill it.
                d.setBounds(0, 0, b.getWidth(), b.getHeight());
                d.draw(new Canvas(b));

                tempGameEntity.setAppIcon(Utils.bitmapToString(b));
                gameEntityList.add(tempGameEntity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return gameEntityList;
    }

    /**
     * 检查应用是否在本地安装
     * 
     * @param packageName    包名
     * @return true 已安装
     */
    public static boolean isLocalInstalled(String packageName) {
        return localAppVersionMap.containsKey(packageName);
    }

    /**
     * 检查本地是否有需要升级的apk
     * 
     * @param gameEntityList 游戏列表
     * @return true 有待升级的应用
     */
    public static boolean updateLocalApplicationState(List<GameInfoEntity> gameEntityList) {
        // Entries missing from the version map keep their state. Installed ones get 5 when the
        // local versionName is below the entry's value, compared part by part, otherwise 1. The
        // method returns true if any entry got 5.
        boolean hasGameNeedRefresh = false;
        // A null list changes nothing and returns false.
        if (null != gameEntityList) {
            for (GameInfoEntity tempEntity : gameEntityList) {
                String old_version = localAppVersionMap.get(tempEntity.getPackageName());
                if (null != old_version) { // 已安装
                    TL.d(CalberioApplication.TAG3, "[updateLocalApplicationState] old version:" + old_version
                        + ", new version:" + tempEntity.getVersionCode());
                    // Example: local 1.10 against entry 1.9 compares 10 with 9 as numbers, so no
                    // update and state 1; local 1.2 against 1.2.1 pads the third part to 0, giving
                    // a negative result and state 5.
                    if (compareVersions(old_version, tempEntity.getVersionCode()) < 0) { // 如果旧的版本号比新的版本号小，则表明需要更新
                        tempEntity.setState(5);
                        hasGameNeedRefresh = true;
                    } else {// 其余情况的表明已安装，不需要更新
                        tempEntity.setState(1);
                    }
                }
            }
        }

        return hasGameNeedRefresh;
    }

    /** 按点分隔的各段依次比较版本号，数字段按数值比较. */
    private static int compareVersions(String a, String b) {
        // split drops trailing empty parts, so "1.2." yields the same two parts as "1.2".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // The shorter version is padded with "0", so "1" and "1.0" compare equal.
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // Parts compare as longs when both parse, so "10" beats "9". If either fails to
                // parse, the strings compare with compareTo, e.g. "2-beta" against "2" is positive
                // since it extends the same prefix. Only the sign of the result is meaningful.
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
