/*
 * Adds a skip flag to the inherited title and content.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.init;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * The announcement shown before sign-in.
 */
public class AnnouncementModuleEntity extends TitleContentEntity {

    public Boolean getCanSkip() {
        return canSkip;
    }

    /**
     * Boxed, so it is null rather than false when the config leaves it out.
     */
    private Boolean canSkip;
}
