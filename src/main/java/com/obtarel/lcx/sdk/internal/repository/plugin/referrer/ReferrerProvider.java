/*
 * Reports install referrer data as an analytics event until a flag in LocalDataStore records that
 * it has been tracked. The constructor loads the Google referrer plugin by reflection.
 * logReferrerEvent asks it for data and records the flag on the first non-null result.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.referrer;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.ReferrerInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

public class ReferrerProvider {

	private ReferrerInterface mProvider;

	public ReferrerProvider() {
		initProvider();
	}

	private void initProvider() {
		try {
			String className = ReferrerType.GOOGLE.getClassName();
			// Uses Class.forName with this class's loader, unlike the push and share managers. A
			// failure leaves mProvider null, which turns logReferrerEvent into a no-op.
			mProvider = (ReferrerInterface) Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
			LCXLog.e("Failed to init referrer provider: " + e.getMessage());
		}
	}

	public void logReferrerEvent(Activity activity) {
		if (mProvider == null) {
			return;
		}
		if (!LocalDataStore.getInstance().isReferrerTracked()) {
			mProvider.getData(activity, data -> {
				if (data != null) {
					// The flag is saved only for non-null data, so a null result lets a later call
					// try again.
					LocalDataStore.getInstance().saveReferrerTracked(true);
					LCXEventLogger.logEvent(LogEvent.INSTALL_REFERRER, data.toString());
				}
			});
		}
	}

}
