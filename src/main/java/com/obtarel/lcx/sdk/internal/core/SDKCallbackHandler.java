/*
 * Acts as the single LCXSDK.EventHandler the SDK reports to, relaying each event to one delegate
 * registered with setEventHandler and dropping events while none is set. For init and sign-in
 * results it first resets the matching progress flag in DataContainer and records an analytics
 * event through PluginDataStore, then forwards. onSignInResponse adds an account cancellation
 * check before a sign-in is reported, signing the user out instead when the check requires it. The
 * other callbacks pass through unchanged.
 */
package com.obtarel.lcx.sdk.internal.core;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXActivation;
import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXInitializer;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.AccountCancellationProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards SDK events to the registered event handler and logs the
 * init and sign-in results.
 */
public class SDKCallbackHandler implements LCXSDK.EventHandler
{
    /**
     * Only one delegate is held; each setEventHandler call replaces it, and null stops forwarding.
     */
    private LCXSDK.EventHandler eventHandler;

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final SDKCallbackHandler instance = new SDKCallbackHandler();

    public static SDKCallbackHandler getInstance()
    {
        return instance;
    }

    private SDKCallbackHandler()
    {
    }

    public void setEventHandler( LCXSDK.EventHandler handler )
    {
        this.eventHandler = handler;
    }

    @Override
    public void onInitComplete( LCXError lcxError, LCXInitializer lcxInitializer )
    {
        // Logging and the flag reset happen before the delegate runs, so a delegate that starts a
        // new init already sees isInitializing as false.
        logInitComplete( lcxError );
        // Cleared on both success and error.
        DataContainer.getInstance().setInitializing( false );
        if( null != this.eventHandler )
        {
            this.eventHandler.onInitComplete( lcxError, lcxInitializer );
        }
    }

    private void logInitComplete( LCXError lcxError )
    {
        if( null == lcxError )
        {
            logInitSuccess();
        }
        else
        {
            logInitError( lcxError );
        }
    }

    private void logInitSuccess()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            // The payload is a JSON object with a single signature key holding the bundle seed id.
            jsonObject.put( "signature", CommonCapabilities.getInstance().getBundleSeedId() );
            PluginDataStore.getInstance().logEvent( LogEvent.LCX_INIT_SUCCESS, jsonObject.toString() );
        }
        catch( Exception e )
        {
            LCXLog.e( e.getMessage(), e );
            // If the payload cannot be built, the success event is still logged, just without
            // data.
            PluginDataStore.getInstance().logEvent( LogEvent.LCX_INIT_SUCCESS );
        }
    }

    private void logInitError( LCXError lcxError )
    {
        String message = "";
        try
        {
            Map< String, Object > map = new HashMap<>();
            map.put( "code", lcxError.getErrorCode() );
            map.put( "msg", lcxError.getErrorMessage() );
            JSONObject jsonObject = new JSONObject( map );
            message = jsonObject.toString();
        }
        catch( Exception e )
        {
            LCXLog.e( e.getMessage(), e );
        }
        // Always sent; message stays an empty string when building the JSON fails. Init errors go
        // through logRestrictedEvent, unlike the success path.
        PluginDataStore.getInstance().logRestrictedEvent( LogEvent.LCX_INIT_ERROR, message );
    }

    @Override
    public void onRemoteMessage( String targetKey, String message )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onRemoteMessage( targetKey, message );
        }
    }

    @Override
    public void onUpdate( LCXUpdater lcxUpdater )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onUpdate( lcxUpdater );
        }
    }

    @Override
    public void onAnnouncement( LCXAnnouncement lcxAnnouncement )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onAnnouncement( lcxAnnouncement );
        }
    }

    @Override
    public void onActivation( LCXActivation lcxActivation )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onActivation( lcxActivation );
        }
    }

    @Override
    public void onSignOutComplete( String uid )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onSignOutComplete( uid );
        }
    }

    @Override
    public void onSignInComplete( LCXError lcxError, LCXUser lcxUser )
    {
        // The flag is reset for success and failure alike, before the delegate callback.
        DataContainer.getInstance().setSignInProgress( false );
        if( lcxError == null )
        {
            // A successful sign-in stops the rating reminder from showing and tears it down.
            RatingReminder.setCanShow( false );
            RatingReminder.onDestroy();
        }
        else
        {
            String message = "";
            try
            {
                Map< String, Object > map = new HashMap<>();
                map.put( "code", lcxError.getErrorCode() );
                map.put( "msg", lcxError.getErrorMessage() );
                JSONObject jsonObject = new JSONObject( map );
                message = jsonObject.toString();
            }
            catch( Exception e )
            {
                LCXLog.e( e.getMessage(), e );
            }
            // The sign-in error payload has the same code and msg shape as the init error one, and
            // is still logged with an empty message if building it fails.
            PluginDataStore.getInstance().logEvent( LogEvent.LOGIN_ERROR, message );
        }
        if( null != this.eventHandler )
        {
            this.eventHandler.onSignInComplete( lcxError, lcxUser );
        }
    }

    /**
     * Checks the account cancellation status; signs out if needed,
     * otherwise reports the completed sign-in to the event handler.
     */
    public void onSignInResponse( Activity activity, LCXUser lcxUser )
    {
        // The decision arrives through the callback. When sign-out is needed, LCXSDK.signOut runs
        // and no sign-in is reported; otherwise the delegate is called directly with a null error,
        // bypassing this class's onSignInComplete, so the sign-in flag, rating reminder and error
        // logging are not touched here.
        AccountCancellationProvider.getInstance().checkStatus( activity, isNeedSignOut ->
        {
            if( isNeedSignOut )
            {
                LCXSDK.signOut( activity );
            }
            else if( null != this.eventHandler )
            {
                this.eventHandler.onSignInComplete( null, lcxUser );
            }
        } );
    }

    @Override
    public void onAutoRestorePurchases( LCXError lcxError, PurchaseResult purchaseResult )
    {
        if( null != this.eventHandler )
        {
            this.eventHandler.onAutoRestorePurchases( lcxError, purchaseResult );
        }
    }
}
