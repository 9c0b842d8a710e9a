/*
 * Runs KeyStoreCipher.ensureKeyExists on the background side of an LCXAsyncTask, logging any
 * exception message instead of rethrowing; it returns null and does nothing after execution.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.libs.http.LCXAsyncTask;

public class SafeTaskRunner extends LCXAsyncTask<Object> {

    public final KeyStoreCipher keyStoreCipher;

    public SafeTaskRunner(KeyStoreCipher keyStoreCipher) {
        this.keyStoreCipher = keyStoreCipher;
    }

    @Override
    public Object doInBackground() {
        try {
            this.keyStoreCipher.ensureKeyExists();
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {

    }
}
