package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

/**
 * The real-name dialog (native or web) that GovernmentProvider shows and forwards the activity
 * lifecycle to.
 */
public interface RealNameAuthInterface {

    void setRealNameUrl(String url);

    void setOnRealNameListener(RealNameAuthWebDialog.OnRealNameListener listener);

    void showDialog();

    boolean isShowing();

    void onResume();

    void onPause();

    void onDestroy();
}
