/*
 * Looks up resources by name and type in the calling app's own package through getIdentifier, so
 * code can reach layouts, ids, colors, styles and drawables without compiled R constants. Each
 * method differs only in the type string it passes.
 */
package com.tellerel.sdk.util;

import android.content.Context;

/**
 * 按名称获取资源id（找不到时为0）
 */
public class CPResourceUtil {

    /**
     * Returns 0 when no resource with this name and type exists, and a caller has to handle that
     * case.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
