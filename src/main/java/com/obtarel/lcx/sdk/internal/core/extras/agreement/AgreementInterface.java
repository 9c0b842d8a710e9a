package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.res.Configuration;

/**
 * A dialog that asks the user to accept the agreement; AgreementProvider shows it and forwards
 * the activity lifecycle to it.
 */
public interface AgreementInterface {

    interface Listener {
        void onChecked(boolean accepted);
    }

    void setListener(Listener listener);

    void show();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration config);
}
