/*
 * Shows a non-cancelable dialog where the user enters a name and an 18-character ID number for
 * real-name verification. The constructor finds the views, binds the click handlers and applies
 * the skin in that order, because the later steps use the views found first. On submit, the input
 * is checked locally, the button is disabled, and the request goes to the age-limit or the plain
 * real-name endpoint depending on the loaded age-limit module. The static helpers build error
 * text, re-enable the button and show a rating dialog, and the callback classes use them.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgeLimitModuleEntity;

import org.json.JSONObject;

/**
 * 实名认证弹窗。
 */
@SuppressWarnings("WeakerAccess")
public class RealNameAuthDialog extends Dialog implements DialogView {

    public final Context context;
    public LCXResources resources;

    /**
     * Together with the cancel settings in initViews, this leaves only the back button in the
     * layout, or code calling dismiss, to close the dialog.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键关闭
    }

    /**
     * 事件监听器。
     */
    public DialogConfig.DialogListener listener;

    public RelativeLayout contentLayout;
    public ImageView backButton;
    public TextView titleView;
    public TextView contentView;
    public EditText nameInput;
    public EditText idInput;
    public ImageView ratingIcon;
    public Button submitButton;

    /**
     * Created on first use by showRatingDialog and reused afterwards.
     */
    public RatingReminderDialog ratingDialog;

    /**
     * 构造函数。
     * @param context 上下文对象。
     */
    public RealNameAuthDialog(Context context) {
        // The theme style id is looked up by name through LCXResources before the dialog exists.
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        this.context = context;
        initViews();
        bindClickListeners();
        applySkin();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void setListener(DialogConfig.DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMessage(String message) {
        //nothing to do
    }

    @Override
    public void confirm() {
        // Confirm does not close the dialog. It only asks the server for real-name info and leaves
        // the result to RealNameInfoCallback.
        ServerApi.getInstance().getRealNameInfo(new RealNameInfoCallback(this));
    }

    /**
     * The label changes with the state, so a disabled button also shows different text. Submit
     * disables it while a request is in flight, and the error paths enable it again.
     */
    public final void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.setEnabled(true);
            submitButton.setText(LCXResources.getInstance(context).getString("lcx_real_name_submit_btn_normal"));
        } else {
            submitButton.setEnabled(false);
            submitButton.setText(LCXResources.getInstance(context).getString("lcx_real_name_submit_btn_pressed"));
        }
    }

