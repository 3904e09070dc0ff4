package com.tellerel.sdk.callback;

/*
 * 登陆回调接口
 * 1.登陆成功
 * 2.登陆失败
 * @param uid
 * @param sessionid
 */
public interface LogingListenerCallBack {
    /**
     * Login success gives uid and session id; failure gives the message.
     */
    void logingSuccsses(String uid,String sessionid);
    void logingError(String data);
}
