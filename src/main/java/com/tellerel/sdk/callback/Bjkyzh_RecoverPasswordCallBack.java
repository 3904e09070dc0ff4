package com.tellerel.sdk.callback;

/**
 * Result of sending or checking a phone code; both paths pass the server's message.
 */
public interface Bjkyzh_RecoverPasswordCallBack {
    //发送验证码成功回调
    void RecoverPasswordCodeSuccess(String message);
    //发送验证码失败回调
    void RecoverPasswordCodeError(String message);
}
