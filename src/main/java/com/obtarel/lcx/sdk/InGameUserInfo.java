package com.obtarel.lcx.sdk;

/**
 * 游戏内用户信息: a game event. An event with role info goes to the store plug-in and the server;
 * one without goes to the ad trackers with its JSON payload.
 */
public class InGameUserInfo {
    private static final String CREATE_ROLE_EVENT = "CreateRole";
    private static final String START_PLAY_EVENT = "StartPlay";

    private final String eventName;
    private final RoleInfo roleInfo;
    private final String payload;

    /**
     * @param payload JSON object text for the ad trackers; null counts as "{}".
     */
    public InGameUserInfo(String eventName, RoleInfo roleInfo, String payload) {
        this.eventName = eventName;
        this.roleInfo = roleInfo;
        this.payload = payload;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPayload() {
        return payload == null ? "{}" : payload;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public boolean isCreateRoleEvent() {
        return CREATE_ROLE_EVENT.equals(eventName);
    }

    public boolean isRoleInfoEvent() {
        return roleInfo != null;
    }

    public boolean isStartPlayEvent() {
        return START_PLAY_EVENT.equals(eventName);
    }

    /**
     * 角色信息
     */
    public static class RoleInfo {
        private final String roleId;
        private final String roleName;
        private final int roleLevel;
        /**
         * Unix time in seconds.
         */
        private final long createRoleTime;
        private final String zoneId;
        private final String zoneName;
        private final String partyName;
        private final int vip;
        private final int balance;

        public RoleInfo(String roleId, String roleName, int roleLevel, long createRoleTime, String zoneId,
                        String zoneName, String partyName, int vip, int balance) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.createRoleTime = createRoleTime;
            this.zoneId = zoneId;
            this.zoneName = zoneName;
            this.partyName = partyName;
            this.vip = vip;
            this.balance = balance;
        }
    }
}
