/*
 * Reads and writes SDK settings kept in several private SharedPreferences files, each chosen by
 * name: agreement data, debug-tool data, session data, resource-update data and forced-update
 * data. Every accessor opens its file through getPreferences, so the shared CommonCapabilities
 * context must be available before any call. The sign-in token and the store type pass through
 * KeyStoreCipher on the way in and out, so reading them back needs the same key-store key that
 * wrote them. The other values are stored as plain strings or booleans. All writes use apply, so
 * they are queued and may not be on disk when the method returns.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配置管理类，用于读取、保存sharedPreferences存放的数据
 * 部分数据加密后存储
 */
@SuppressWarnings("WeakerAccess")
public class AppPreferences {

    /**
     * 单例实例
     */
    public static volatile AppPreferences instance;

    /**
     * 使用 DCL 模式获取单例
     */
    public static AppPreferences getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each building an instance.
        // The field is volatile so a thread outside the lock never sees a half-built object.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    //持久化key值
    private static final String LCXUserId = "LCXUserId";

    private static final String DebugFeatureData = "DebugFeatureData";

    private static final String DebugFeatureEnabled = "DebugFeatureEnabled";

    private static final String AgreementVersions = "AgreementVersions";

    private static final String CountryCode = "CountryCode";

    private static final String StoreIdToken = "StoreIdToken";

    private static final String SignInSessionToken = "SignInSessionToken";

    private static final String StoreType = "StoreType";

    private static final String ResourcesDirectory = "ResourcesDirectory";

    private static final String UpdateUrl = "UpdateUrl";

    private static final String UpdatePath = "UpdatePath";

    private static final String HasUnfinishedUpdate = "HasUnfinishedUpdate";

    /**
     * 获取持久化文件的指定文件
     *
     * @param sharePath String 持久化文件名
     * @return 对应的 SharedPreferences
     */
    public final SharedPreferences getPreferences(String sharePath) {
        // The context is asked for the file on every call, and MODE_PRIVATE limits it to this app.
        // The file name decides which group is used, so the same key name in two files holds two
        // separate values.
        return CommonCapabilities.getInstance().getContext().getSharedPreferences(sharePath, Context.MODE_PRIVATE);
    }


    /**
     * 获取地区码，存储在 lcx_agreement.xml
     * @return 地区码，有可能为 null
     */
    public String getCountryCode() {

        // Returns null until some code writes a country code under this key in lcx_agreement.
        return getPreferences("lcx_agreement").getString(CountryCode, null);

    }

    public String getDebugFeatureData() {
        return getPreferences("lcx_debug_tool").getString(DebugFeatureData, null);
    }

    public boolean isDebugFeatureEnabled() {
        return getPreferences("lcx_debug_tool").getBoolean(DebugFeatureEnabled, false);
    }

    /**
     * 清除 Token。
     * @param otherData 未使用。
     */
    public void clearStoreIdToken(String otherData) {
        SharedPreferences pref = getPreferences("lcx_session_info");
        SharedPreferences.Editor editor = pref.edit();
        // Writing null through putString removes the key, so later reads of it get their default
        // value.
        editor.putString(StoreIdToken, null);
        editor.apply();
    }

    /**
     * 保存登录接口给出的 session token。
     * @param signInSessionToken 登录 session token，加密后保存。
     * @param userId 作为 LCXUserId 保存。
     * @param storeType 第三方账号类型，加密后保存。
     */
    public void saveSignInSession(String signInSessionToken, String userId, String storeType) {
        // The three writes are independent. If encrypting the token throws, the error is logged
        // and only the token write is skipped, which leaves any earlier stored token in place. The
        // user id below is still saved.
        try {
            String encryptedData = null;
            // An empty or null token stores null, which removes any earlier encrypted token
            // instead of encrypting nothing.
            if (!TextUtils.isEmpty(signInSessionToken)) {
                encryptedData = KeyStoreCipher.getInstance().encrypt(signInSessionToken.getBytes());
            }
            SharedPreferences pref = getPreferences("lcx_session_info");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(SignInSessionToken, encryptedData);
            editor.apply();
        } catch (Exception e) {
            LCXLog.e("Failed to save data with key 'SignInSessionToken': " + e.getMessage(), e);
        }

        // The user id is stored as plain text and outside any try block, so it is written even
        // when an encryption fails. A null id removes the key.
        SharedPreferences userIdPref = getPreferences("lcx_session_info");
        SharedPreferences.Editor userIdEditor = userIdPref.edit();
        userIdEditor.putString(LCXUserId, userId);
        userIdEditor.apply();

        try {
            String encryptedData = null;
            // This follows the same pattern as the token: an empty value clears the key, and a
            // failure is logged and keeps the old encrypted value.
            if (!TextUtils.isEmpty(storeType)) {
                encryptedData = KeyStoreCipher.getInstance().encrypt(storeType.getBytes());
            }
            SharedPreferences pref = getPreferences("lcx_session_info");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(StoreType, encryptedData);
            editor.apply();
        } catch (Exception e) {
            LCXLog.e(LogMessageBuilder.of("Failed to save store type: ").append(e.getMessage()).toString(), e);
        }
    }

