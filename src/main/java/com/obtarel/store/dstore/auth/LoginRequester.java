/*
 * Builds a login request from device capabilities and a caller-supplied JSON login string, then
 * posts it to the login API with a LoginResponseHandler handling the reply. The capability map is
 * passed through AsyncJob and comes back as a JSONObject in onResult. There the login method is
 * read, the current account is stored in DenaAuthProvider's shared static fields, and the whole
 * login string is AES-encrypted into the request. A parse or decode failure before the post clears
 * the stored account and reports STORE_AUTH_ERROR to the callback.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.utils.AESUtil;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.store.common.async.AsyncJob;
import com.obtarel.store.common.async.Callback;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.bean.MobileAuthRequestBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequester {

	public static LoginRequester instance;

	/**
	 * Kept for LoginResponseHandler, which shows its dialogs on this activity and falls back to it
	 * for failure messages.
	 */
	public final Activity activity;

	public LoginRequester(Activity activity) {
		this.activity = activity;
	}

	public void login(final String loginInfo, final LoginCallBack callback) {
		Map<String, Object> maps = new HashMap<>();
		maps.put("sdkVersion", "RC9.9.4");
		maps.put("uuid", null);
		maps.put("androidId", AppUtil.getAndroidId(activity));
		maps.put("advertisingId", null);
		maps.put("bundleId", DenaStoreUtils.getPackageName(activity));
		maps.put("deviceId", 16);
		maps.put("versionCode", DenaStoreUtils.getVersionName(activity));
		maps.put("deviceLanguage", AppUtil.getLanguage());
		maps.put("ip", AppUtil.getIP(activity));
		StoreLog.d("login  Capabilities = " + maps);
		// The capability JSON goes through AsyncJob and comes back as the result, which onResult
		// casts back to JSONObject.
		AsyncJob.wrapper(new JSONObject(maps)).start(new Callback() {
			@Override
			public void onResult(Object result) {
				JSONObject capability = (JSONObject) result;
				String loginUrl = AuthApi.getLoginApi();
				StoreLog.d("loginUrl：" + loginUrl);
				try {
					JSONObject json = new JSONObject(loginInfo);
					// optString returns an empty string when loginMethod is absent, so the equals
					// calls below do not throw; an unmatched method sets no account and leaves
					// DenaAuthProvider.mCurrentAccount at its previous value.
					String loginMethod = json.optString("loginMethod");
					// For pwd and inherit the credential field is itself a JSON string, and its
					// account field becomes the current account.
					if ("pwd".equals(loginMethod)) {
						JSONObject credential = new JSONObject(loginInfo);
						String strAccount = credential.optString("credential");
						JSONObject credential_account = new JSONObject(strAccount);
						DenaAuthProvider.mCurrentAccount = credential_account.optString("account");
						StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);
					} else if (loginMethod.equals("inherit")){
						JSONObject credential = new JSONObject(loginInfo);
						String strAccount = credential.optString("credential");
						JSONObject credential_account = new JSONObject(strAccount);
						DenaAuthProvider.mCurrentAccount = credential_account.optString("account");
						StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);
					} else if (loginMethod.equals("mobile")) {
						JSONObject credential = new JSONObject(loginInfo);
						String strAccount = credential.optString("credential");
						// For mobile the credential is Base64-decoded and the account is the text
						// before the first comma, e.g. "abc,xyz" gives "abc"; with no comma
						// indexOf returns -1, substring throws and the catch below reports the
						// error.
						String mobileAccount = MD5.decodeFromBase64(strAccount);
						int pos = mobileAccount.indexOf(",");
						DenaAuthProvider.mCurrentAccount = mobileAccount.substring(0, pos);
						StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);
					} else if (loginMethod.equals("mobileAuth")) {
						JSONObject credential = new JSONObject(loginInfo);
						String strAccount = credential.optString("credential");
						String mobileAuthAccount = MD5.decodeFromBase64(strAccount);
						// For mobileAuth the decoded credential is mapped to a bean; if that
						// yields null, neither the account nor the auth type is updated.
						MobileAuthRequestBean authRequestBean = JsonUtil.toObject(mobileAuthAccount, MobileAuthRequestBean.class);
						if(authRequestBean != null){
							DenaAuthProvider.mCurrentAccount = authRequestBean.getPhone();
							DenaAuthProvider.mMobileAuthType = authRequestBean.getType();
						}
						StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);
					}
					String productKey = CommonCapabilities.getInstance().getProductKey();
					Map<String, Object> map = new HashMap<>();
					map.put("capability", capability);
					// The whole login string is encrypted, not just the credential, and the
					// product key is passed for both key arguments of AESUtil.encrypt.
					map.put("credential", AESUtil.encrypt(loginInfo, productKey, productKey));
					// The login method goes to the handler so that mobileAuth failures can be
					// logged with the auth type.
					HttpHelper.obtain().post(loginUrl, map, new LoginResponseHandler(LoginRequester.this, callback, loginMethod));
				} catch (Exception e) {
					e.printStackTrace();
					DenaAuthProvider.mCurrentAccount = null;
					callback.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
				}
			}

			@Override
			public void onError(Exception e) {
				callback.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
			}
		});
	}

}
