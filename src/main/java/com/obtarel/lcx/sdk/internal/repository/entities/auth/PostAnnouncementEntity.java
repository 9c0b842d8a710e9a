package com.obtarel.lcx.sdk.internal.repository.entities.auth;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * Reply of GET /announcement/post: the announcement after sign-in, null when there is none.
 */
public class PostAnnouncementEntity {

    public TitleContentEntity getAnnouncement() {
        return announcement;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    private TitleContentEntity announcement;
    private boolean canSkip;
}
