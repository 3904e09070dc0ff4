/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: whether the app
 * runs in its main process, the one named after its package.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Application;

public class MainProcessUtil {
    public static boolean isMainProcess(Application app) {
        return app.getPackageName().equals(Application.getProcessName());
    }
}
