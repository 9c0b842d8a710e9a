/*
 * Collects a name and ID card number in a dialog that cannot be cancelled, then sends them through
 * a chain of server requests. The requests run in order: a rating check (only when the age-limit
 * level is above 0), then a secondary check, then the real-name submission, and each one starts
 * from the previous one's success callback. The submit button stays disabled from the moment of
 * submission until a failure path or the reminder dialog turns it back on. showDialog fetches the
 * title and content first and shows the dialog only once they arrive. setOnRealNameListener should
 * be called before the user can press back or succeed, because both paths call the listener
 * without a null check.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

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

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.RealNameInfoEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import org.json.JSONObject;

public class RealNameAuthDialog extends Dialog implements RealNameAuthInterface {

    private final Context mContext;
    private LCXResources mResources;
    private RelativeLayout mContentView;
    private ImageView mIvBack;
    private TextView mTitleTv, mContentTv;
    private EditText mNameEt, mIdCardNoEt;
    private ImageView mRatingIv;
    private Button mSubmitBtn;
    /**
     * Assigned only through setOnRealNameListener; receives onLogout from the back icon and
     * onSuccess after a successful submission.
     */
    private RealNameAuthWebDialog.OnRealNameListener listener;
    /**
     * Created lazily the first time a rating reminder is needed and reused afterwards, so it keeps
     * the age level that was read at that first creation.
     */
    private RatingReminderDialog mRatingReminderDialog;

    /**
     * initViews must run before initListener and applySkin, because both use the view fields it
     * assigns. The dialog is not shown here.
     */
    public RealNameAuthDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        this.mContext = context;

        initViews();
        initListener();
        applySkin();
    }

    private void initViews() {
        this.mResources = LCXResources.getInstance(mContext);
        setContentView(mResources.getLayout("lcx_real_name_auth"),
                LCXStyle.DialogStyle.B.getLayoutParams(getContext()));

        mContentView = findViewById(mResources.getId("lcx_real_name_layout_content"));
        mIvBack = findViewById(mResources.getId("lcx_real_name_btn_back"));
        mTitleTv = findViewById(mResources.getId("lcx_real_name_tv_title"));
        mContentTv = findViewById(mResources.getId("lcx_real_name_tv_content"));
        mNameEt = findViewById(mResources.getId("lcx_real_name_et_name"));
        mIdCardNoEt = findViewById(mResources.getId("lcx_real_name_et_id"));
        mRatingIv = findViewById(mResources.getId("lcx_real_name_ic_rating"));
        mSubmitBtn = findViewById(mResources.getId("lcx_real_name_btn_submit"));

        // Lets the server-supplied content scroll inside its TextView when it is longer than the
        // view.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Shown only for a level above 0. initData later applies the same rule.
        mRatingIv.setVisibility(isAgeLimitedOn() ? View.VISIBLE : View.GONE);

        // Neither an outside touch nor the back key closes the dialog (onBackPressed is also
        // empty), so the back icon is the only way to leave it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told to log out.
                RealNameAuthDialog.this.dismiss();
                listener.onLogout();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable nameEditable = mNameEt.getText();
                Editable idEditable = mIdCardNoEt.getText();

                // All whitespace is stripped, including spaces inside the value, so " 11 01 "
                // becomes "1101". An input made only of spaces becomes empty and is rejected
                // below.
                final String name = TextUtils.isEmpty(nameEditable) ? "" : nameEditable.toString()
                        .replaceAll("\\s", "");
                final String idNo = TextUtils.isEmpty(idEditable) ? "" : idEditable.toString()
                        .replaceAll("\\s", "");

                if (TextUtils.isEmpty(name)) {
                    showErrorMessage(mResources.getString("lcx_real_name_error_name_required"));
                    return;
                }
                if (TextUtils.isEmpty(idNo)) {
                    showErrorMessage(mResources.getString("lcx_real_name_error_id_no_required"));
                    return;
                }
                // When real-name verification is disabled, the length and checksum checks are
                // skipped and any non-empty ID is accepted.
                if (!DataContainer.getInstance().isDisableRealNameVerify()) {
                    if (idNo.length() != 18) {
                        showErrorMessage(mResources.getString("lcx_real_name_id_length_error"));
                        return;
                    }
                    if (!isIdCardNo(idNo)) { //验证身份证格式
                        showErrorMessage(mResources.getString("lcx_real_name_id_format_error"));
                        return;
                    }
                }
                // Prevents repeated submissions while requests are in flight. The button is
                // enabled again by showErrorMessage, by the rating-reminder branch, or by the
                // reminder dialog's callback; the success path dismisses the dialog instead.
                setButtonEnable(false);

                if (isAgeLimitedOn()) {
                    requestRatingVerification(name, idNo);
                } else {
                    requestSecondaryVerification(name, idNo);
                }
            }
        });
        mRatingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingReminderDetailDialog();
            }
        });
    }

    /**
     * 验证身份证格式
     *
     * @param id 身份证号
     */
    private boolean isIdCardNo(String id) {
        if (id != null && id.length() == 18) {
            int[] ratio = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            String[] check = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                char p = id.charAt(i);
                // Character.getNumericValue returns -1 or -2 for characters with no integer value,
                // and letters give values of 10 or more, so the sum can be negative or inflated.
                int pi = Character.getNumericValue(p);
                sum += pi * ratio[i];
            }
            // The sum >= 0 guard keeps a negative remainder from being used as an array index.
            return sum >= 0 && id.substring(17).equalsIgnoreCase(check[sum % 11]);
        }
        return false;
    }

    private void showRatingReminderDialog(String message) {
        if (mRatingReminderDialog == null) {
            mRatingReminderDialog = new RatingReminderDialog(this.mContext, getAgeLevel());
        }
        mRatingReminderDialog.setMessage(message);
        mRatingReminderDialog.show();
    }

    /**
     * 显示年龄分级详细说明弹框
     */
    private void showRatingReminderDetailDialog() {
        RatingReminder.getInstance(mContext, getAgeLevel()).showRatingReminderDetailDialog(mContext);
    }

    /**
     * A missing age-limit entity counts as off, the same as a level of 0.
     */
    private boolean isAgeLimitedOn() {
        return SDKInternal.getAgeLimitEntity() != null && SDKInternal.getAgeLimitEntity().getLevel() > 0;
    }

    private int getAgeLevel() {
        return isAgeLimitedOn() ? SDKInternal.getAgeLimitEntity().getLevel() : 0;
    }

    /**
     * The drawable name is built from the level; for example, level 12 looks up
     * "lcx_rating_icon_12".
     */
    private int getRatingIcon() {
        return LCXResources.getInstance(mContext).getDrawableId("lcx_rating_icon_" + getAgeLevel());
    }

    /**
     * 请求实名认证内容
     */
    private void requestRealNameContent() {
        // On failure the error is shown as a toast and the dialog is never shown. On success the
        // texts are filled before show is called.
        WebDataStore.getInstance().requestRealNameContent(new FunctionalCallback2<LCXError, RealNameInfoEntity>() {
            @Override
            public void onComplete(LCXError error, RealNameInfoEntity entity) {
                if (error != null) {
                    showErrorMessage(getErrorMessage(error.getInternalError()));
                    return;
                }
                initData(entity);
                show();
            }
        });
    }

    /**
     * 提交认证信息
     */
    private void requestRatingVerification(final String name, final String idNo) {
        // Only the one error code checked below opens the rating reminder with the server's
        // message and enables the button again. Every other error, and any exception while reading
        // the code, falls through to the default message.
        WebDataStore.getInstance().requestRatingVerification(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String result) {
                if (lcxError != null) {
                    try {
                        InternalError internalError = lcxError.getInternalError();
                        // parseInt throws on a null or non-numeric code, and a null internal error
                        // throws here too; both are caught below.
                        int code = Integer.parseInt(internalError.getErrorCode());
                        String msg = internalError.getErrorMessage();
                        if (code == 9994000) {
                            // show rating reminder
                            showRatingReminderDialog(msg);
                            setButtonEnable(true);
                            return;
                        }
                    } catch (Exception e) {
                        LCXLog.e("Failed to verify rating: " + e.getMessage());
                    }
                    showErrorMessage(getDefaultErrorMessage());
                } else {
                    requestSecondaryVerification(name, idNo);
                }
            }
        });
    }

    /**
     * 请求二次弹框提醒，满足二次弹框提醒条件的用户需要二次弹框二次提醒;
     * 若无满足条件则直接进行实名制信息确认;
     */
    private void requestSecondaryVerification(final String name, final String idNo) {
        // For the one code checked here, the second reminder dialog opens and the button stays
        // disabled until that dialog reports back. Any other error shows the default message.
        // Success moves on to sendRealNameInfo.
        WebDataStore.getInstance().requestSecondaryVerification(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String result) {
                if (lcxError != null) {
                    try {
                        InternalError internalError = lcxError.getInternalError();
                        if (internalError != null && internalError.getErrorCode() != null &&
                                Integer.parseInt(internalError.getErrorCode()) == 1008000
                        ) {
                            // show second reminder dialog
                            showSecondReminderDialog(name, idNo, internalError.getErrorMessage());
                            return;
                        }
                    } catch (Exception e) {
                        LCXLog.e("Failed to request secondary verification" + e.getMessage());
                    }
                    showErrorMessage(getDefaultErrorMessage());
                } else {
                    sendRealNameInfo(name, idNo);
                }
            }
        });
    }

    private void sendRealNameInfo(String name, String idNo) {
        // The final step: errors are turned into text by getErrorMessage, and success dismisses
        // the dialog and then notifies the listener.
        WebDataStore.getInstance().sendRealNameInfo(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String result) {
                if (lcxError != null) {
                    String errorMessage = getErrorMessage(lcxError.getInternalError());
                    showErrorMessage(errorMessage);
                } else {
                    RealNameAuthDialog.this.dismiss();
                    listener.onSuccess();
                }
            }
        });
    }

    private void setButtonEnable(boolean enable) {
        if (enable) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setText(LCXResources.getInstance(mContext).getString("lcx_real_name_submit_btn_normal"));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setText(LCXResources.getInstance(mContext).getString("lcx_real_name_submit_btn_pressed"));

        }
    }

    /**
     * The server message is parsed as JSON. A code known to RealNameErrorType gets a suffix based
     * on count or seconds; an unknown code uses the "content" field, or the default message when
     * that is empty. Any exception, such as a non-numeric code or a message that is not JSON,
     * yields the default message.
     */
    private String getErrorMessage(InternalError internalError) {
        String message = "";
        try {
            if (internalError != null) {
                RealNameErrorType errorType = RealNameErrorType.find(Integer.parseInt(internalError.getErrorCode()));
                JSONObject json = new JSONObject(internalError.getErrorMessage());
                String content = json.optString("content");
                if (errorType != null) {
                    int count = json.optInt("count");
                    // A count from 1 to 4 takes precedence and shows the attempts left; for
                    // example, count 3 shows 5 - 3 = 2. A count of 0 or at least 5 falls through
                    // to the seconds check.
                    if (count > 0 && count < 5) {
                        message = String.format(errorType.getMessage() + "（还剩%s次提交验证机会）", 5 - count);
                    } else {
                        long seconds = json.optInt("seconds");
                        if (seconds > 0) {
                            // Units: 45 shows 45 seconds. 125 shows ceil(2.08) = 3 minutes. 3539
                            // shows 59 minutes, while 3540 (59 × 60) switches to ceil(0.98) = 1
                            // hour. 7200 shows 2 hours.
                            if (seconds < 60) {
                                message = String.format(errorType.getMessage() + "（请%s秒后再尝试）", seconds);
                            } else if (seconds < 60 * 59) {
                                int min = (int) Math.ceil(seconds / 60f);
                                message = String.format(errorType.getMessage() + "（请%s分钟后再尝试）", min);
                            } else {
                                int hours = (int) Math.ceil(seconds / 60f / 60f);
                                message = String.format(errorType.getMessage() + "（请%s小时后再尝试）", hours);
                            }
                        } else {
                            message = errorType.getMessage();
                        }
                    }
                } else if (!TextUtils.isEmpty(content)) {
                    message = content;
                } else {
                    message = getDefaultErrorMessage();
                }
            } else {
                message = getDefaultErrorMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = getDefaultErrorMessage();
        }
        return message;
    }

    private String getDefaultErrorMessage() {
        return mResources.getString("lcx_real_name_default_error");
    }

    /**
     * The button is re-enabled even when the message is empty, so every error path makes
     * submission possible again.
     */
    private void showErrorMessage(String message) {
        setButtonEnable(true);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(mContext, message);
        }
    }

    /**
     * A null entity keeps the layout's own texts. The rating icon's visibility is checked again at
     * show time and its image is set from the current level.
     */
    private void initData(RealNameInfoEntity entity) {
        if (entity != null) {
            mTitleTv.setText(entity.getTitle());
            mContentTv.setText(entity.getContent());
        }
        if (isAgeLimitedOn()) {
            mRatingIv.setVisibility(View.VISIBLE);
            mRatingIv.setImageResource(getRatingIcon());
        } else {
            mRatingIv.setVisibility(View.GONE);
        }
    }

    private void showSecondReminderDialog(
            final String name, final String idNo, String content) {
        // show second reminder dialog
        RealNameAuthReminderDialog dialog = new RealNameAuthReminderDialog(mContext, content,
                new RealNameAuthReminderDialog.Callback() {
                    @Override
                    public void onComplete(boolean confirmed) {
                        // Once the reminder dialog reports back, any rating reminder that can be
                        // shown is closed and shown again, whatever the user chose.
                        if (RatingReminder.canShow()) {
                            RatingReminder.close();
                            RatingReminder.show(null);
                        }

                        // Declining only re-enables the button, leaving the dialog open for edits.
                        if (confirmed) {
                            // send real name info
                            sendRealNameInfo(name, idNo);
                        } else {
                            setButtonEnable(true);
                        }
                    }
                });
        dialog.show();
    }

    private void applySkin() {
        Skin.apply(mContext, new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mNameEt, Skin.Style.INPUT),
                new Skin.Styleable(mIdCardNoEt, Skin.Style.INPUT),
                new Skin.Styleable(mSubmitBtn, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mIvBack, Skin.Style.ICON_BACK)
        });
    }

    /**
     * Of the interface methods, setRealNameUrl and the three lifecycle callbacks do nothing for
     * this dialog.
     */
    @Override
    public void setRealNameUrl(String url) {
        // do nothing
    }

    @Override
    public void setOnRealNameListener(RealNameAuthWebDialog.OnRealNameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    /**
     * The dialog is not shown immediately; it appears only after the content request succeeds.
     */
    @Override
    public void showDialog() {
        requestRealNameContent();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
