/*
 * Failed-login notice; LoginFailed passes a fixed message after clearing stored accounts.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_LoginfailedCallBack {
    //参数为 返回的信息
    void loginFailed(String s);
}
