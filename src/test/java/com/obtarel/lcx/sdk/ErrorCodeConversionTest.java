/*
 * Checks how plug-in error codes map to LCXErrorCode. Each LCXCommonErrorCode converts through
 * LCXErrorFactory into an error with the same int, enum name and message, and with the same
 * InternalError object. LCXErrorCode.find maps ints back to codes and gives SYSTEM_ERROR for ints
 * it doesn't know.
 */
package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The SDK turns a plug-in's LCXCommonError into an LCXError by the code's int.
 */
public class ErrorCodeConversionTest {

    @Test
    public void commonErrorBecomesTheLcxErrorOfTheSameName() {
        InternalError serverError = new InternalError("RISK_CONTROLLER_REVIEW", "{}", 403);
        for (LCXCommonErrorCode code : LCXCommonErrorCode.values()) {
            LCXError error = LCXErrorFactory.fromCommonError(new LCXCommonError(code, "message", serverError));
            assertEquals(code.name(), LCXErrorCode.find(error.getErrorCode()).name());
            assertEquals(code.getErrorCode(), error.getErrorCode());
            assertEquals("message", error.getErrorMessage());
            // assertSame requires that the InternalError object is passed through as it is, not
            // rebuilt.
            assertSame(serverError, error.getInternalError());
        }
    }

    @Test
    public void everyCodeIsFoundByItsIntAndAnUnknownIntIsSystemError() {
        for (LCXErrorCode code : LCXErrorCode.values()) {
            assertSame(code, LCXErrorCode.find(code.getErrorCode()));
        }
        // The ints the debug tool offers for init, sign-in and purchase failures.
        for (int code : new int[]{6, 7, 8, 101, 201, 202, 203, 204, 205, 301, 302, 303, 304, 305, 306, 307, 308, 309}) {
            // Each of these ints must exist as its own code, since find falling back to
            // SYSTEM_ERROR would change the int.
            assertEquals(code, LCXErrorCode.find(code).getErrorCode());
        }
        // The debug tool's "code" is 0 when missing.
        assertSame(LCXErrorCode.SYSTEM_ERROR, LCXErrorCode.find(0));
        // A negative int also falls back to SYSTEM_ERROR.
        assertSame(LCXErrorCode.SYSTEM_ERROR, LCXErrorCode.find(-5));
    }
}
