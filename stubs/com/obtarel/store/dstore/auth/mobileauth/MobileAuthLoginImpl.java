// Stand-in for the store's one-click login bridge, which the store loads by class name and which
// wraps a carrier's one-click sign-in SDK (an outside sign-in service this project does not hold).
// Without that SDK the one-click page can't start, and the bridge does what it does then: it
// tells the store, which opens its own SMS login page instead.
package com.obtarel.store.dstore.auth.mobileauth;

import android.app.Activity;

import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.interfaces.MobileAuthInterface;
import com.obtarel.store.common.interfaces.MobileAuthLoginInterface;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;

public class MobileAuthLoginImpl implements MobileAuthLoginInterface {

    @Override
    public void onMobileAuthDialogShow(Activity activity, LoginEntryInterface loginEntry, LoginCallBack loginCallBack,
                                       String name, boolean isRejectClose, MobileAuthInterface mobileAuthInterface) {
        StoreLog.e("One-click sign-in is not available on this device.");
        mobileAuthInterface.switchSendMsgDialog(true, isRejectClose);
    }

    @Override
    public void onMobileAuthLoginFailure(DStoreError error) {
        StoreLog.e("One-click sign-in failed: " + error);
    }
}
