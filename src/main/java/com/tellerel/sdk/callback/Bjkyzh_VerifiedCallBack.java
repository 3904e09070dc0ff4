/*
 * Real-name check result; IdentityVerifier passes the server message or network-failure text.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_VerifiedCallBack {
    /*用户实名认证成功*/
    void VerifiedSuccess(String data);
    /*用户实名认证失败*/
    void VerifiedError(String data);
}
