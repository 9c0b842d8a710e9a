package com.obtarel.lcx.sdk.internal.repository.entities.auth;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * Reply of GET /gov/real-name/info: the real-name dialog's text.
 */
public class RealNameInfoEntity extends TitleContentEntity {
}
