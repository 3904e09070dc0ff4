/*
 * Login outcome notification; neither success nor failure carries any argument.
 */
package com.tellerel.sdk.callback;

public interface  Bjkyzh_LoginCallBack {
    //登录成功回调
    void LoginSuccessCallBack();

    //登录失败回调
    void LoginErrorCallBack();
}
