package com.tellerel.sdk.callback;

/**
 * Account creation result; success gives the new user id and its session id.
 */
public interface Bjkyzh_UserRegisterCallBack {
    /*
     * 创建帐号回调接口
     * 1.用户创建帐号成功
     * 2.用户注册帐号失败
     * @param userId
     * @param sessionid
     */
    //成功回调
    void registerSuccess(String userId,String sessionid);
    //失败回调
    void registerError(String data);
}
