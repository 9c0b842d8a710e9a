/*
 * Concrete LCXError built by setting the inherited code, message and optional internal error
 * directly, with factories for the common system-error and not-initialized cases.
 */
package com.obtarel.lcx.sdk.internal.core;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;

public class LCXErrorImpl extends LCXError
{
    public LCXErrorImpl( LCXErrorCode errorCode, String errorMessage )
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Use this form when a lower-level InternalError should travel with the public code and
     * message.
     */
    public LCXErrorImpl( LCXErrorCode errorCode, String errorMessage, InternalError internalError )
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.internalError = internalError;
    }

    public static LCXError systemError( String description )
    {
        return new LCXErrorImpl( LCXErrorCode.SYSTEM_ERROR, description );
    }

    public static LCXError uninitializedError()
    {
        return new LCXErrorImpl( LCXErrorCode.INITIALIZATION_ERROR,
                                 "LCXSDK is not fully initialized. Call LCXSDK.init first." );
    }

}
