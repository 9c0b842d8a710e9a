/*
 * Fills a RatingDetailDialog from the age-limited rating entity returned by a request and then
 * shows it; on error it only toasts the message, when non-empty, and the dialog stays hidden.
 */
package com.obtarel.lcx.sdk.internal;

import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AgeLimitedEntity;

public class RatingDetailCallback implements FunctionalCallback2 {

    public final RatingDetailDialog dialog;

    public RatingDetailCallback(RatingDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Object err, Object data) {
        LCXError error = (LCXError) err;
        AgeLimitedEntity entity = (AgeLimitedEntity) data;
        if (error != null) {
            String errorMessage = error.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(this.dialog.getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            // A null entity still shows the dialog, with whatever its views already hold.
            if (entity != null) {
                try {
                    this.dialog.titleView.setText(entity.getTitle());
                    this.dialog.contentView.setText(Html.fromHtml(entity.getContent()));
                    // The level arrives as a string; for example "12" selects drawable
                    // lcx_rating_icon_12. A non-numeric level throws NumberFormatException, caught
                    // below after title and content were already set.
                    int level = Integer.parseInt(entity.getLevel());
                    int drawableId = this.dialog.resources.getDrawableId("lcx_rating_icon_" + level);
                    // A drawable id of 0 or less is taken as no such resource, and the icon keeps
                    // its current image.
                    if (drawableId > 0) {
                        this.dialog.ageIcon.setImageResource(drawableId);
                    }
                } catch (Exception e) {
                    LCXLog.e("Failed to show rating reminder detail");
                }
            }
            // Runs even when filling the views failed, so the dialog may show partial content.
            this.dialog.show();
        }
    }
}
