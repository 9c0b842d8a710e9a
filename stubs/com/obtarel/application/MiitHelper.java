// Stand-in for the host app's MiitHelper, the bridge to the OAID (device identifier) SDK, which is
// not part of this project. It names the folder where the SDK keeps the OAID certificate; no OAID
// SDK is here to load an updated certificate.
package com.obtarel.application;

import android.content.Context;

import java.io.File;

public class MiitHelper {

    /** The certificate folder, ending with a separator (callers append the file name). */
    public static String getCertLocalPath(Context context) {
        return new File(context.getFilesDir(), "oaid_cert").getPath() + File.separator;
    }

    public static void onCertUpdated() {
    }
}
