/*
 * Singleton wrapper around Facebook SDK login that binds to one activity at a time and serves
 * login, logout, token checks and friend lists. with(activity) must be called first: it creates an
 * Initialize that registers a login callback, and the host activity must forward onActivityResult
 * so the SDK result reaches it. A successful login makes its token current, fetches user info and
 * hands a FacebookUserEntity to the FacebookAuthCallback. getFriendsList logs in again when the
 * token is inactive, then queries the Graph API friends edge. with, login, logout,
 * onActivityResult and onDestroy lock on the class object; the token and friends methods do not.
 */
package com.obtarel.store.dstore.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.facebook.sdk.FacebookInitializer;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.utils.StoreLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookLoginHelper {

	/**
	 * The activity last bound by with(); it stays null until then and is also read for the
	 * friends-list meta-data flag.
	 */
	private Activity mCurActivity;
	private FacebookLoginHelper.Initialize mInitialize;
	private AccessTokenTracker mAccessTokenTracker;

	private FacebookLoginHelper() {
	}

	public static FacebookLoginHelper get() {
		return FacebookLoginHelper.Holder.INSTANCE;
	}

	/**
	 * Initializes the SDK on every call. The same activity keeps its existing Initialize, while a
	 * different one gets a new Initialize and becomes current. Returns the singleton so calls can
	 * be chained.
	 */
	public FacebookLoginHelper with(Activity activity) {
		FacebookInitializer.initFacebookSdk(activity.getApplicationContext());
		synchronized(FacebookLoginHelper.class) {
			if (this.mCurActivity == activity) {
				if (this.mInitialize == null) {
					this.mInitialize = new FacebookLoginHelper.Initialize(activity);
				}
			} else {
				this.mInitialize = new FacebookLoginHelper.Initialize(activity);
				this.mCurActivity = activity;
			}

			return get();
		}
	}

	public void login(FacebookAuthCallback facebookAuthCallback) {
		StoreLog.d("login");
		synchronized(FacebookLoginHelper.class) {
			if (this.mInitialize != null) {
				this.mInitialize.login(facebookAuthCallback);
			}

		}
	}

	public void logout(LogoutCallBack logoutCallBack) {
		StoreLog.d("logout");
		synchronized(FacebookLoginHelper.class) {
			if (this.mInitialize != null) {
				this.mInitialize.logout();
			}
				// Reports success even when no Initialize exists and nothing was logged out.
				logoutCallBack.onSuccess("facebook logout success");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		synchronized(FacebookLoginHelper.class) {
			if (this.mInitialize != null) {
				this.mInitialize.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	public void onDestroy() {
		synchronized(FacebookLoginHelper.class) {
			if (this.mInitialize != null) {
				this.mInitialize.onDestroy();
			}

			if (this.mAccessTokenTracker != null) {
				this.mAccessTokenTracker.stopTracking();
				this.mAccessTokenTracker = null;
			}

		}
	}

	public boolean isTokenExpired() {
		return !AccessToken.isDataAccessActive() || !AccessToken.isCurrentAccessTokenActive();
	}

	/**
	 * Any earlier tracker is stopped and replaced. The new one stops itself on the first token
	 * change and reports whether a current token exists; the async refresh below is what is meant
	 * to trigger that change.
	 */
	public void checkToken(final CheckTokenCallBack callback) {
		if (this.mAccessTokenTracker != null) {
			this.mAccessTokenTracker.stopTracking();
		}
		this.mAccessTokenTracker =
				new AccessTokenTracker() {
					protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
						if (FacebookLoginHelper.this.mAccessTokenTracker != null) {
							FacebookLoginHelper.this.mAccessTokenTracker.stopTracking();
						}

						callback.onChecked(currentAccessToken != null);
					}
				};
		AccessToken.refreshCurrentAccessTokenAsync();
	}

	private boolean isFriendListEnabled() {
		// Defaults to false when the meta-data is absent, whereas Initialize.login reads the same
		// key with a default of true to choose the permission list.
		return AppUtil.getMetaDataBoolean(mCurActivity, "NEED_USER_FRIENDS_PERMISSION", false);
	}

	public void getFriendsList(final boolean refresh, final OnGetFriends callback) {
		StoreLog.d("getFriendsList, refresh: " + refresh);
		if (!isFriendListEnabled()) {
			LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Friends list feature is not enabled");
			StoreLog.e("Failed to get facebook friends: " + error);
			callback.onGetFriends(error, null);
			return;
		}
		// Logging out first makes the current token inactive, so a refresh always goes through a
		// new login below.
		if(refresh){
			if (this.mInitialize != null) {
				this.mInitialize.logout();
			}
		}
		if (isTokenExpired()) {
			// Goes through login, which does nothing unless with() has set up an Initialize.
			login(new FacebookAuthCallback() {
				@Override public void onSuccess(FacebookUserEntity entity) {
					requestFacebookFriends(entity, callback);
				}

				@Override public void onCancel() {
					final LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.USER_CANCEL, "user cancel.");
					StoreLog.e("Failed to get facebook friends: " + error);
					callback.onGetFriends(error, null);
				}

				@Override public void onError(Exception e) {
					final LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, e.getMessage());
					StoreLog.e("Failed to get facebook friends: " + e.getMessage());
					callback.onGetFriends(error, null);
				}
			});
		}
		else {
			FacebookUtils.requestUserInfo(entity -> {
				requestFacebookFriends(entity, callback);
			});
		}
	}

	private void requestFacebookFriends(FacebookUserEntity entity, final OnGetFriends callback) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			final LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "access token is null");
			StoreLog.e("Failed to get facebook friends: " + error);
			callback.onGetFriends(error, null);
			return;
		}
		// Queries the Graph API friends edge of the current token's user.
		String graphPath = "/" + accessToken.getUserId() + "/friends";
		new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, response -> {
			StoreLog.d("Request Facebook graph success:" + response);
			try {
				JSONObject resObj = response.getJSONObject();
				if (resObj == null) {
					final LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "response is null");
					StoreLog.e("Failed to get friends list: " + error);
					callback.onGetFriends(error, null);
					return;
				}

				final JSONObject userInfo = new JSONObject();
				final JSONArray friendList = new JSONArray();
				final JSONObject user = new JSONObject();
				// org.json's put drops a key when given null, so a null entity leaves user as an
				// empty object.
				user.put("id", entity != null ? entity.id : null);
				user.put("name", entity != null ? entity.name : null);
				userInfo.put("user", user);

				// The result has the shape {"user":{"id","name"},"friends":[{"id","name"},...]}; a
				// response without a data array throws JSONException and is reported as
				// SYSTEM_ERROR.
				final JSONArray dataArray = resObj.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					final JSONObject friend = new JSONObject();
					final JSONObject facebookFriend = dataArray.optJSONObject(i);
					friend.put("id", facebookFriend.optString("id"));
					friend.put("name", facebookFriend.optString("name"));
					friendList.put(friend);
				}
				userInfo.put("friends", friendList);
				callback.onGetFriends(null, userInfo);
			} catch (JSONException e) {
				final LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, e.getMessage());
				StoreLog.e("Failed to get facebook friends: " + e.getMessage());
				callback.onGetFriends(error, null);
			}
		}).executeAsync();
	}

	public interface FacebookAuthCallback {

		void onSuccess(FacebookUserEntity entity);

		void onCancel();

		void onError(Exception e);
	}

	/**
	 * Holds the SDK CallbackManager and LoginManager for one activity and routes their login
	 * result to the most recently set FacebookAuthCallback.
	 */
	public static class Initialize {

		private final Activity mActivity;
		private final CallbackManager mCallbackManager;
		private final LoginManager mLoginManager;
		private FacebookAuthCallback mFacebookAuthCallback;

		public Initialize(Activity activity) {
			this.mActivity = activity;
			this.mCallbackManager = CallbackManager.Factory.create();
			this.mLoginManager = LoginManager.getInstance();
			// rerequest makes the login dialog ask again for permissions the user declined
			// earlier.
			this.mLoginManager.setAuthType("rerequest");
			this.mLoginManager.registerCallback(this.mCallbackManager,
					new FacebookCallback<LoginResult>() {
						public void onSuccess(LoginResult loginResult) {
							StoreLog.d("LoginResult: " + loginResult);
							// Success reaches the caller only after the user info request returns,
							// through requestUserInfo.
							Initialize.this.requestUserInfo(loginResult);
						}

						public void onCancel() {
							StoreLog.d("LoginResult: onCancel");
							if (Initialize.this.mFacebookAuthCallback != null) {
								Initialize.this.mFacebookAuthCallback.onCancel();
							}

						}

						public void onError(FacebookException e) {
							StoreLog.d("LoginResult: onError: " + e);
							if (Initialize.this.mFacebookAuthCallback != null) {
								Initialize.this.mFacebookAuthCallback.onError(e);
							}

						}
					});
		}

		public void login(FacebookAuthCallback facebookAuthCallback) {
			// Replaces any earlier callback, so only the latest login caller is notified.
			this.mFacebookAuthCallback = facebookAuthCallback;
			if (AccessToken.isCurrentAccessTokenActive()) {
				// An active token is logged out first, so the read-permission login starts without
				// a current token.
				logout();
			}

			if (this.mLoginManager != null) {
				// The full permission list is requested unless the meta-data flag is explicitly
				// false.
				boolean enabled = AppUtil.getMetaDataBoolean(this.mActivity, "NEED_USER_FRIENDS_PERMISSION", true);
				this.mLoginManager.logInWithReadPermissions(this.mActivity, enabled ? FacebookUtils.PERMISSION_LIST : FacebookUtils.PERMISSION_LIST_SMALL);
			}
		}

		public void logout() {
			if (this.mLoginManager != null) {
				this.mLoginManager.logOut();
			}

		}

		public void onDestroy() {
			if (this.mLoginManager != null && this.mCallbackManager != null) {
				this.mLoginManager.unregisterCallback(this.mCallbackManager);
			}

		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only results carrying the SDK's login request code are passed to the callback
			// manager.
			if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
				this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
			}

		}

		private void requestUserInfo(LoginResult loginResult) {
			FacebookInitializer.initFacebookSdk(this.mActivity.getApplicationContext());
			if (loginResult != null) {
				// The login result's token is made current before user info is fetched, so later
				// token checks and the friends request read it.
				AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
			}

			FacebookUtils.requestUserInfo((entity) -> {
				if (this.mFacebookAuthCallback != null) {
					this.mFacebookAuthCallback.onSuccess(entity);
				}

			});
		}
	}

	/**
	 * Lazy holder: INSTANCE is created when get() first touches this class.
	 */
	private static final class Holder {

		private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();

		private Holder() {
		}
	}
}
