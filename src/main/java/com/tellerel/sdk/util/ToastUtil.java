/*
 * Thin wrappers that show a toast. showShort fixes the short duration, while show passes duration
 * straight to Toast, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.tellerel.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtil {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
