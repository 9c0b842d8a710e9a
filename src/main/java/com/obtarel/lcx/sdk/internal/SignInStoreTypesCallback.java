/*
 * Receives the sign-in store types and drops GUEST. When exactly one type remains, it saves that
 * type's detail through storeService using the owner's context. An error is only logged, and a
 * null list is ignored.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.SignInStoreType;

import java.util.List;

public class SignInStoreTypesCallback implements LCXSDK.GetSignInStoreTypesCallback {

    public final OaidCertManager owner;

    public SignInStoreTypesCallback(OaidCertManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(LCXError error, List<SignInStoreType> storeTypes) {
        if (error != null) {
            ErrorLogger.log("Get sign in store types failed: ", error);
            return;
        }

        if (storeTypes == null) {
            return;
        }
        // This edits the caller's list and removes only the first GUEST. So [GUEST, X] becomes [X]
        // and X is saved, while [X, Y] saves nothing.
        storeTypes.remove(SignInStoreType.GUEST);

        if (storeTypes.size() == 1) {
            // Only one non-guest store type is left; pass it on.
            String storeType = storeTypes.get(0).getDetail();
            ServiceHolder.getInstance().storeService.updateStoreType(owner.context, storeType);
        }
    }
}
