/*
 * Converts an LCXCommonError into the public LCXError by looking up the matching LCXErrorCode and
 * keeping its message and internal error.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXCommonError;

public class ErrorConverter {

    public static LCXError toLcxError(LCXCommonError commonError) {
        LCXErrorCode lcxErrorCode = LCXErrorCode.find(commonError.errorCode.getErrorCode());
        return new ErrorFactory(lcxErrorCode, commonError.errorMessage, commonError.internalError);
    }
}
