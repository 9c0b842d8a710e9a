/*
 * Carries the game-server notification url filters for the deactivation request; the array is
 * stored as given, not copied, and has no getter.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Body of POST /identity/deactivate-user.
 */
public class DeactivateUserRequestEntity {

    public DeactivateUserRequestEntity(String[] gameServerNotificationUrlFilters) {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    private final String[] gameServerNotificationUrlFilters;
}
