/*
 * Static helpers over PackageManager and app storage: find an installed package, the default home
 * app, an app's label and the download directory. Every method queries the system on each call and
 * keeps no state.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 系统相关的辅助方法
 */
public class SystemUtils {

    /** 获取系统应用信息,如果要查询的packagename没有安装则返回null */
    public static PackageInfo getApplicationInfo(String argPackageName, Context argContext) {
        PackageManager packageManager = argContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo tempPackageInfo : packageInfoList) {
            // Names match ignoring case, every installed package is scanned, and the first match
            // is returned.
            if (argPackageName.equalsIgnoreCase(tempPackageInfo.packageName)) {
                return tempPackageInfo;
            }
        }

        return null;
    }

  //获取系统Launcher应用的packageName
    public static String getLauncherPackageName(Context context){
        String packageName = "";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        // "" is returned both when no activity resolves and when the chooser answers below.
        if (res.activityInfo == null) {
            return packageName;
        }
        
        // 没有默认Launcher时解析到系统选择器
        if (res.activityInfo.packageName.equals("android")) {
            return packageName;
        }
        
        return res.activityInfo.packageName;
    }
    
    public static String getProgramNameByPackageName(Context context,String packageName) {  
        PackageManager pm = context.getPackageManager();  
        String name = "";  
        try {  
            // An unknown package is caught and the label stays "".
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return name;  
    } 
    
    /**
     * Uses the app-specific external Downloads directory when present, otherwise the internal
     * files directory; both belong to the app and need no storage permission.
     */
    public static File initDownloadPath(Context argContext) {       
        File file;
        if(sdcardIsAvailable( argContext)) {
            file = argContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        else {
            file = argContext.getFilesDir();
        }
        return file;
    }
    
    public static boolean sdcardIsAvailable(Context argContext) {
        // getExternalFilesDir returns null when shared storage is not available, so non-null is
        // the availability test.
        File file = argContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(file != null) {
            return true;
        }
        else {
            return false;
        }
    }
}
