/*
 * Opens an agreement's URL in the SDK's in-app browser activity when its link text is clicked,
 * starting the activity from the host dialog's context.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obtarel.lcx.sdk.common.widgets.Span;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

public class AgreementLinkListener implements Span.OnClickListener {

    public final AgreementDialog2 host;
    public final AgreementModuleEntity.Agreement agreement;

    public AgreementLinkListener(AgreementDialog2 host, AgreementModuleEntity.Agreement agreement) {
        this.host = host;
        this.agreement = agreement;
    }

    @Override
    public void onClick(View view) {
        String url = agreement.getUrl();
        // Only a non-empty URL that begins with "http" is opened, which also covers "https"; a
        // null, empty or other-scheme URL makes the click do nothing.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent(host.getContext(), LCXWebBrowserActivity.class);
            intent.putExtra("url", url);
            // The host's current screen orientation is passed along with the URL as an Intent
            // extra.
            intent.putExtra("orientation", host.getContext().getResources().getConfiguration().orientation);
            host.getContext().startActivity(intent);
        }
    }

}
