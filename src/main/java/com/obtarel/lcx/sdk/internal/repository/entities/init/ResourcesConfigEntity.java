package com.obtarel.lcx.sdk.internal.repository.entities.init;

import java.util.List;

/**
 * The downloadable language resources: those made for a game, and the default ones.
 */
public class ResourcesConfigEntity {

    public List<Item> getDefaultConfig() {
        return defaultConfig;
    }

    public List<Item> getGamesConfig() {
        return gamesConfig;
    }

    private List<Item> gamesConfig;
    private List<Item> defaultConfig;

    /**
     * One resource package: for a game id (or the default), an SDK version, and the sandbox or
     * not.
     */
    public static class Item {

        public String getId() {
            return id;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public int getVersion() {
            return version;
        }

        public boolean isSand() {
            return sand;
        }

        private String id;
        private int version;
        private String sdkVersion;
        private boolean sand;
    }
}
