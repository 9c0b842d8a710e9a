/*
 * Coordinates the quick mobile-number login on top of a provider class that is loaded by
 * reflection, and falls back to the store's own login dialogs when that flow switches away. The
 * show methods record the activity, callback and back listener, then either hand off to the
 * provider or, once isAliQuickSwitchPage is set, show a MobileAuthLoginDialog. The provider
 * reports back through the MobileAuthInterface callbacks, using the same shared instance.
 * mobileAuthSdkInit clears the switch flags, while switchSendMsgDialog sets them and opens a
 * LoginEntryManager dialog. For that reason a show method must run first, so that mActivity and
 * mLoginCallBack are set.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.interfaces.MobileAuthInterface;
import com.obtarel.store.common.interfaces.MobileAuthLoginInterface;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginDialog;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginEntry2;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginEntryDialog;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;

import java.util.List;

/**
 * @desc 阿里云短信闪验相关处理
 */

public class MobileAuthManager implements MobileAuthInterface {

    /**
     * Activity
     */
    public Activity mActivity;

    /**
     * Lazily created shared instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    private static volatile MobileAuthManager instance;

    /**
     * 阿里云dialog
     */
    private LoginEntryInterface.MobileAuthDialogInterface mAliQuickDialog;

    /**
     * 标记是阿里云短信闪验是否失败
     */
    private boolean isAliQuickSDKInitError;

    /**
     * 标记阿里云短信闪验是否跳转
     */
    private boolean isAliQuickSwitchPage;

    /**
     * 登录回调
     */
    public LoginCallBack mLoginCallBack;

    /**
     * MobileAuthLoginInterface
     */
    private MobileAuthLoginInterface mMobileAuthLoginInterface;

    /**
     * 阿里云接口，用来解决快验证sdk与主包间的解耦。
     */
    private static final String MOBILE_AUTH_LOGIN_PROVIDER_CLASS
            = "com.obtarel.store.dstore.auth.mobileauth.MobileAuthLoginImpl";

    /**
     * Kept from showHistoryMobileAuth so that later provider callbacks (switchSendMsgDialog,
     * onHistoryBackClick) can reach the caller's back handler.
     */
    private LoginEntryDialog.OnBackClickListener mBackClickListener;

