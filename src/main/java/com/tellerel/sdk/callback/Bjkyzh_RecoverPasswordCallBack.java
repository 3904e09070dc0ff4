package com.tellerel.sdk.callback;

/**
 * Result of sending the recovery code; both paths pass a uid string.
 */
public interface Bjkyzh_RecoverPasswordCallBack {
    //发送验证码成功回调
    void RecoverPasswordCodeSuccess(String uid);
    //发送验证码失败回调
    void RecoverPasswordCodeError(String uid);
}
