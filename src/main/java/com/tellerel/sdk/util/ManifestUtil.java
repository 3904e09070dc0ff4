/*
 * Reads the CHANNEL meta-data entry from the app's manifest through the package manager.
 */
package com.tellerel.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单文件配置
 */
public class ManifestUtil {

    // 渠道号：application下的meta-data "CHANNEL"，没有时返回""
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed; without it metaData is not filled in and the method would
            // return "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // 纯数字的值会被读成Integer，所以用get再转字符串
                Object channel = info.metaData.get("CHANNEL");
                if (channel != null) {
                    // For example, a manifest value of 123 comes back as Integer 123, and
                    // String.valueOf turns it into "123".
                    return String.valueOf(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
