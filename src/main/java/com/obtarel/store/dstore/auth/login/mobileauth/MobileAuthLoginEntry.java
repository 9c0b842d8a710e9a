/*
 * Builds the row of alternative login options shown beneath a login form, hosted either by a plain
 * Dialog or by a mobile-auth dialog. One of the two init overloads must run first, because it
 * stores the context, the host, the current method and the resource lookup R that initView,
 * applySkin and the click handlers all read. initView takes every configured method except the
 * current one, places at most one in a left slot and one in a right slot, and attaches the row
 * under the host's anchor view. Tapping a slot either hands over to another entry dialog through
 * LoginEntryManager or, once the agreement is ticked, starts a login through LoginManager with the
 * shared callback.
 */
package com.obtarel.store.dstore.auth.login.mobileauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.utils.ViewClickUtils;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.PaddedTextBuilder;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileAuthLoginEntry implements LoginEntryInterface {
    private Dialog mDialog;
    /**
     * Only one of mDialog and this is set by init and the other stays null; that choice selects
     * the toast text, the layout anchor and how dismissDialog closes the host.
     */
    private LoginEntryInterface.MobileAuthDialogInterface mMobileAuthDialog;
    /**
     * All configured login types, including the current one; getOtherLoginMethods iterates it, so
     * it must be non-null before initView runs.
     */
    private final List<LoginTypeBean> mLoginTypeData;

    private Context mContext;
    private LCXResources R;
    private boolean mAgreementChecked;
    private String mCurrentMethod;
    /**
     * Methods placed in the left and right slots by initView; null means that slot is hidden and
     * applySkin skips it.
     */
    private String mLeftMethod;
    private String mRightMethod;
    private ImageView mIconLeft;
    private ImageView mIconRight;
    private TextView mTextLeft;
    private TextView mTextRight;

    public MobileAuthLoginEntry(List<LoginTypeBean> typeBeans) {
        mLoginTypeData = typeBeans;
    }

    private void initData(Context context, Dialog dialog, LoginEntryInterface.MobileAuthDialogInterface mobileAuthDialog, String currentLoginMethod) {
        mContext = context;
        mDialog = dialog;
        mMobileAuthDialog = mobileAuthDialog;
        R = LCXResources.getInstance(mContext);

        this.mCurrentMethod = currentLoginMethod;
    }

    /**
     * Shows the slot, sets its icon and its label, and wires the tap action for that method; the
     * label's resource key is a fixed prefix plus the lowercased method.
     */
    private void setLoginTypeLayout(View layout, ImageView icon, TextView text, final String loginMethod) {
        layout.setVisibility(View.VISIBLE);
        icon.setImageResource(LoginUtils.getLoginIconId(R, loginMethod));
        text.setText(R.getString(PaddedTextBuilder.create("dena_store_auth_login_type_").append(loginMethod.toLowerCase()).toString()));

        ViewClickUtils.clicks(layout).call(aVoid -> {
            LoginCallBack callBack = LoginEntryManager.getInstance().getLoginCallBack();
            // These three methods have their own entry screens, so the manager opens one; this
            // host is closed only when the manager reports success, so a failed switch leaves the
            // current dialog up.
            if ("pwd" .equals(loginMethod) || "mobile" .equals(loginMethod) || "mobileAuth" .equals(loginMethod)) {
                if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, loginMethod, callBack)) {
                    dismissDialog();
                }
            } else {
                // Every other method logs in directly, but only after the agreement is ticked;
                // mContext is cast to Activity here, so init must have been given an Activity.
                if (mAgreementChecked) {
                    LoginManager.getInstance().login((Activity) mContext, loginMethod, callBack);
                } else {
                    // The warning depends on the host: the mobile-auth dialog gets a click hint,
                    // the plain dialog gets the confirmation warning.
                    if (mMobileAuthDialog != null) {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_mobile_auth_agreement_click_hint"));
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
                    }
                }
            }
        });
    }

    @Override
    public void init(Context context, Dialog dialog, String currentLoginMethod) {
        initData(context, dialog, null, currentLoginMethod);
    }

    @Override
    public void init(Context context, LoginEntryInterface.MobileAuthDialogInterface dialog, String currentLoginMethod) {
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
        // Back navigation is handed to the manager with no callback, and the host is dismissed
        // only when the manager actually moved back.
        if (LoginEntryManager.getInstance().entryBack(mContext, mCurrentMethod, null)) {
            dismissDialog();
        }
    }

    @Override
    public void initView(ViewGroup rootView) {
        View view = R.getLayout("dena_store_auth_login_entry_view");

        LinearLayout layoutLeft = (LinearLayout) view.findViewById(R.getId("login_layout_left"));
        mIconLeft = (ImageView) layoutLeft.findViewById(R.getId("login_icon_left"));
        mTextLeft = (TextView) layoutLeft.findViewById(R.getId("login_text_left"));

        LinearLayout layoutRight = (LinearLayout) view.findViewById(R.getId("login_layout_right"));
        mIconRight = (ImageView) layoutRight.findViewById(R.getId("login_icon_right"));
        mTextRight = (TextView) layoutRight.findViewById(R.getId("login_text_right"));

        // Example: configured [mobileAuth, oneClick, pwd] with current mobileAuth gives [oneClick,
        // pwd], so oneClick goes to the left slot and pwd to the right.
        List<String> loginMethods = getOtherLoginMethods(mCurrentMethod);
        int size = loginMethods.size();
        // A lone alternative takes the left slot, centred, whatever its type.
        if (size == 1) {
            mLeftMethod = loginMethods.get(0);
            mRightMethod = null;
            setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, mLeftMethod);
            layoutLeft.setGravity(Gravity.CENTER);
        } else if (size > 1) {
            // With two or more alternatives, only oneClick can take the left slot and only pwd,
            // mobile or mobileAuth the right; other methods are not shown, and a later match for a
            // slot replaces an earlier one.
            for (String method : loginMethods) {
                if ("oneClick" .equals(method)) {
                    mLeftMethod = method;
                    setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, mLeftMethod);
                } else if ("pwd" .equals(method) || "mobile" .equals(method) || "mobileAuth" .equals(method)) {
                    mRightMethod = method;
                    setLoginTypeLayout(layoutRight, mIconRight, mTextRight, mRightMethod);
                }
            }
            layoutLeft.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // Hides any slot left unassigned; with no alternatives both slots are gone.
        layoutLeft.setVisibility(mLeftMethod == null ? View.GONE : View.VISIBLE);
        layoutRight.setVisibility(mRightMethod == null ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams params;
        // The row goes below the host's anchor, which is the mobile-auth view or the submit
        // button; if that anchor is not in rootView, the method returns without adding the row
        // even though the slot fields are already set.
        if (mMobileAuthDialog != null) {
            View authUIView = rootView.findViewById(R.getId("authsdk_login_view"));
            if (authUIView == null) {
                return;
            }
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, authUIView.getId());
            // In the mobile-auth layout, 25dp margins at the sides and bottom keep the row clear
            // of the dialog edges.
            params.setMargins(AppUtil.dp2px(mContext, 25.0F), 0, AppUtil.dp2px(mContext, 25.0F), AppUtil.dp2px(mContext, 25.0F));
        } else {
            View submitView = rootView.findViewById(R.getId("submit_button"));
            if (submitView == null) {
                return;
            }
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, submitView.getId());
        }

        rootView.addView(view, params);
    }

    @Override
    public void applySkin() {
        List<Skin.Styleable> list = new ArrayList<Skin.Styleable>();
        // Only assigned slots are skinned, so this must be called after initView.
        if (mLeftMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconLeft, mLeftMethod);
            list.add(new Skin.Styleable(mTextLeft, Skin.Style.TITLE_B2));
        }
        if (mRightMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconRight, mRightMethod);
            list.add(new Skin.Styleable(mTextRight, Skin.Style.TITLE_B2));
        }
        Skin.apply(mContext, list);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Keeps the configured order and compares case-sensitively; the current method must be
     * non-null.
     */
    private List<String> getOtherLoginMethods(String currentLoginMethods) {
        final List<String> methods = new ArrayList<>();
        for (LoginTypeBean loginTypeBean : mLoginTypeData) {
            if (!currentLoginMethods.equals(loginTypeBean.getLoginMethod())) {
                methods.add(loginTypeBean.getLoginMethod());
            }
        }
        return methods;
    }

    /**
     * Closes whichever host init supplied; each check allows that reference to be null.
     */
    private void dismissDialog() {
        if (mMobileAuthDialog != null) {
            mMobileAuthDialog.onAliQuickDialogDismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