    public final void applySkin() {
        Skin.apply(context, new Skin.Styleable[]{
                new Skin.Styleable(contentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(nameInput, Skin.Style.INPUT),
                new Skin.Styleable(idInput, Skin.Style.INPUT),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(backButton, Skin.Style.ICON_BACK)
        });
    }

    /**
     * 为各视图绑定监听器。
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told. The listener is cast to
                // RealNameDialogListener, so it must have been set with that type.
                dismiss();
                ((RealNameDialogListener) listener).onBack();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable name = nameInput.getText();
                Editable id = idInput.getText();

                // All whitespace, including inner spaces, is stripped, so "11 01" is sent as
                // "1101". A field holding only spaces becomes empty and fails the check below.
                String nameText = TextUtils.isEmpty(name) ? "" : name.toString().replaceAll("\\s", "");
                String idText = TextUtils.isEmpty(id) ? "" : id.toString().replaceAll("\\s", "");

                if (TextUtils.isEmpty(nameText)) {
                    String nameEmpty = resources.getString("lcx_real_name_error_name_required");
                    // Each failed check re-enables the button, shows a toast only when the message
                    // resource is non-empty, and returns before any request is made.
                    setSubmitEnabled(true);
                    if (!TextUtils.isEmpty(nameEmpty)) {
                        ToastUtils.showShortToast(context, nameEmpty);
                    }
                    return;
                }

                if (TextUtils.isEmpty(idText)) {
                    String idEmpty = resources.getString("lcx_real_name_error_id_no_required");
                    setSubmitEnabled(true);
                    if (!TextUtils.isEmpty(idEmpty)) {
                        ToastUtils.showShortToast(context, idEmpty);
                    }
                    return;
                }

                // In test mode the length and checksum checks are skipped, and only a non-empty
                // name and ID are required.
                boolean isTestMode = SessionStore.getInstance().testMode;
                if (!isTestMode) {
                    if (idText.length() != 18) {
                        String idLengthError = resources.getString("lcx_real_name_id_length_error");
                        setSubmitEnabled(true);
                        if (!TextUtils.isEmpty(idLengthError)) {
                            ToastUtils.showShortToast(context, idLengthError);
                        }
                        return;
                    }

                    if (!isValidIdNumber(RealNameAuthDialog.this, idText)) {
                        String idFormatError = resources.getString("lcx_real_name_id_format_error");
                        setSubmitEnabled(true);
                        if (!TextUtils.isEmpty(idFormatError)) {
                            ToastUtils.showShortToast(context, idFormatError);
                        }
                        return;
                    }
                }

                // Disabling here stops repeated taps from sending more requests. The verify
                // callbacks receive the cleaned name and ID.
                setSubmitEnabled(false);

                if (isAgeLimited()) {
                    ServerApi.getInstance().verifyAgeLimit(nameText, idText, new AgeLimitVerifyCallback(RealNameAuthDialog.this, nameText, idText));
                } else {
                    ServerApi.getInstance().verifyRealName(nameText, idText, new RealNameVerifyCallback(RealNameAuthDialog.this, nameText, idText));
                }
            }
        });
        ratingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating level is read at tap time and is 0 when no age-limit module applies.
                RatingManager.create(context, getAgeLimitLevel()).show(context);
            }
        });
    }

    /**
     * 校验 18 位身份证号的校验码。
     */
    public static boolean isValidIdNumber(RealNameAuthDialog dialog, String idNumber) {
        boolean result = false;
        if (idNumber.length() == 18) {
            // Each of the first 17 characters is multiplied by its weight, the sum is taken modulo
            // 11, and the remainder indexes the expected last character. For example,
            // "10000000000000000" sums to 1×7 = 7 and validate[7] is "5", so "100000000000000005"
            // passes.
            int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            String[] validate = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            int idNumberSum = 0;
            for (int i = 0; i < 17; i++) {
                idNumberSum += Character.getNumericValue(idNumber.charAt(i)) * weight[i];
            }
            String idNumberVOn = idNumber.substring(17);

            // getNumericValue returns -1 for characters with no numeric value, and the
            // non-negative check keeps the table index in range. equalsIgnoreCase lets a final "x"
            // match "X".
            result =  idNumberSum >= 0 && idNumberVOn.equalsIgnoreCase(validate[idNumberSum % 11]);
        }
        return result;
    }

    public static String buildErrorMessage(RealNameAuthDialog dialog, InternalError error) {
        String resultMessage;
        try {
            String messageContent = null;
            if (error != null) {
                // A non-numeric error code, a message that is not JSON, or a null error all end at
                // the default error string below. Exceptions are printed and swallowed.
                int errorCode = Integer.parseInt(error.getErrorCode());
                String rawMessage = error.getErrorMessage();
                int errorId = 0;
                // The code is matched against the real-name error types listed by
                // ModuleIdResolver. errorId stays 0 when none matches.
                for (int id : ModuleIdResolver.values(8)) {
                    if (RealNameErrorType.getCode(id) == errorCode) {
                        errorId = id;
                        break;
                    }
                }
                JSONObject messageObj = new JSONObject(rawMessage);
                messageContent = messageObj.optString("content");
                if (errorId != 0) {
                    int failCount = messageObj.optInt("count");
                    // A count from 1 to 4 reports how many of 5 tries remain; a count of 2 says 3
                    // remain. Any other count falls through to the wait time.
                    if (failCount > 0 && failCount < 5) {
                        resultMessage = String.format(RealNameErrorType.getMessage(errorId) + "（还剩%s次提交验证机会）", 5 - failCount);
                    } else {
                        long timeCount = messageObj.optInt("seconds");
                        if (timeCount > 0) {
                            String timeDescription;
                            // The wait is shown in seconds below 60, in minutes rounded up below
                            // 3540 seconds, and otherwise in hours rounded up. For example, 150
                            // seconds gives 3 minutes, 3540 gives 1 hour and 7200 gives 2 hours.
                            if (timeCount < 60) {
                                timeDescription = String.format(RealNameErrorType.getMessage(errorId) + "（请%s秒后再尝试）", timeCount);
                            } else if (timeCount < 60 * 59) {
                                int timeMinutes = (int)Math.ceil(timeCount / 60f);
                                timeDescription = String.format(RealNameErrorType.getMessage(errorId) + "（请%s分钟后再尝试）", timeMinutes);
                            } else {
                                int timeHour = (int)Math.ceil(timeCount / 60f / 60);
                                timeDescription = String.format(RealNameErrorType.getMessage(errorId) + "（请%s小时后再尝试）", timeHour);
                            }
                            resultMessage = timeDescription;
                        } else {
                            // With neither a count from 1 to 4 nor a positive wait, only the
                            // type's base message is returned.
                            resultMessage = RealNameErrorType.getMessage(errorId);
                        }
                    }
                    return resultMessage;
                } else if (!TextUtils.isEmpty(messageContent)) {
                    return messageContent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog.resources.getString("lcx_real_name_default_error");
    }

    public static void showErrorAndReset(RealNameAuthDialog dialog, String message) {
        // Callbacks call this after a failed request: the button is enabled again and a non-empty
        // message is shown as a toast.
        dialog.setSubmitEnabled(true);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(dialog.context, message);
        }
    }

    public final int getAgeLimitLevel() {
        // Returns 0 when no age-limit module is loaded or its level is not positive.
        return isAgeLimited() ? ModuleConfigLoader.ageLimitModule.getLevel() : 0;
    }

    public final boolean isAgeLimited() {
        // Reads the shared static module entry on every call, so the result follows whatever
        // config is loaded at that moment.
        AgeLimitModuleEntity entity = ModuleConfigLoader.ageLimitModule;
        return entity != null && entity.getLevel() > 0;
    }

    /**
     * 初始化各个view。
     */
    public final void initViews() {
        resources = LCXResources.getInstance(context);
        setContentView(
                resources.getLayout("lcx_real_name_auth"),
                LCXStyle.DialogStyle.B.getLayoutParams(getContext())
        );

        contentLayout = findViewById(resources.getId("lcx_real_name_layout_content"));
        backButton = findViewById(resources.getId("lcx_real_name_btn_back"));
        titleView = findViewById(resources.getId("lcx_real_name_tv_title"));
        contentView = findViewById(resources.getId("lcx_real_name_tv_content"));
        nameInput = findViewById(resources.getId("lcx_real_name_et_name"));
        idInput = findViewById(resources.getId("lcx_real_name_et_id"));
        ratingIcon = findViewById(resources.getId("lcx_real_name_ic_rating"));
        submitButton = findViewById(resources.getId("lcx_real_name_btn_submit"));

        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Visibility is decided once here, so a module loaded after construction does not show the
        // icon.
        ratingIcon.setVisibility(isAgeLimited() ? View.VISIBLE : View.GONE);

        setCanceledOnTouchOutside(false);
        // Back presses and touches outside the dialog cannot close it.
        setCancelable(false);
    }

    public static void showRatingDialog(RealNameAuthDialog dialog, String info) {

        if (dialog.ratingDialog == null) {
            // The rating dialog keeps the age level it was created with, even if the module
            // changes later.
            dialog.ratingDialog = new RatingReminderDialog(dialog.context, dialog.getAgeLimitLevel());
        }

        RatingReminderDialog ratingDialog = dialog.ratingDialog;

        try {
            String title = "";
            String content = "";
            // With empty info, the dialog is shown with whatever icon and text it already has.
            // Otherwise, info must be JSON; missing title or content fields become empty strings.
            if (!TextUtils.isEmpty(info)) {
                // The drawable is named after the level, so level 3 uses "lcx_rating_icon_3".
                ratingDialog.ageIcon.setImageResource(
                        LCXResources.getInstance(ratingDialog.getContext())
                                .getDrawableId("lcx_rating_icon_" + ratingDialog.ratingLevel)
                );

                JSONObject jsonObject = new JSONObject(info);
                title = jsonObject.optString("title");
                content = jsonObject.optString("content");

                ratingDialog.titleView.setText(title);
                ratingDialog.contentView.setText(content);
            }
        } catch (Exception e) {
            // A parse failure is logged and the dialog is still shown below, possibly with the
            // icon already changed.
            LCXLog.e("Fail to parse the message: " + e);
        }

        dialog.ratingDialog.show();
    }
}
