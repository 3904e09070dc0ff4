package com.tellerel.sdk.callback;

/**
 * Both methods receive the server's message, whichever way the change ends.
 */
public interface Bjkyzh_ChangePassWordCallBack {
    //用户修改密码成功回调
    void ChangeSuccess(String msg);
    //用户修改密码失败回调
    void ChangeError(String msg);
}
