/*
 * Builds the SDK's default permission explanation dialog from a named layout, filling in an icon,
 * two optional setting texts and a title, and wiring OK and Cancel to the base class's listener.
 * Title, content and button texts live only in their TextViews, so the getters read them back and
 * recreate copies them into a fresh dialog built from the same constructor arguments.
 * getPermissionInstruction maps known permission names to string resources looked up by name.
 */
package com.obtarel.lcx.sdk.common.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * The SDK's own permission explanation: the app's icon and title, its setting heading and details,
 * the permission's explanation and OK / Cancel. Null texts leave the current ones.
 */
public class PermissionInfoDefaultDialog extends LCXPermissionInfoBaseDialog {
    /**
     * Kept only so recreate can rebuild the dialog with the same icon and setting texts.
     */
    private final String mIcon;
    private final String mGameSettingTitle;
    private final String mGameSettingDesc;
    private final TextView mTitleTv;
    private final TextView mContentTv;
    private final TextView mCancelBtn;
    private final TextView mOkBtn;

    protected PermissionInfoDefaultDialog(Context context, String icon, String gameSettingTitle, String gameSettingDesc) {
        super(context);
        mIcon = icon;
        mGameSettingTitle = gameSettingTitle;
        mGameSettingDesc = gameSettingDesc;
        LCXResources res = LCXResources.getInstance(getContext());
        setContentView(res.getLayoutId("lcx_permission_info_default_dialog"));
        ImageView iconIv = findViewById(res.getId("lcx_permission_info_icon"));
        // A null name gives 0 without a lookup, and any 0 id falls back to the application's icon.
        int iconId = icon == null ? 0 : res.getDrawableId(icon);
        iconIv.setImageResource(iconId != 0 ? iconId : context.getApplicationInfo().icon);
        // These two rows are hidden when their text is null or empty, so the layout closes up
        // around them.
        showText(res.getId("lcx_permission_info_setting_title"), gameSettingTitle);
        showText(res.getId("lcx_permission_info_setting_desc"), gameSettingDesc);
        mTitleTv = findViewById(res.getId("lcx_permission_info_title"));
        mContentTv = findViewById(res.getId("lcx_permission_info_content"));
        mCancelBtn = findViewById(res.getId("lcx_permission_info_btn_cancel"));
        mOkBtn = findViewById(res.getId("lcx_permission_info_btn_ok"));
        // Clicks never dismiss the dialog here, and with no listener set a click does nothing.
        mOkBtn.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onOkClicked(this);
            }
        });
        mCancelBtn.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onCancelClicked(this);
            }
        });
        // Neither the back key nor a touch outside closes it, so the user must pick one of the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * @param icon drawable name of the icon; the app's icon when it has none
     */
    public static PermissionInfoDefaultDialog create(Activity activity, String icon, String title,
                                                     String gameSettingTitle, String gameSettingDesc) {
        // The title goes through setTitleText, so a null title keeps whatever text the layout
        // gives.
        PermissionInfoDefaultDialog dialog = new PermissionInfoDefaultDialog(activity, icon, gameSettingTitle, gameSettingDesc);
        dialog.setTitleText(title);
        return dialog;
    }

    private void showText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        // TextUtils.isEmpty treats both null and "" as empty.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Null means no change; an empty string still clears the view.
     */
    private static void setText(TextView textView, CharSequence text) {
        if (text != null) {
            textView.setText(text);
        }
    }

    @Override
    public PermissionInfoDefaultDialog setTitleText(CharSequence title) {
        setText(mTitleTv, title);
        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setContentText(CharSequence content) {
        setText(mContentTv, content);
        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setCancelButtonText(CharSequence text) {
        setText(mCancelBtn, text);
        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setOkButtonText(CharSequence text) {
        setText(mOkBtn, text);
        return this;
    }

    @Override
    public CharSequence getTitleText() {
        // Returns whatever the view shows now, which is the layout's own text if no setter changed
        // it.
        return mTitleTv.getText();
    }

    @Override
    public CharSequence getContentText() {
        return mContentTv.getText();
    }

    @Override
    public CharSequence getCancelButtonText() {
        return mCancelBtn.getText();
    }

    @Override
    public CharSequence getOkButtonText() {
        return mOkBtn.getText();
    }

    @Override
    public CharSequence getPermissionInstruction(String permission) {
        String name;
        // The permission must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                name = "write_external_storage";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                name = "read_external_storage";
                break;
            case Manifest.permission.READ_MEDIA_IMAGES:
                name = "read_media_image";
                break;
            case Manifest.permission.READ_MEDIA_AUDIO:
                name = "read_media_audio";
                break;
            case Manifest.permission.READ_MEDIA_VIDEO:
                name = "read_media_video";
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                name = "post_notifications";
                break;
            default:
                return null;
        }
        // For example READ_MEDIA_AUDIO gives the resource name
        // lcx_permission_info_read_media_audio, while the images case uses the singular
        // read_media_image.
        return LCXResources.getInstance(getContext()).getString("lcx_permission_info_" + name);
    }

    @Override
    public PermissionInfoDefaultDialog recreate(Activity activity) {
        // The click listener is not carried over, so callers must set it again on the returned
        // dialog.
        return new PermissionInfoDefaultDialog(activity, mIcon, mGameSettingTitle, mGameSettingDesc)
                .setTitleText(getTitleText())
                .setContentText(getContentText())
                .setOkButtonText(getOkButtonText())
                .setCancelButtonText(getCancelButtonText());
    }
}
