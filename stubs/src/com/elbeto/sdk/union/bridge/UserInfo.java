/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: the logged-in user
 * that the host hears of.
 */
package com.elbeto.sdk.union.bridge;

public class UserInfo {
    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
