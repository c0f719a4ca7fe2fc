/*
 * Reads a named file from the app's assets into a String via FileHelper.readInputStream, logging
 * and returning null if it cannot be opened or read.
 */
package com.calberio.autoconfig.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetTool {
    public static String getStringFromAssers(Context context, String filename) {
        String s = null;
        try {
            InputStream is = context.getResources().getAssets().open(filename);//由AssetManager打开读取assets目录下的文件信息
            s = FileHelper.readInputStream(is);
        } catch (IOException e) {
            TL.e("autoconfig debug", "assets file open fail! \n" + e.toString());
        }
        return s;
    }
}
