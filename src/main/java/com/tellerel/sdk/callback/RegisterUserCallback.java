/*
 * Registration result: success gets a user id and session id, failure a message.
 */
package com.tellerel.sdk.callback;

public interface RegisterUserCallback {
    //成功回调
    void registerSuccess(String userId,String sessionid);
    //失败回调
    void registerError(String data);
}
