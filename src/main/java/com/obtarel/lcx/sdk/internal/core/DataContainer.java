/*
 * Holds process-wide SDK state in one lazily created shared instance: init, sign-in and purchase
 * progress flags, tokens, the signed-in user, zone id and several feature switches set elsewhere.
 * Store type, session token and zone id are read from LocalDataStore on first use and cached in
 * memory, while saveAuthInfo, setZoneId and clearUserCache write changes back to it. User id,
 * session id and zone id are also copied into CommonCapabilities when they change here. clear()
 * discards the instance, and the next getInstance() starts from empty fields that re-read
 * persisted values lazily.
 */
package com.obtarel.lcx.sdk.internal.core;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

/**
 * <pre>
 * This class is used to store the data used by the LCX plugin.
 * It can also store any data. (e.g. cache)
 * </pre>
 */
public final class DataContainer
{
    /**
     * Shared instance, created on the first getInstance() call and reset to null by clear().
     */
    private static volatile DataContainer instance;
    /**
     * true if the initialization is complete.
     */
    private boolean isSDKInitialized       = false;
    /**
     * true if the initialization is in progress.
     */
    private boolean isInitializing         = false;
    /**
     * deviceToken stored as identifier for the sdk client
     */
    private String  deviceToken;
    /**
     * accessToken stored as identifier for authorization when queries
     */
    private String  accessToken;
    /**
     * Store type, session token and zone id act as memory caches over LocalDataStore; a null or
     * empty value makes the getter read the store again.
     */
    private String  storeTypeDetail;
    private String  signInSessionToken;
    private LCXUser lcxUser;
    private String  mZoneId; // cache that reduces file access.

    private boolean isPurchaseInProgress = false;  // true if purchase is pending.
    private boolean isSignInProgress     = false;
    // server notification service
    private String[] gameServerNotificationUrlFilters;

    private String countryCode;
    private boolean hasStore;

    private boolean walletEnabled;
    private boolean nativeGovUI;
    private boolean requestGranted;
    private boolean disableRealNameVerify;

    /**
     * get instance
     */
    public static DataContainer getInstance()
    {
        // Creation happens under the class lock, so concurrent first calls get one instance; every
        // call takes the lock, even after creation.
        synchronized( DataContainer.class )
        {
            if( null == instance )
            {
                synchronized( DataContainer.class )
                {
                    instance = new DataContainer();
                }
            }
            return instance;
        }
    }

    /**
     * <pre>
     * Returns true if the initialization is complete.
     * </pre>
     */
    public boolean isSDKInitialized()
    {
        return isSDKInitialized;
    }

