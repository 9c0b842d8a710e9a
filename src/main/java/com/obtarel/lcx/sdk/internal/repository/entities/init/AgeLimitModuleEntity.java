package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * Age limit module: the age rating level, 0 when there is none.
 */
public class AgeLimitModuleEntity {

    public int getLevel() {
        return level;
    }

    private int level;
}
