package com.obtarel.store.dstore.auth.utils;

import android.content.Context;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

import java.util.Locale;

public final class LoginUtils {
    private LoginUtils() {
    }

    /**
     * The icon drawable "dena_store_auth_login_icon_<method>", or 0 when the method has none.
     */
    public static int getLoginIconId(LCXResources resources, String loginMethod) {
        return resources.getDrawableId("dena_store_auth_login_icon_" + loginMethod.toLowerCase(Locale.ROOT));
    }

    /**
     * Restyles the icon by the skin's "icon_login_<method>" style, when the skin has one, and
     * names it by the method's title for who can't see it.
     */
    public static void applyLoginIconSkin(Context context, ImageView icon, String loginMethod) {
        String method = loginMethod.toLowerCase(Locale.ROOT);
        icon.setContentDescription(LCXResources.getInstance(context).getString("dena_store_auth_login_type_" + method));
        Skin.setDialogStyle(context, icon, "icon_login_" + method);
    }
}
