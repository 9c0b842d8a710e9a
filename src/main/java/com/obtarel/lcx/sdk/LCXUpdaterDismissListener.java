/*
 * Resumes sign-in through LCXUpdater.proceed whenever UpdaterImpl reports that its dialog was
 * dismissed.
 */
package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.internal.core.extras.update.UpdaterImpl;

class LCXUpdaterDismissListener implements UpdaterImpl.OnDismissListener {

    final LCXUpdater updater;

    LCXUpdaterDismissListener(LCXUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onDismiss() {
        updater.proceed();
    }
}