    /**
     * 获取第三方登录的 store type。
     * @return storeType。
     */
    public String getStoreType() {
        // Null comes back when nothing is stored, when the key store has no private key (decrypt
        // then returns null), or when decryption throws. Failures are logged and not rethrown.
        String result = null;
        try {
            String encryptedData = getPreferences("lcx_session_info").getString(StoreType, null);
            if (encryptedData != null) {
                byte[] clearData = KeyStoreCipher.getInstance().decrypt(encryptedData);
                if (clearData != null) {
                    // The bytes become text with the platform default charset, the same one
                    // getBytes used when saving.
                    result = new String(clearData);
                }
            }
        } catch (Exception e) {
            LCXLog.e(LogMessageBuilder.of("Failed to get local store type: ").append(e.getMessage()).toString(), e);
        }
        return result;
    }

    private static final int MAX_AGREEMENT_SIZE = 10;

    /**
     * 保存提交的用户协议版本号，最多保存 10 个，超出时移除最早的一个，用 "," 隔开。
     * @param version 需保存的协议版本号。
     */
    public void addAgreementVersion(String version) {
        // All versions are kept as one comma-joined string, for example "1.0,1.1,2.0". Each call
        // splits it into a list, trims the list and joins it again.
        String result = getPreferences("lcx_agreement").getString(AgreementVersions, null);
        List<String> versions = new ArrayList<>();
        if (result != null) {
            versions.addAll(Arrays.asList(result.split(",")));
        }

        // At most one entry is dropped per call, so the list stays at 10 once full. With ten
        // stored, the oldest at index 0 is removed and the new version becomes the tenth.
        // Duplicates are not checked, so saving the same version twice keeps two copies.
        if (versions.size() >= MAX_AGREEMENT_SIZE) {
            versions.remove(0);
        }

        versions.add(version);

        StringBuilder stringBuilder = new StringBuilder();
        // Commas go only between entries, so a single version is stored on its own with no
        // trailing comma.
        for (int i = 0; i < versions.size(); i++) {
            if (i < versions.size() - 1) {
                stringBuilder.append(versions.get(i)).append(",");
            } else {
                stringBuilder.append(versions.get(i));
            }
        }

        String data = stringBuilder.toString();
        SharedPreferences agreementPref = getPreferences("lcx_agreement");
        SharedPreferences.Editor agreementEditor = agreementPref.edit();
        agreementEditor.putString(AgreementVersions, data);
        agreementEditor.apply();
    }

    public void setDebugFeatureData(String data) {
        SharedPreferences sharedPreferences = getPreferences("lcx_debug_tool");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DebugFeatureData, data)
                .apply();
    }

    public String getResourcesDirectory() {
        return getPreferences("lcx_resources_update").getString(ResourcesDirectory, null);
    }

    /**
     * 强制更新相关变量
     */
    public void setUpdateUrl(String url) {
        // The forced-update values share the lcx_force_update file, separate from session and
        // agreement data.
        SharedPreferences pref = getPreferences("lcx_force_update");
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UpdateUrl, url);
        editor.apply();
    }

    public String getUpdateUrl() {
        return getPreferences("lcx_force_update").getString(UpdateUrl, null);
    }

    public void setUpdatePath(String url) {
        SharedPreferences pref = getPreferences("lcx_force_update");
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UpdatePath, url);
        editor.apply();
    }

    /**
     * 设置新的下载未完成
     */
    public void setHasUnfinishedUpdate(boolean hasUnfinishedUpdate) {
        SharedPreferences sharedPreferences = getPreferences("lcx_force_update");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HasUnfinishedUpdate, hasUnfinishedUpdate);
        editor.apply();
    }

}
