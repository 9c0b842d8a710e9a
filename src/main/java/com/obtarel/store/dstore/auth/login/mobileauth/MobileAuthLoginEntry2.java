/*
 * Builds a centred row of login icons for the methods other than the current one, hosted either by
 * a plain Dialog or by a mobile-auth dialog. init copies the configured types, minus the current
 * method, into mEntryDataList. initView turns the first few of them into icons through
 * getEntryMethods and getIconView and pins the row to the bottom of rootView. When there are too
 * many methods, a "more" icon opens LoginEntryMethodsDialog with the rest. Icons are skinned as
 * they are created, which is why applySkin does nothing.
 */
package com.obtarel.store.dstore.auth.login.mobileauth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ActivityStackManager;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.utils.ViewClickUtils;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.LoginEntryMethodsDialog;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileAuthLoginEntry2 implements LoginEntryInterface {
    private Dialog mDialog;
    private MobileAuthDialogInterface mMobileAuthDialog;
    private final List<LoginTypeBean> mLoginDataList;
    /**
     * Configured types minus the current method, in configured order; built by initData and read
     * both by getEntryMethods and by the "more" click.
     */
    private List<LoginTypeBean> mEntryDataList;

    private Context mContext;
    private LCXResources R;
    private boolean mAgreementChecked;
    private String mCurrentMethod;

    /**
     * Number of entries kept inline ahead of "more"; the "more" dialog lists the entries from this
     * index onward.
     */
    private final int maxLoginMethodCount = 3;

    public MobileAuthLoginEntry2(List<LoginTypeBean> typeBeans) {
        mLoginDataList = typeBeans;
    }

    private void initData(Context context, Dialog dialog, MobileAuthDialogInterface mobileAuthDialog, String currentLoginMethod) {
        mContext = context;
        mDialog = dialog;
        mMobileAuthDialog = mobileAuthDialog;
        R = LCXResources.getInstance(mContext);
        this.mCurrentMethod = currentLoginMethod;

        // Rebuilt on each init; the match ignores case, so "MobileAuth" and "mobileAuth" count as
        // the same method, and a null configured list yields an empty row.
        mEntryDataList = new ArrayList<>();
        if (mLoginDataList != null) {
            for (LoginTypeBean loginTypeBean : mLoginDataList) {
                if (!this.mCurrentMethod.equalsIgnoreCase(loginTypeBean.getLoginMethod())) {
                    mEntryDataList.add(loginTypeBean);
                }
            }
        }
    }

    @Override
    public void init(Context context, Dialog dialog, String currentLoginMethod) {
        initData(context, dialog, null, currentLoginMethod);
    }

    @Override
    public void init(Context context, MobileAuthDialogInterface dialog, String currentLoginMethod) {
        initData(context, null, dialog, currentLoginMethod);
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        mAgreementChecked = checked;
    }

    @Override
    public boolean canGoBack() {
        return LoginEntryManager.getInstance().canEntryBack(mCurrentMethod);
    }

    @Override
    public void goBack() {
        if (LoginEntryManager.getInstance().entryBack(mContext, mCurrentMethod, null)) {
            dismissDialog();
        }
    }

    @Override
    public void initView(ViewGroup rootView) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        List<String> loginMethods = getEntryMethods();
        // Methods without an icon resource are left out, so the row can hold fewer icons than
        // getEntryMethods returns.
        for (String method : loginMethods) {
            ImageView imageView = getIconView(method);
            if (imageView != null) {
                layout.addView(imageView);
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int bottomMagin;
        // The bottom margin is +10dp for the mobile-auth host and -10dp for the plain dialog,
        // where the negative value moves the bottom-aligned row 10dp further down.
        if (mMobileAuthDialog != null) {
            bottomMagin = DeviceUtil.dip2px(mContext, 10.0F);
        } else {
            bottomMagin = DeviceUtil.dip2px(mContext, 10.0F) * -1;
        }
        params.setMargins(0, 0, 0, bottomMagin);
        rootView.addView(layout, params);
    }

    @Override
    public void applySkin() {

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The check runs before each add, so the cut happens only on the fifth entry. Entries A to F
     * give A, B, C and "more", while exactly four entries are all returned with no "more".
     */
    private List<String> getEntryMethods() {
        final List<String> methods = new ArrayList<>();
        if (mEntryDataList != null) {
            int methodCount = 0;
            for (LoginTypeBean loginTypeBean : mEntryDataList) {
                if (methodCount > maxLoginMethodCount) {
                    // the fourth entry gives way to a "more" entry
                    methods.remove(maxLoginMethodCount);
                    methods.add("more");
                    break;
                }
                methods.add(loginTypeBean.getLoginMethod());
                methodCount++;
            }
        }
        return methods;
    }

    /**
     * Closes whichever host init supplied; the other reference is null.
     */
    private void dismissDialog() {
        if (mMobileAuthDialog != null) {
            mMobileAuthDialog.onAliQuickDialogDismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns null when LoginUtils has no icon for the method. Otherwise it builds a 38dp square
     * icon with 10dp padding and 9dp start and end margins, so each icon takes 56dp of row width.
     */
    private ImageView getIconView(final String loginMethod) {
        int imgId = LoginUtils.getLoginIconId(R, loginMethod);
        if (imgId == 0) {
            return null;
        }

        int iconWidth = DeviceUtil.dip2px(mContext, 38.0F);
        int iconPadding = DeviceUtil.dip2px(mContext, 10.0F);
        int iconMargin = DeviceUtil.dip2px(mContext, 9.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        params.setMarginStart(iconMargin);
        params.setMarginEnd(iconMargin);

        ImageView icon = new ImageView(mContext);
        icon.setImageResource(imgId);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        icon.setLayoutParams(params);

        ViewClickUtils.clicks(icon).call(aVoid -> {
            LoginCallBack callBack = LoginEntryManager.getInstance().getLoginCallBack();
            // These methods have their own entry screens; the host is closed only if the manager
            // opened one, and mobileAuth is matched ignoring case.
            if ("pwd" .equals(loginMethod) || "mobile" .equals(loginMethod) || "inherit" .equals(loginMethod)
                    || "mobileAuth" .equalsIgnoreCase(loginMethod)) {
                if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, loginMethod, callBack)) {
                    dismissDialog();
                }
            } else if ("more" .equals(loginMethod)) {
                // The "more" dialog gets the entries from index 3 on, so entries A to F give D, E
                // and F. The dialog is registered with the manager before it is shown, and the
                // current host is dismissed afterwards.
                if (mEntryDataList.size() <= maxLoginMethodCount) {
                    return;
                }
                LoginEntryMethodsDialog dialog = new LoginEntryMethodsDialog(mContext, mEntryDataList.subList(maxLoginMethodCount, mEntryDataList.size()), mCurrentMethod);
                LoginEntryManager.getInstance().setEntryMethodsDialog(dialog);
                dialog.show();
                dismissDialog();
            } else {
                // Direct login needs the agreement ticked, and it takes the top activity from
                // ActivityStackManager instead of casting mContext.
                if (mAgreementChecked) {
                    LoginManager.getInstance().login(ActivityStackManager.getInstance().getTopActivity(), loginMethod, callBack);
                } else {
                    if (mMobileAuthDialog != null) {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_mobile_auth_agreement_click_hint"));
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
                    }
                }
            }
        });
        // Skinning happens here at creation because applySkin in this class is empty.
        LoginUtils.applyLoginIconSkin(mContext, icon, loginMethod);
        return icon;
    }
}
