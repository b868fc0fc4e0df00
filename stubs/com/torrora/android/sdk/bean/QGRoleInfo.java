/*
 * Stand-in for the QuickGame SDK's role record (see QuickGameManager): it carries what
 * submitRoleInfo and pay are given.
 */
package com.torrora.android.sdk.bean;

/**
 * Holds eight role fields through setters only; toString joins them in field order inside role{…},
 * with null for any unset.
 */
public class QGRoleInfo {
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverName;
    private String vipLevel;
    private String serverId;
    private String rolePartyName;
    private String roleBalance;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRolePartyName(String rolePartyName) {
        this.rolePartyName = rolePartyName;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    @Override
    public String toString() {
        return "role{" + roleId + "," + roleLevel + "," + roleName + "," + serverName + "," + vipLevel + ","
                + serverId + "," + rolePartyName + "," + roleBalance + "}";
    }
}
