/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: the role that the
 * game reports.
 */
package com.elbeto.sdk.union.api;

public class RoleInfo {
    private final String type;
    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String roleLevel;
    private final String serverName;

    public RoleInfo(String type, String roleId, String roleName, String serverId, String roleLevel,
                    String serverName) {
        this.type = type;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.roleLevel = roleLevel;
        this.serverName = serverName;
    }

    public String getType() {
        return type;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerName() {
        return serverName;
    }
}
