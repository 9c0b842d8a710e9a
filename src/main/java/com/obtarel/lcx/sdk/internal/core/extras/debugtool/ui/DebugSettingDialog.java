/*
 * Builds the debug settings dialog: a log toggle, two environment pickers, log viewers and a hide
 * action. The constructor inflates the layout and fills each picker with items whose ids are their
 * array indexes. It then wires the listeners, restores the stored settings and sizes the window to
 * the screen. Picking a different environment sets envChanged; closing the dialog then, or when
 * the feature view reports it can debug, asks for a restart. Only confirming the restart saves the
 * feature view, stores the selected environments and exits the app after a delay.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.common.ui.selector.Item;
import com.obtarel.lcx.sdk.internal.common.ui.selector.LCXSelector;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DebugSettingDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;


    private ImageView mCloseBtn;
    private DebugFeatureView mDebugFeatureView;
    private CheckBox mEnableLogCb;
    private LCXSelector mDStoreEnvSelector;
    private LCXSelector mLCXEnvSelector;
    private Button mViewAdLogBtn;
    private Button mViewBaseLogBtn;
    private Button mUploadLogBtn;
    private Button mHideDebugToolBtn;

    /**
     * Set when either picker selects a name that differs from the stored value. Nothing here sets
     * it back to false, so it stays set for the life of this dialog, which DebugMenuView reuses.
     */
    private boolean envChanged;

    private DebugLogDialog mDebugLogDialog;

    /**
     * Positions in these arrays match selector positions: showRestartDialog indexes them with
     * getSelectedItemPosition to get the environment name it stores.
     */
    private final String[] dStoreEnvArray = {"prod", "sandbox", "stage"};
    private final String[] lcxEnvArray = {"prod", "sandbox", "test", "staging"};

    public DebugSettingDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        mContext = context;
        initViews(context);
        setListeners();

        // The back key and taps outside do not close the dialog, so those actions do not skip the
        // close button's restart check.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        setSize(context, configuration);
    }

    private int getId(String idName) {
        return LCXResources.getInstance(mContext).getId(idName);
    }

    private void initViews(Context context) {
        setContentView(LCXResources.getInstance(context).getLayoutId("lcx_debug_tool_setting"));

        mCloseBtn = findViewById(getId("lcx_debug_tool_close_image"));
        mEnableLogCb = findViewById(getId("lcx_debug_enable_log_cb"));
        mDStoreEnvSelector = findViewById(getId("lcx_debug_tool_dstore_env"));
        mLCXEnvSelector = findViewById(getId("lcx_debug_tool_lcx_env"));
        mViewAdLogBtn = findViewById(getId("lcx_debug_tool_view_ad_log_btn"));
        mViewBaseLogBtn = findViewById(getId("lcx_debug_tool_view_base_log_btn"));
        mUploadLogBtn = findViewById(getId("lcx_debug_tool_upload_log"));
        mHideDebugToolBtn = findViewById(getId("lcx_debug_tool_hide_btn"));
        mDebugFeatureView = findViewById(getId("lcx_debug_tool_feature"));

        List<Item> dStoreEnvItems = new ArrayList<>();
        for (int i = 0; i < dStoreEnvArray.length; i++) {
            // Item ids equal array indexes, so "sandbox" is item 1 in both lists.
            dStoreEnvItems.add(new Item(i, dStoreEnvArray[i]));
        }
        mDStoreEnvSelector.setItems(dStoreEnvItems, true);

        List<Item> lcxEnvItems = new ArrayList<>();
        for (int i = 0; i < lcxEnvArray.length; i++) {
            lcxEnvItems.add(new Item(i, lcxEnvArray[i]));
        }
        mLCXEnvSelector.setItems(lcxEnvItems, true);
    }

    private void setListeners() {
        mCloseBtn.setOnClickListener(this);
        mViewAdLogBtn.setOnClickListener(this);
        mViewBaseLogBtn.setOnClickListener(this);
        mUploadLogBtn.setOnClickListener(this);
        mHideDebugToolBtn.setOnClickListener(this);

        // The listener is attached before setChecked restores the stored flag, so the restore
        // calls DebugTool.setDebugLog whenever it changes the box's state.
        mEnableLogCb.setOnCheckedChangeListener((buttonView, isChecked) -> DebugTool.setDebugLog(mContext, isChecked, false));
        mEnableLogCb.setChecked(CommonCapabilities.getInstance().isDebugLog());

        mDStoreEnvSelector.setOnItemSelectedListener(items -> {
            String storeEnv = CommonCapabilities.getInstance().getDebugStoreEnv();
            // Only the first selected item is checked; a name equal to the stored store
            // environment leaves envChanged unchanged.
            Item item = items[0];
            if (!item.getName().equals(storeEnv)) {
                envChanged = true;
            }
        });

        mLCXEnvSelector.setOnItemSelectedListener(items -> {
            Item item = items[0];
            String debugEnv = CommonCapabilities.getInstance().getDebugEnv();
            if (!item.getName().equals(debugEnv)) {
                envChanged = true;
            }
        });

        // Restores the stored store environment by matching its name to an array index; an empty
        // value leaves the selector as setItems left it.
        String storeEnv = CommonCapabilities.getInstance().getDebugStoreEnv();
        if (!TextUtils.isEmpty(storeEnv)) {
            for (int i = 1; i < dStoreEnvArray.length; i++) {
                if (dStoreEnvArray[i].equals(storeEnv)) {
                    mDStoreEnvSelector.setSelection(i);

                    break;
                }
            }
        }


        String debugEnv = CommonCapabilities.getInstance().getDebugEnv();
        if (!TextUtils.isEmpty(debugEnv)) {
            for (int i = 1; i < lcxEnvArray.length; i++) {
                if (lcxEnvArray[i].equals(debugEnv)) {
                    mLCXEnvSelector.setSelection(i);

                    break;
                }
            }
        }
    }

    public void onConfigurationChanged(final Activity context, Configuration newConfig) {
        setSize(context, newConfig);

        if (mDebugLogDialog != null) {
            mDebugLogDialog.onConfigurationChanged(context, newConfig);
        }
    }

    private void setSize(Context context, Configuration configuration) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Throws NullPointerException if the dialog has no window, before any attribute is
        // touched.
        Objects.requireNonNull(getWindow());
        Window window = getWindow();
        // Copying the current attributes first means only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        // A 1080 x 2340 portrait screen gives 972 x 1872; a 2340 x 1080 landscape screen gives
        // 1404 x 864.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = (int) (screenWidth * 0.9);
        } else {
            layoutParams.width = (int) (screenWidth * 0.6);
        }
        layoutParams.height = (int) (screenHeight * 0.8);

        getWindow().setAttributes(layoutParams);
    }

    private void showLogDialog(Context context, int logMode) {
        // Each call builds a new log dialog and replaces the reference, so only the latest one
        // receives configuration changes.
        mDebugLogDialog = new DebugLogDialog(context, logMode);

        mDebugLogDialog.show();
    }

    public void showRestartDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("测试数据已生成，是否重启应用开始测试？")
                .setNegativeButton("否", (dialog, which) -> {
                    dialog.dismiss();
                }).setPositiveButton("是", (dialog, which) -> {
                    dialog.dismiss();

                    // Saving happens only on confirmation; the negative button closes the prompt
                    // without saving the feature view or the environments.
                    mDebugFeatureView.save();

                    // A negative position skips storing that environment; any other position
                    // indexes the matching array.
                    if (mLCXEnvSelector.getSelectedItemPosition() >= 0) {
                        DebugTool.setDebugEnv(lcxEnvArray[mLCXEnvSelector.getSelectedItemPosition()]);
                    }

                    if (mDStoreEnvSelector.getSelectedItemPosition() >= 0) {
                        DebugTool.setDebugStoreEnv(dStoreEnvArray[mDStoreEnvSelector.getSelectedItemPosition()]);
                    }

                    // Exits after 2000 ms on the main thread, and AppUtil.exitApp receives null
                    // when the context is not an Activity.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() ->
                    {
                        Activity activity = null;
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        }

                        AppUtil.exitApp(activity);
                    }, 2000);
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing view ids.
        if (v.getId() == mCloseBtn.getId()) {
            dismiss();

            // The settings dialog is dismissed before the restart prompt appears, so the prompt is
            // shown on its own.
            if (envChanged || mDebugFeatureView.canDebug()) {
                showRestartDialog(mContext);
                return;
            }
        } else if (v.getId() == mViewAdLogBtn.getId()) {
            showLogDialog(mContext, DebugLogDialog.LOG_TYPE_AD);
        } else if (v.getId() == mViewBaseLogBtn.getId()) {
            showLogDialog(mContext, DebugLogDialog.LOG_TYPE_BASE);
        } else if (v.getId() == mUploadLogBtn.getId()) {
        } else if (v.getId() == mHideDebugToolBtn.getId()) {
            // Closes this dialog before hiding the menu bar.
            dismiss();
            DebugTool.hideDebugMenuBar(mContext);
        }
    }
}
