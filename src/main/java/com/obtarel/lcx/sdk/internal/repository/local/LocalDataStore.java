/*
 * Persists SDK state in private SharedPreferences files, one for each concern: session info,
 * referrer tracking, debug tools, forced update, agreements and resource updates. A single lazily
 * created instance maps each public getter and save call onto a file name and key through the
 * private helpers. Those helpers open the file from the Context held by CommonCapabilities, so
 * that Context must be available before any call. The session token and store type are encrypted
 * by KeyStoreManager and stored as strings, and decryption failures are logged and read back as
 * null. Writes go through apply, so readers in the process see them at once while the disk write
 * happens later.
 */
package com.obtarel.lcx.sdk.internal.repository.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.common.utils.KeyStoreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalDataStore {

    private LocalDataStore() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronised first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from creating two stores.
     */
    public static LocalDataStore getInstance() {
        if (null == instance) {
            synchronized (LocalDataStore.class) {
                if (null == instance) {
                    instance = new LocalDataStore();
                }
            }
        }
        return instance;
    }

    public String getSignInSessionToken() {
        // Null when nothing was saved, when decryption throws, or when KeyStoreManager returns no
        // bytes.
        return getDecryptedData(LCX_PREFS_NAME_SESSION_INFO, KEY_SIGN_IN_SESSION_TOKEN);
    }

    public void saveSignInSessionToken(String token) {
        // An empty or null token is written as null, which removes the key, so a later read
        // returns null.
        setEncryptedData(LCX_PREFS_NAME_SESSION_INFO, KEY_SIGN_IN_SESSION_TOKEN, token);
    }

    public String getStoreIdToken() {
        // Kept in the same session file as the encrypted token, but stored and read as-is without
        // KeyStoreManager.
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_ID_TOKEN);
    }

    public void saveStoreIdToken(String token) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_ID_TOKEN, token);
    }

    public String getLCXUserId() {
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_LCX_USER_ID);
    }

    public void saveLCXUserId(String lcxUserId) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_LCX_USER_ID, lcxUserId);
    }

    /**
     * Same decrypt path as getDecryptedData, written inline: null when the key is absent, on
     * failure, or when decryption yields no bytes.
     */
    public String getStoreType() {
        String storeType = null;
        try {
            String string = getData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_TYPE);
            if (null == string) {
                return null;
            }

            // new String uses the platform default charset, matching the getBytes call in
            // saveStoreType.
            byte[] data = KeyStoreManager.getInstance().decrypt(string);
            if (null != data) {
                storeType = new String(data);
            }
        } catch (Exception e) {
            LCXLog.e("Failed to get local store type: " + e.getMessage(), e);
        }
        return storeType;
    }

    public void saveStoreType(String storeType) {
        try {
            setData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_TYPE,
                    TextUtils.isEmpty(storeType) ? null : KeyStoreManager.getInstance().encrypt(storeType.getBytes()));
        } catch (Exception e) {
            LCXLog.e("Failed to save store type: " + e.getMessage(), e);
        }
    }

    public void saveReferrerTracked(boolean tracked) {
        setBooleanData(LCX_PREFS_NAME_REFERRER_INFO, KEY_REFERRER_INFO_TRACKED, tracked);
    }

    /**
     * False when never saved, as every boolean read through getBooleanData is.
     */
    public boolean isReferrerTracked() {
        return getBooleanData(LCX_PREFS_NAME_REFERRER_INFO, KEY_REFERRER_INFO_TRACKED);
    }

    public boolean isDebugMode() {
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_MODE_ENABLED);
    }

    public void setDebugMode(boolean enable) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_MODE_ENABLED, enable);
    }

    public boolean isDebugLog() {
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LOG_ENABLED);
    }

    public void setDebugLog(boolean enable) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LOG_ENABLED, enable);
    }

    public boolean isDebugFeature() {
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_FEATURE_ENABLED);
    }

    public void setDebugFeature(boolean enable) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_FEATURE_ENABLED, enable);
    }

    public void setDebugFeatureData(String featureData) {
        setData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_FEATURE_DATA, featureData);
    }

    public String getDebugFeatureData() {
        return getData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_FEATURE_DATA);
    }

    public String getDebugEnv() {
        return getData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LCX_ENV);
    }

    public void setDebugEnv(String env) {
        setData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LCX_ENV, env);
    }

    public String getDebugStoreEnv() {
        return getData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_ENV);
    }

    public void setDebugStoreEnv(String storeEnv) {
        setData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_ENV, storeEnv);
    }

    public boolean isDebugStoreSandbox() {
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_SANDBOX);
    }

    public void setDebugStoreSandbox(boolean storeSandbox) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_SANDBOX, storeSandbox);
    }

    public String getZoneId() {
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_ZONE_ID);
    }

    public void saveZoneId(String zoneId) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_ZONE_ID, zoneId);
    }

    public void setHasUnfinishedUpdate(boolean hasUnfinishedUpdate) {
        setBooleanData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_HAS_UNFINISHED_UPDATE, hasUnfinishedUpdate);
    }

    public boolean hasUnfinishedUpdate() {
        return getBooleanData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_HAS_UNFINISHED_UPDATE);
    }

    public void saveUpdateUrl(String updateUrl) {
        setData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_URL, updateUrl);
    }

    public String getUpdateUrl() {
        return getData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_URL);
    }

    public void saveUpdatePath(String updatePath) {
        setData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_PATH, updatePath);
    }

    public String getUpdatePath() {
        return getData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_PATH);
    }

    public void saveAgreementAccepted(boolean accepted) {
        setBooleanData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_ACCEPTED, accepted);
    }

    public boolean isAgreementAccepted() {
        return getBooleanData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_ACCEPTED);
    }

    public void saveAgreementVersion(String version) {
        // The history is one comma-joined string, for example a,b.
        String cache = getData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSIONS);
        List<String> cacheList = new ArrayList<>();
        if (cache != null) {
            cacheList.addAll(Arrays.asList(cache.split(",")));
        }
        // Keeps at most ten entries by dropping the oldest before appending: with v1 to v10
        // stored, saving v11 leaves v2 to v11.
        if (cacheList.size() >= 10) {
            cacheList.remove(0);
        }
        // Appended without a duplicate check, so saving the same version twice records it twice; a
        // version containing a comma would come back as separate entries.
        cacheList.add(version);

        StringBuilder stringBuilder = new StringBuilder();
        // Joins with commas between entries and none after the last, so the list a, b, c is stored
        // as a,b,c.
        for (int i = 0; i < cacheList.size(); i++) {
            if (i < cacheList.size() - 1) {
                stringBuilder.append(cacheList.get(i)).append(",");
            } else {
                stringBuilder.append(cacheList.get(i));
            }
        }
        setData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSIONS, stringBuilder.toString());
    }

    public List<String> getAgreementVersion() {
        List<String> result = new ArrayList<>();
        String cache = getData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSIONS);
        // Arrays.asList gives a fixed-size view, which is why the entries are copied into result
        // rather than returning cacheList.
        List<String> cacheList = cache != null ? Arrays.asList(cache.split(",")) : new ArrayList<String>();

        // With fewer than ten cached versions, the older single-value key is put in front if it is
        // set. For example, cache b,c with single value a gives [a, b, c]; with ten cached, the
        // single value is left out.
        if (cacheList.size() < 10) {
            String lastAgreementVersion = getData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSION);
            if (!TextUtils.isEmpty(lastAgreementVersion)) {
                result.add(lastAgreementVersion);
            }
        }

        result.addAll(cacheList);
        return result;
    }

    public void saveCountryCode(String countryCode) {
        setData(LCX_PREFS_NAME_AGREEMENT, KEY_COUNTRY_CODE, countryCode);
    }

    public String getCountryCode() {
        return getData(LCX_PREFS_NAME_AGREEMENT, KEY_COUNTRY_CODE);
    }

    public void saveResourcesVersion(String version, String directory) {
        // Version and directory go through one editor, so they are applied together and a reader
        // never sees one updated without the other.
        SharedPreferences.Editor editor = getPreferences(LCX_PREFS_NAME_RESOURCES_UPDATE).edit();
        editor.putString(KEY_RESOURCES_VERSION, version);
        editor.putString(KEY_RESOURCES_DIRECTORY, directory);
        editor.apply();
    }

    public String getResourcesVersion() {
        return getData(LCX_PREFS_NAME_RESOURCES_UPDATE, KEY_RESOURCES_VERSION);
    }

    public String getResourcesDirectory() {
        return getData(LCX_PREFS_NAME_RESOURCES_UPDATE, KEY_RESOURCES_DIRECTORY);
    }

    private void setData(String preferencesName, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(preferencesName).edit();
        editor.putString(key, value);
        // Passing a null value removes the key, per SharedPreferences.Editor.putString; the
        // encrypted setters rely on this to clear entries.
        editor.apply();
    }

    private String getData(String preferencesName, String key) {
        // Null when the key is missing.
        return getPreferences(preferencesName).getString(key, null);
    }

    /**
     * If encryption throws, the failure is logged and nothing is written, so any existing value
     * under the key is kept.
     */
    private void setEncryptedData(String preferencesName, String key, String string) {
        try {
            setData(preferencesName, key,
                    TextUtils.isEmpty(string) ? null : KeyStoreManager.getInstance().encrypt(string.getBytes()));
        } catch (Exception e) {
            LCXLog.e("Failed to save data with key '" + key + "': " + e.getMessage(), e);
        }
    }

    private String getDecryptedData(String preferencesName, String key) {
        String string = null;
        try {
            String encrypted = getData(preferencesName, key);
            if (null == encrypted) {
                return null;
            }

            byte[] data = KeyStoreManager.getInstance().decrypt(encrypted);
            if (null != data) {
                string = new String(data);
            }
        } catch (Exception e) {
            LCXLog.e("Failed to get local '" + key + "': " + e.getMessage(), e);
        }
        return string;
    }

    private void setBooleanData(String preferencesName, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(preferencesName).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean getBooleanData(String preferencesName, String key) {
        // False for a missing key.
        return getPreferences(preferencesName).getBoolean(key, false);
    }

    private void setStringSetData(String preferencesName, String key, Set<String> set) {
        SharedPreferences.Editor editor = getPreferences(preferencesName).edit();
        editor.putStringSet(key, set);
        editor.apply();
    }

    private Set<String> getStringSetData(String preferencesName, String key) {
        Set<String> set = getPreferences(preferencesName).getStringSet(key, null);
        // Copies the set because SharedPreferences must not have the set returned by getStringSet
        // modified; a missing key gives a new empty set instead of null.
        return null == set ? new HashSet<String>() : new HashSet<>(set);
    }

    private void setLongData(String preferencesName, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(preferencesName).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getLongData(String preferencesName, String key) {
        // 0 for a missing key.
        return getPreferences(preferencesName).getLong(key, 0);
    }

    private SharedPreferences getPreferences(String preferencesName) {
        // MODE_PRIVATE keeps each file readable only by this app.
        return CommonCapabilities.getInstance().getContext().getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
    }

    /**
     * volatile is what makes the double-checked locking in getInstance valid.
     */
    private static volatile LocalDataStore instance;

    /**
     * These file names and keys identify data already on disk; renaming any of them makes
     * previously saved values unreachable.
     */
    private static final String LCX_PREFS_NAME_REFERRER_INFO = "lcx_referrer_info";
    private static final String KEY_REFERRER_INFO_TRACKED = "ReferrerInfoTracked";

    private static final String LCX_PREFS_NAME_DEBUG_TOOL = "lcx_debug_tool";
    private static final String KEY_DEBUG_MODE_ENABLED = "DebugModeEnabled";
    private static final String KEY_DEBUG_LOG_ENABLED = "DebugLogEnabled";
    private static final String KEY_DEBUG_FEATURE_ENABLED = "DebugFeatureEnabled";
    private static final String KEY_DEBUG_FEATURE_DATA = "DebugFeatureData";
    private static final String KEY_DEBUG_LCX_ENV = "DebugLcxEnv";
    private static final String KEY_DEBUG_STORE_ENV = "DebugStoreEnv";
    private static final String KEY_DEBUG_STORE_SANDBOX = "DebugStoreSandBox";

    private static final String LCX_PREFS_NAME_SESSION_INFO = "lcx_session_info";
    private static final String KEY_SIGN_IN_SESSION_TOKEN = "SignInSessionToken";
    private static final String KEY_STORE_ID_TOKEN = "StoreIdToken";
    private static final String KEY_LCX_USER_ID = "LCXUserId";
    private static final String KEY_STORE_TYPE = "StoreType";
    private static final String KEY_ZONE_ID = "ZoneId";

    private static final String LCX_PREFS_NAME_FORCE_UPDATE = "lcx_force_update";
    private static final String KEY_HAS_UNFINISHED_UPDATE = "HasUnfinishedUpdate";
    private static final String KEY_UPDATE_URL = "UpdateUrl";
    private static final String KEY_UPDATE_PATH = "UpdatePath";

    private static final String LCX_PREFS_NAME_AGREEMENT = "lcx_agreement";
    /**
     * The single-value key that getAgreementVersion reads only as a fallback; saveAgreementVersion
     * writes to the list key below.
     */
    private static final String KEY_AGREEMENT_VERSION = "AgreementVersion";
    private static final String KEY_AGREEMENT_VERSIONS = "AgreementVersions";
    private static final String KEY_AGREEMENT_ACCEPTED = "AgreementAccepted";
    private static final String KEY_COUNTRY_CODE = "CountryCode";

    private static final String LCX_PREFS_NAME_RESOURCES_UPDATE = "lcx_resources_update";
    private static final String KEY_RESOURCES_VERSION = "ResourcesVersion";
    private static final String KEY_RESOURCES_DIRECTORY = "ResourcesDirectory";

    /**
     * Three separate writes, each applied on its own. If encrypting the token or the store type
     * fails, that value is logged and skipped while the others are still saved.
     */
    public void saveAuthInfo(String sessionToken, String lcxUserId, String storeType) {
        saveSignInSessionToken(sessionToken);
        saveLCXUserId(lcxUserId);
        saveStoreType(storeType);
    }
}
