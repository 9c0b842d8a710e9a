/*
 * Handles the HTTP reply to a login post and turns it into a LoginCallBack result plus any toast
 * or dialog the outcome needs. On failure it clears the shared current account, logs a
 * D_LOGIN_ERROR event, and maps the code field of the JSON error body to a DStoreError type. On
 * success it shows an inherit notice when login_type says so, and always passes the raw body on.
 * UI goes to the top activity only while that is a mobile-auth login screen, otherwise to the
 * requester's activity.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ActivityStackManager;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.event.StoreEventLogger;
import com.obtarel.store.common.event.StoreLogEvent;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.MobileAuthManager;
import com.obtarel.store.dstore.auth.settings.inherit.AccountInheritMessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginResponseHandler implements IHttpCallBack {

	public final LoginRequester loginRequester;
	public final LoginCallBack callback;
	public final String loginMethod;

	public LoginResponseHandler(LoginRequester loginRequester, LoginCallBack callback, String loginMethod) {
		this.loginRequester = loginRequester;
		this.callback = callback;
		this.loginMethod = loginMethod;
	}

	@Override
	public void onFailure(HttpError e) {
		DenaAuthProvider.mCurrentAccount = null;
		Activity activity = ActivityStackManager.getInstance().getTopActivity();
		// A null top activity, or any screen that MobileAuthManager does not treat as a login auth
		// activity, falls back to the activity the login started from.
		if(activity == null || !MobileAuthManager.getInstance().isLoginAuthActivity(activity.getClass().getSimpleName())){
			activity = loginRequester.activity;
		}
		if("mobileAuth".equalsIgnoreCase(loginMethod)){
			sendLoginFailedEvent4MobileAuth(e);
		}else {
			sendLoginFailedEvent(e);
		}
		StoreLog.d("result:" + e);
		JSONObject jsonObject = null;
		// A missing response body, or one that is not JSON, gives a plain STORE_AUTH_ERROR.
		if (e.hasNetworkResponse()) {
			try {
				jsonObject = new JSONObject(e.networkResponse());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (jsonObject != null) {
				StoreLog.e("login failed: " + jsonObject);
				LCXResources resources = LCXResources.getInstance(activity);
				// This is the code field of the response body, not the HTTP status; a missing
				// field reads as 0 and takes the final else branch.
				int code = jsonObject.optInt("code");
				String message = jsonObject.optString("message");
				if (401 == code) {
					ToastUtils.showShortToast(activity, resources.getString("dena_store_account_inherit_failed_code_invalid"));
					callback.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
				}else if (402 == code) {
					new AccountInheritMessageDialog(activity, resources.getString("dena_store_account_inherit_failed"), resources.getString("dena_store_account_inherit_failed_guest_account_exists"), resources.getString("lcx_common_text_back")).show();
					callback.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
				}else if (403 == code){
					callback.onError(new DStoreError(code, message, DStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR));
				}else if (303 == code){
					// hasNetworkResponse already held on entering this branch, so errorCode is
					// always the HTTP network code here.
					final int errorCode = e.hasNetworkResponse() ? e.networkCode() : DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();

					new LCXAlertDialog(activity)
							.setTitleText(resources.getString("dena_store_auth_one_click_limited_title"))
							.setMessageText(resources.getString("dena_store_auth_one_click_limited_message"))
							.setNegativeButton(LCXStyle.ButtonStyle.LONG, resources.getString("lcx_common_text_back"), view -> {
								// For code 303 the callback fires only when the dialog's back
								// button is pressed, not when the dialog is shown.
								callback.onError(new DStoreError(errorCode, message, DStoreError.DErrorType.STORE_AUTH_ONE_CLICK_ERROR));
							}).show();
				}else {
					callback.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_ERROR));
				}
			} else {
				callback.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_ERROR));
			}
		} else {
			callback.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_ERROR));
		}
	}

	@Override
	public void onSuccess(String result) {
		StoreLog.d("result:" + result);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A body that is not JSON only skips the notice; onSuccess still receives the raw string
		// together with the login method.
		if(null != jsonObject && "inherit".equalsIgnoreCase(jsonObject.optString("login_type"))) {
			LCXResources resources = LCXResources.getInstance(loginRequester.activity);
			new AccountInheritMessageDialog(loginRequester.activity, resources.getString("dena_store_account_inherit_succeed"), resources.getString("dena_store_account_inherit_succeed_tips"), resources.getString("lcx_common_text_ok")).show();
		}
		callback.onSuccess(loginMethod, result);
	}

	private void sendLoginFailedEvent(HttpError e){
		Map<String, String> infoMap = new HashMap<>();
		// Falls back to the STORE_AUTH_ERROR code when there was no network response.
		final int errorcode = e.hasNetworkResponse() ? e.networkCode()
				: DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();
		infoMap.put("code", String.valueOf(errorcode));
		String errorMsg = e.getMessage();
		try {
			JSONObject object = new JSONObject(e.networkResponse());
			// A JSON body without a message field replaces the exception message with an empty
			// string; e.getMessage() is kept only when parsing throws.
			errorMsg = object.optString("message");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		infoMap.put("msg", errorMsg);
		StoreEventLogger.logEvent(StoreLogEvent.D_LOGIN_ERROR, new JSONObject(infoMap).toString());
	}

	/**
	 * Logs the same event as sendLoginFailedEvent, with the stored mobile auth type added under
	 * one_key.
	 */
	private void sendLoginFailedEvent4MobileAuth(HttpError e){
		Map<String, String> infoMap = new HashMap<>();
		final int errorcode = e.hasNetworkResponse() ? e.networkCode()
				: DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();
		infoMap.put("code", String.valueOf(errorcode));
		infoMap.put("one_key", String.valueOf(DenaAuthProvider.mMobileAuthType));
		String errorMsg = e.getMessage();
		try {
			JSONObject object = new JSONObject(e.networkResponse());
			errorMsg = object.optString("message");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		infoMap.put("msg", errorMsg);
		StoreEventLogger.logEvent(StoreLogEvent.D_LOGIN_ERROR, new JSONObject(infoMap).toString());
	}
}
