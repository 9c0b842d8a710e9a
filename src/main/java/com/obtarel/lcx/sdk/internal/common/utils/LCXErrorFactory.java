/*
 * Converts an LCXCommonError into the public LCXError type. It looks up the LCXErrorCode matching
 * the same code value and copies the message and internal error unchanged.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

public class LCXErrorFactory {
    public static LCXError fromCommonError(LCXCommonError error) {
        LCXErrorCode errorCode = LCXErrorCode.find(error.errorCode.getErrorCode());
        return new LCXErrorImpl(errorCode, error.errorMessage, error.internalError);
    }
}