    public static MobileAuthManager getInstance() {
        if (instance == null) {
            synchronized (MobileAuthManager.class) {
                if (instance == null) {
                    instance = new MobileAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loading the provider here means every instance gets its provider once, at creation.
     */
    public MobileAuthManager() {
        initMobileAuthLoginInterface();
    }

    private void initMobileAuthLoginInterface() {
        try {
            // The implementation is found only by its class name, so the main package needs no
            // compile-time link to it; on any of the three caught failures the field stays null
            // and every later provider call just logs and returns.
            mMobileAuthLoginInterface = (MobileAuthLoginInterface) Class.forName(MOBILE_AUTH_LOGIN_PROVIDER_CLASS).newInstance();
        } catch (ClassNotFoundException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: ClassNotFoundException: " + e);
        } catch (IllegalAccessException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: IllegalAccessException: " + e);
        } catch (InstantiationException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: InstantiationException: " + e);
        }
    }

    /**
     * 展示阿里云登录界面（不是弹框的那种）。
     *
     * @param loginTypes    登录方式列表
     * @param loginCallBack 登录回调
     */
    public MobileAuthLoginEntryDialog showMobileAuthDialog(Context context, int type, List<LoginTypeBean> loginTypes
            , LoginCallBack loginCallBack) {
        // The context must really be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) context;
        this.mLoginCallBack = loginCallBack;
        LoginEntryInterface loginEntryInterface = null;
        // Types 1 and 2 both build the same entry; any other type leaves it null, and null is
        // passed on as is.
        if (1 == type) {
            loginEntryInterface = new MobileAuthLoginEntry2(loginTypes);
        } else if (2 == type) {
            loginEntryInterface = new MobileAuthLoginEntry2(loginTypes);
        }
        // While no switch has happened, the provider draws its own page, so there is no dialog to
        // hand back and the caller gets null; isRejectClose is false on this path.
        if (!isAliQuickSwitchPage) {
            mobileAuthDialogShow(mActivity, loginEntryInterface, loginCallBack, null, false, this);
            return null;
        }
        // After a switch, the store's fallback dialog is shown with the same entry and returned to
        // the caller.
        MobileAuthLoginDialog mobileAuthLoginDialog = new MobileAuthLoginDialog(context, loginEntryInterface);
        mobileAuthLoginDialog.show();
        return mobileAuthLoginDialog;
    }

    /**
     * 历史登录方式时候调用
     *
     * @param name           登录方式名称
     * @param loginCallBack   登录回调
     * @param backClickListener 返回按钮点击
     */
    public MobileAuthLoginEntryDialog showHistoryMobileAuth(Context context, String name, LoginCallBack loginCallBack,
                                                            LoginEntryDialog.OnBackClickListener backClickListener) {
        this.mActivity = (Activity) context;
        this.mBackClickListener = backClickListener;
        this.mLoginCallBack = loginCallBack;
        // The same split as showMobileAuthDialog, but the provider gets the method name and
        // isRejectClose true.
        if (!isAliQuickSwitchPage) {
            mobileAuthDialogShow(mActivity, null, loginCallBack, name, true, this);
            return null;
        }
        return getMobileAuthLoginDialog(name, loginCallBack, backClickListener);
    }

    /**
     * 生成mobileAuthLoginDialog
     *
     * @param name           登录方式名称
     * @param loginCallBack   登录回调
     * @param backClickListener 返回按钮点击
     */
    private MobileAuthLoginDialog getMobileAuthLoginDialog(String name, LoginCallBack loginCallBack,
                                                           LoginEntryDialog.OnBackClickListener backClickListener) {
        MobileAuthLoginDialog mobileAuthLoginDialog = new MobileAuthLoginDialog(mActivity);
        // On back: if the SDK had failed to initialise, control goes back to the caller's
        // listener; otherwise the quick flow is tried again. The dialog is dismissed in both
        // cases.
        mobileAuthLoginDialog.setOnBackClickListener(dialog -> {
            if (isAliQuickSDKInitError) {
                if (backClickListener != null) {
                    backClickListener.onBackClick(dialog);
                }
            } else {
                //如果点击返回键后短信闪验初始化成功则需要先弹出阿里云短信闪验界面。
                mobileAuthDialogShow(mActivity, null, loginCallBack, name, true, this);
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        });
        return mobileAuthLoginDialog;
    }

    /**
     * 关闭阿里云dialog
     */
    public void dialogDismissDialog() {
        // mAliQuickDialog is set only through setMobileAuthDialogInterface, so before that call
        // this and the other forwarders do nothing.
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismiss();
        }
    }

    /**
     * 关闭阿里云loading框
     */
    public void dialogDismissLoading() {
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismissLoading();
        }
    }

    public boolean isAliQuickSDKInitError() {
        return isAliQuickSDKInitError;
    }

    public boolean isAliQuickSwitchPage() {
        return isAliQuickSwitchPage;
    }

    /**
     * 是否是阿里云取号Activity
     * isLoginAuthActivity
     *
     * @param cls 获取到的activity类名
     */
    public boolean isLoginAuthActivity(String cls) {
        if (mAliQuickDialog != null) {
            return mAliQuickDialog.isLoginAuthActivity(cls);
        }
        return false;
    }

    /**
     * 调用阿里云取号
     *
     * @param activity                  Activity
     * @param loginEntryInterface     loginEntryInterface
     * @param loginCallBack             登录回调
     * @param name                      登录方式名称
     * @param isRejectClose             isRejectClose
     * @param mobileAuthInterface 阿里云调起时候的回调
     */
    public void mobileAuthDialogShow(Activity activity, LoginEntryInterface loginEntryInterface,
                                     LoginCallBack loginCallBack, String name, boolean isRejectClose,
                                     MobileAuthInterface mobileAuthInterface) {
        // Null when reflective loading failed in the constructor; the request is then dropped
        // after logging.
        if (mMobileAuthLoginInterface == null) {
            StoreLog.e("mMobileAuthLoginInterface is null");
            return;
        }
        mMobileAuthLoginInterface.onMobileAuthDialogShow(activity, loginEntryInterface, loginCallBack,
                name, isRejectClose, mobileAuthInterface);
    }

    public void mobileAuthLoginFailure(DStoreError error) {
        if (mMobileAuthLoginInterface == null) {
            StoreLog.e("mMobileAuthLoginInterface is null");
            return;
        }
        mMobileAuthLoginInterface.onMobileAuthLoginFailure(error);
    }

    @Override
    public void setMobileAuthDialogInterface(LoginEntryInterface.MobileAuthDialogInterface mobileAuthDialogInterface) {
        mAliQuickDialog = mobileAuthDialogInterface;
    }
    @Override
    public void mobileAuthSdkInit() {
        // Clearing both flags makes the next show call go to the provider page again.
        setAliQuickSwitchPage(false, false);
    }

    @Override
    public void switchSendMsgDialog(boolean isSdkInitError, boolean isLoginDialog) {
        // Setting the switch flag makes later show calls use the fallback dialogs; the error flag
        // decides what the back button does in getMobileAuthLoginDialog.
        setAliQuickSwitchPage(true, isSdkInitError);
        // Uses the activity and callback stored by the last show call; the back listener passed
        // here comes only from showHistoryMobileAuth.
        if (!isLoginDialog) {
            LoginEntryManager.getInstance().showEntryDialog(mActivity, null, "mobileAuth",
                    mLoginCallBack);
        } else {
            LoginEntryManager.getInstance()
                    .showLoginDialog(mActivity, "mobileAuth",
                            null, mLoginCallBack, this.mBackClickListener);
        }

    }
    /**
     * SetAliQuickSwitchPage
     * 设置阿里云轉換頁面
     *
     * @param aliQuickSwitchPage aliQuickSwitchPage
     */
    public void setAliQuickSwitchPage(boolean aliQuickSwitchPage) {
        isAliQuickSwitchPage = aliQuickSwitchPage;
    }

    /**
     * SetAliQuickSwitchPage
     * 设置阿里云轉換頁面
     *
     * @param aliQuickSwitchPage aliQuickSwitchPage
     */
    public void setAliQuickSwitchPage(boolean aliQuickSwitchPage, boolean isAliQuickSDKInitError) {
        isAliQuickSwitchPage = aliQuickSwitchPage;
        this.isAliQuickSDKInitError = isAliQuickSDKInitError;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHistoryBackClick() {
        // Closes the provider page first, then tells the caller's listener with a null dialog,
        // because no store dialog is involved here.
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismiss();
        }
        if (mBackClickListener != null) {
            mBackClickListener.onBackClick(null);
        }
    }

    @Override
    public void onAgreementClicked(int agreementType, String agreement) {
        // Any open menu-bar agreement dialog is closed before the requested agreement is shown.
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() == null) {
            StoreLog.e("Failed to show agreement.");
            return;
        }
        if (!MenuBarController.getAgreementInterface().agreementAvailable()) {
            return;
        }
        // Types 0 and 1 are passed on as indexes, and type 2 shows the given agreement string; any
        // other type does nothing.
        switch (agreementType) {
            case 0:
                MenuBarController.getAgreementInterface()
                        .showAgreement(mActivity, 0);
                break;
            case 1:
                MenuBarController.getAgreementInterface()
                        .showAgreement(mActivity, 1);
                break;
            case 2:
                MenuBarController.getAgreementInterface()
                        .showAgreement(mActivity, agreement);
                break;
            default:
                break;
        }
    }

}
