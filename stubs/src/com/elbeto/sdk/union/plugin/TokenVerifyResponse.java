/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: the answer of the
 * union sign-in service's token check.
 */
package com.elbeto.sdk.union.plugin;

public class TokenVerifyResponse {
    private final boolean success;
    private final String userId;
    private final String respMsg;

    public TokenVerifyResponse(boolean success, String userId, String respMsg) {
        this.success = success;
        this.userId = userId;
        this.respMsg = respMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUserId() {
        return userId;
    }

    public String getRespMsg() {
        return respMsg;
    }
}
