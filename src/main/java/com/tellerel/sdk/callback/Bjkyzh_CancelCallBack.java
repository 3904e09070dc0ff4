/*
 * Logout result callback, stored by setLogOut and returned by getBjkyzh_cancelCallBack.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_CancelCallBack {
    //注销成功回调
    void cancelSuccess();
    void cancelError();
}
