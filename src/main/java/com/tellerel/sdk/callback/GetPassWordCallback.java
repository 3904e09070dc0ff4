/*
 * Password-recovery result; success and error each receive one string named uid.
 */
package com.tellerel.sdk.callback;

//找回密码接口回调
public interface GetPassWordCallback {
    void Success(String uid);
    void Error(String uid);
}
