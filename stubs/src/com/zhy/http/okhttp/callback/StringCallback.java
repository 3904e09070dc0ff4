/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry here serves:
 * the callback of an asynchronous call, called on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike the library's class, this stub extends no generic Callback base.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
