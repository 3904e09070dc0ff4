/*
 * Reports whether requesting a verification code succeeded, passing a string.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_GetPhoneCodeCallBack {
    //获取验证码成功
    void getSuccess(String data);
    //获取验证码失败
    void getError(String data);

}
