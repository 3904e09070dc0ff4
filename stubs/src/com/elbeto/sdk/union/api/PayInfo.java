/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: what the game
 * hands to a pay call.
 */
package com.elbeto.sdk.union.api;

public class PayInfo {
    private final String serverPayData;
    private final String roleId;
    private final String serverId;

    public PayInfo(String serverPayData, String roleId, String serverId) {
        this.serverPayData = serverPayData;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
