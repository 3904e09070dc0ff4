package com.tellerel.sdk.callback;

/**
 * Guest login success gives the guest account's user name and password; failure gives the message.
 */
public interface Bjkyzh_TouristLoginCallBack {
    //游客登录返回登录成功
    void LoginSuccess(String userName,String password);
    //游客登录登录失败
    void LoginError(String data);
}
