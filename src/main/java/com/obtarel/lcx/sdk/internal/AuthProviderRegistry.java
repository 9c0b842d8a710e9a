package com.obtarel.lcx.sdk.internal;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.interfaces.AuthInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates auth providers by reflection the first time they are asked for, and caches them per
 * provider key.
 */
public class AuthProviderRegistry {

    public final Map<String, AuthInterface> providers;

    public AuthProviderRegistry() {
        this.providers = new HashMap<>();
    }

    /**
     * Get auth provider by key
     *
     * @param activity current activity
     * @param key      auth provider's key
     */
    public final AuthInterface getAuthProvider(Activity activity, String key) {
        int typeId = ModuleTypeMapper.getTypeId(key);
        // Type id 0 means the key is not mapped, so nothing is looked up or loaded.
        if (typeId == 0) {
            return null;
        }

        // The cache is keyed by the provider key for the type id, not by the caller's key.
        AuthInterface provider = this.providers.get(ModuleTypeMapper.getProviderKey(typeId));
        if (provider != null) {
            return provider;
        }

        // On any failure the error is logged, nothing is cached and null is returned, so the next
        // call tries loading again.
        try {
            String className = ModuleTypeMapper.getProviderClassName(typeId);
            // load the provider class by name and create it with its no-arg constructor
            provider = (AuthInterface) activity.getClassLoader().loadClass(className).getConstructor().newInstance();
            this.providers.put(ModuleTypeMapper.getProviderKey(typeId), provider);
        } catch (Exception e) {
            ExceptionLogger.log(e, StringBuilderUtil.newBuilder("Get auth provider failed: "));
        }
        return provider;
    }
}
