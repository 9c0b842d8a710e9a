/*
 * Keeps a cache of share provider plugins, loaded by reflection and keyed by their canonical type
 * name. It reports which providers are available, runs a share through the provider named in the
 * payload, and fans Activity callbacks out to every cached provider. init preloads and initializes
 * providers for a list of names. share can also load a provider on demand through the same cache.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.ShareInterface;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareManager {

	/**
	 * Keys are ShareType type names such as "WECHAT", never the caller's spelling. A HashMap gives
	 * no fixed order, so share types and callbacks come out in no set sequence.
	 */
	private final Map<String, ShareInterface> mProviders = new HashMap<>();

	/**
	 * Unknown names are skipped. A repeated name reuses the cached provider but calls its init
	 * again.
	 */
	public void init(Activity activity, List<String> shareTypes) {
		for (String type : shareTypes) {
			ShareInterface provider = getProvider(activity, type);
			if (provider != null) {
				provider.init(activity);
			}
		}
	}

	/**
	 * Returns the live map itself, so callers see later additions.
	 */
	public Map<String, ShareInterface> getProviders() {
		return mProviders;
	}

	/**
	 * Checks the cache before reflecting. A failed load is not cached, so every later request for
	 * that type tries to load the class again.
	 */
	private ShareInterface getProvider(Activity activity, String shareType) {
		ShareType type = ShareType.find(shareType);
		if (type == null) {
			return null;
		}

		ShareInterface provider = mProviders.get(type.getTypeName());
		if (provider != null) {
			return provider;
		}

		try {
			String providerClass = type.getClassName();
			provider = (ShareInterface) activity.getClassLoader().loadClass(providerClass).getConstructor().newInstance();
			mProviders.put(type.getTypeName(), provider);
		} catch (Exception e) {
			LCXLog.e("Get share provider failed: " + e.getMessage());
			provider = null;
		}
		return provider;
    }

    /**
     * Runs synchronously and calls cb on the caller's thread; with no cached providers, or none
     * available, the list is empty. Example: cached WECHAT (available) and QQ (not) gives
     * ["WECHAT"].
     */
    public void getShareTypes(final FunctionalCallback<List<String>> cb) {
        List<String> shareTypes = new ArrayList<>();
	    for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
		    Context context = CommonCapabilities.getInstance().getContext();
		    boolean isAvailable = entry.getValue().isAvailable(context);
		    if (isAvailable) {
			    shareTypes.add(entry.getKey());
		    }
	    }
	    cb.onComplete(shareTypes);
    }

	/**
	 * A null payload returns without invoking the callback at all.
	 */
	public void share(Activity activity, ShareObject sharePayload, LCXSDK.ShareResultCallback callback) {
		if (sharePayload == null) {
			return;
		}
		// A type that init never received is loaded and cached here, but its init is not called on
		// this path.
		ShareInterface provider = getProvider(activity, sharePayload.shareType);
		if (provider != null) {
			provider.share(
					activity,
					sharePayload,
					new FunctionalCallback2<LCXCommonError, String>() {
						@Override
						public void onComplete(LCXCommonError error, String responseData) {
							// Provider errors are converted with LCXErrorFactory, so the callback
							// gets the SDK error type rather than the common one.
							if (error != null) {
								LCXError lcxError = LCXErrorFactory.fromCommonError(error);
								LCXLog.e("Share failed: " + lcxError);
								if (callback != null) {
									callback.onComplete(lcxError, null);
								}
							} else {
								LCXLog.d("Share success: " + responseData);
								if (callback != null) {
									callback.onComplete(null, responseData);
								}
							}
						}
					}
			);
		} else {
			// Without a callback, a missing provider is neither logged nor reported.
			if (callback != null) {
				LCXError error = new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, "ShareProvider not found");
				LCXLog.e("Share failed: " + error);
				callback.onComplete(error, null);
			}
		}
	}

	/**
	 * One try wraps the whole loop, so if one provider throws, the providers after it miss this
	 * callback; the same holds for every forwarder below.
	 */
	public void onCreate(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onCreate(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onStart(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onStart(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onRestart(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onRestart(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onResume(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onResume(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onPause(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onPause(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onStop(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onStop(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onDestroy(Activity activity) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onDestroy(activity);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onNewIntent(activity, intent);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	/**
	 * Every cached provider sees each activity result, whatever the request code, and must ignore
	 * results it did not start.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onConfigurationChanged(activity, newConfig);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	/**
	 * The same permission arrays go to every provider in turn.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		try {
			for (Map.Entry<String, ShareInterface> entry : mProviders.entrySet()) {
				entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
			}
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}
}
