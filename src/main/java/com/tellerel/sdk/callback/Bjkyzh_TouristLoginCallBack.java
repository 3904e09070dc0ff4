package com.tellerel.sdk.callback;

/**
 * Guest login success gives uid and session id; failure gives the message.
 */
public interface Bjkyzh_TouristLoginCallBack {
    //游客登录返回登录成功
    void LoginSuccess(String uid,String sessionid);
    //游客登录登录失败
    void LoginError(String data);
}
