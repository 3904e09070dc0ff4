/*
 * Reports whether updating user info succeeded; each path passes a string.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_SetUserCallBack {
    //设置信息成功回调
    void setUserSuccess(String data);
    //设置信息失败回调
    void setUserError(String data);
}
