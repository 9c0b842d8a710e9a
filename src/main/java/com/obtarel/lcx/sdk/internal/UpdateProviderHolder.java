/*
 * Holds one mutable UpdateInterface reference with no logic of its own.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.common.domain.interfaces.UpdateInterface;

/**
 * Holder for UpdateProvider's provider
 */
public class UpdateProviderHolder {
    public UpdateInterface updateProvider;
}
