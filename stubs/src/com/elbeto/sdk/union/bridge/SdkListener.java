/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: what the host
 * hears of the plugin's notify calls and of a logout.
 */
package com.elbeto.sdk.union.bridge;

public interface SdkListener {
    void onLoginSuccess(UserInfo user);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);

    void onPayCancel();

    void onLogout(UserInfo user);
}
