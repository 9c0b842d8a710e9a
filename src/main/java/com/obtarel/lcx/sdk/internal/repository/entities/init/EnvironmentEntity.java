/*
 * Holds whether the environment is production and its application id, as read from the reply.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * Reply of GET /environment.
 */
public class EnvironmentEntity {

    public String getApplicationId() {
        return applicationId;
    }

    public boolean isProd() {
        return prod;
    }

    private boolean prod;
    private String applicationId;
}