    public void setSDKInitialized( boolean flag )
    {
        isSDKInitialized = flag;
    }

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public void setDeviceToken( String deviceToken )
    {
        this.deviceToken = deviceToken;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken( String accessToken )
    {
        this.accessToken = accessToken;
    }

    public String getStoreTypeDetail()
    {
        // A null or empty cache falls through to LocalDataStore on every call, so if the store
        // also holds nothing, each call reads it again.
        if( TextUtils.isEmpty( storeTypeDetail ) )
        {
            storeTypeDetail = LocalDataStore.getInstance().getStoreType();
        }
        return storeTypeDetail;
    }

    public String getSignInSessionToken()
    {
        if( TextUtils.isEmpty( signInSessionToken ) )
        {
            signInSessionToken = LocalDataStore.getInstance().getSignInSessionToken();
        }
        return signInSessionToken;
    }

    /**
     * Caches the session token and store type in memory and persists all three values.
     */
    public void saveAuthInfo( String signInSessionToken, String lcxUserId, String storeTypeDetail )
    {
        this.storeTypeDetail = storeTypeDetail;
        this.signInSessionToken = signInSessionToken;

        // The user id is only persisted, not cached here, because getLCXUserId reads it from
        // lcxUser instead.
        LocalDataStore.getInstance().saveAuthInfo( signInSessionToken, lcxUserId, storeTypeDetail );
    }

    public LCXUser getLCXUser()
    {
        return lcxUser;
    }

    public void setLCXUser( LCXUser lcxUser )
    {
        this.lcxUser = lcxUser;

        // Passing null clears lcxUser, and with it isSignedIn, but leaves the ids already set in
        // CommonCapabilities unchanged; clearUserCache resets those.
        if( null != this.lcxUser )
        {
            CommonCapabilities.getInstance().setLcxUserId( lcxUser.getLcxUserId() );
            CommonCapabilities.getInstance().setSignInSessionId( lcxUser.getSignInSessionId() );
        }
    }

    public String getLCXUserId()
    {
        if( null != this.lcxUser )
        {
            return lcxUser.getLcxUserId();
        }

        // Returns an empty string rather than null when no user is set.
        return "";
    }

    public void clearUserCache()
    {
        // Device token, zone id, country code and all flags survive this user reset.
        this.signInSessionToken = null;
        this.storeTypeDetail = null;
        this.accessToken = null;
        this.lcxUser = null;

        CommonCapabilities.getInstance().setLcxUserId( null );
        CommonCapabilities.getInstance().setSignInSessionId( null );

        // Clearing the persisted copies matters: without it getSignInSessionToken and
        // getStoreTypeDetail would reload the old values from the store on their next call.
        LocalDataStore.getInstance().saveStoreIdToken( null );
        LocalDataStore.getInstance().saveAuthInfo( null, null, null );
    }

    public boolean isSignedIn()
    {
        // Signed-in state depends only on lcxUser, not on whether a session token is cached or
        // stored.
        return null != lcxUser;
    }

    public String getZoneId()
    {
        if( TextUtils.isEmpty( mZoneId ) )
        {
            mZoneId = LocalDataStore.getInstance().getZoneId();
        }
        return mZoneId;
    }

    public void setZoneId( String zoneId )
    {
        // Writes only on a real change: an empty input clears a nonempty cache, and a nonempty
        // input replaces a different one. For example cache "A" with input "" clears, "A" with "B"
        // updates, while "A" with "A" or "" with null does nothing. The comparison is against the
        // in-memory cache only, so before getZoneId has loaded it, any nonempty input is written.
        if( ( TextUtils.isEmpty( zoneId ) && !TextUtils.isEmpty( mZoneId ) ) ||
                ( !TextUtils.isEmpty( zoneId ) && !zoneId.equals( mZoneId ) ) )
        {
            this.mZoneId = zoneId;
            // CommonCapabilities receives the same value, including null or empty when clearing.
            CommonCapabilities.getInstance().setZoneId( this.mZoneId );
            // Persist the data to a file.
            LocalDataStore.getInstance().saveZoneId( mZoneId );
        }
    }

    public boolean isPurchaseInProgress()
    {
        return isPurchaseInProgress;
    }

    public void setPurchaseInProgress( boolean inProgress )
    {
        isPurchaseInProgress = inProgress;
    }

    public boolean isSignInProgress()
    {
        return isSignInProgress;
    }

    public void setSignInProgress( boolean flag )
    {
        isSignInProgress = flag;
    }

    public String[] getGameServerNotificationUrlFilters()
    {
        return gameServerNotificationUrlFilters;
    }

    public void setGameServerNotificationUrlFilters( String[] gameServerNotificationUrlFilters )
    {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode( String countryCode )
    {
        this.countryCode = countryCode;
    }

    public boolean hasStore()
    {
        return hasStore;
    }

    public void setHasStore( boolean hasStore )
    {
        this.hasStore = hasStore;
    }

    public boolean isInitializing()
    {
        return isInitializing;
    }

    public void setInitializing( boolean initializing )
    {
        isInitializing = initializing;
    }

    public boolean isWalletEnabled()
    {
        return walletEnabled;
    }

    public void setWalletEnabled( boolean walletEnabled )
    {
        this.walletEnabled = walletEnabled;
    }

    public boolean isNativeGovUI()
    {
        return nativeGovUI;
    }

    public void setNativeGovUI( boolean nativeGovUI )
    {
        this.nativeGovUI = nativeGovUI;
    }

    public boolean isRequestGranted()
    {
        return requestGranted;
    }

    public void setRequestGranted( boolean requestGranted )
    {
        this.requestGranted = requestGranted;
    }

    public boolean isDisableRealNameVerify()
    {
        return disableRealNameVerify;
    }

    public void setDisableRealNameVerify( boolean disableRealNameVerify )
    {
        this.disableRealNameVerify = disableRealNameVerify;
    }

    // Drops the shared instance so the next getInstance() creates a new one.
    public static void clear()
    {
        // The dropped instance is not cleared or persisted; any reference already obtained keeps
        // pointing at it.
        instance = null;
    }
}
