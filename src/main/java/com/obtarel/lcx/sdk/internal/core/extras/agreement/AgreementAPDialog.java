/*
 * Builds the agreement dialog, which lists one checkbox row per agreement from an
 * AgreementModuleEntity and accepts only once every row is checked. When there is more than one
 * agreement, an extra agree-all row tagged 0 is added first, and agreement rows carry tags counted
 * from 1. The check listeners keep the rows and agree-all in step through canCheckAll and
 * setCheckedAll. Accepting reports to the base class and closes the dialog, while declining opens
 * the base class's reminder dialog. Size and skin depend on orientation and are recomputed in
 * onConfigurationChanged.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastConfig;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

public class AgreementAPDialog extends AgreementBaseDialog {
    private RelativeLayout mContentLayout;
    /**
     * Holds the rows in order: the optional agree-all row at child 0, then the agreement rows.
     * Several methods cast every child to AgreementItemView.
     */
    private LinearLayout mAgreementLayout;
    private TextView mContentTv;
    private TextView mTitleTv;
    private Button mAgreementBtn;
    private Button mDisagreeBtn;
    private AgreementItemView mAgreeAllView;
    /**
     * Spacers that are visible only in landscape.
     */
    private Space mLeftSpace;
    private Space mRightSpace;

    public AgreementAPDialog(Context context, AgreementModuleEntity entity) {
        // initData must add the rows before applySkin runs, because applySkin skins each row it
        // finds in the layout.
        super(context, entity, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        initView();
        initData();
        initListener();
        applySkin();
    }

    private void initView() {
        setContentView(mResources.getLayout("lcx_agreement_dialog_ap"));
        mContentLayout = findViewById(mResources.getId("lcx_agreement_layout_ap_content"));
        mAgreementLayout = findViewById(mResources.getId("lcx_agreement_ap_agreements"));
        mTitleTv = findViewById(mResources.getId("lcx_agreement_ap_tv_title"));
        mContentTv = findViewById(mResources.getId("lcx_agreement_ap_tv_content"));
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mAgreementBtn = findViewById(mResources.getId("lcx_agreement_ap_btn_agree"));
        mDisagreeBtn = findViewById(mResources.getId("lcx_agreement_ap_btn_disagree"));
        mLeftSpace = findViewById(mResources.getId("lcx_agreement_left_space"));
        mRightSpace = findViewById(mResources.getId("lcx_agreement_right_space"));
        setDialogSize(getContext().getResources().getConfiguration());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initData() {
        // Without an entity, the dialog keeps the layout's default texts and has no rows.
        // isAllChecked then returns true on the empty layout.
        if (entity == null) return;
        mDisagreeBtn.setText(this.getString("lcx_agreement_text_btn_disagree"));
        mAgreementBtn.setText(this.getString("lcx_agreement_text_btn_agree"));
        mTitleTv.setText(entity.getTitle() != null ? entity.getTitle() : "");
        mContentTv.setText(entity.getContent() != null ? entity.getContent() : "");
        // Title and content are already set even when the agreement list is null; only the rows
        // are skipped.
        if (entity.getAgreement() == null) return;
        // The agree-all row is added only for two or more agreements. With a single agreement, the
        // layout holds just that row.
        if (entity.getAgreement().size() > 1) {
            mAgreeAllView = new AgreementItemView(getContext());
            AgreementModuleEntity.Agreement agreement = new AgreementModuleEntity.Agreement(this.getString("lcx_agreement_text_all_agree"));
            mAgreeAllView.setSpanText(agreement);
            mAgreeAllView.setTag(0);
            mAgreeAllView.setOnClickListener(v -> {
                // Copies the agree-all row's new state onto every row, including itself.
                setCheckedAll(mAgreeAllView.isChecked());
            });
            mAgreementLayout.addView(mAgreeAllView);
        }
        for (int index = 0; index < entity.getAgreement().size(); index++) {
            AgreementModuleEntity.Agreement agreement = entity.getAgreement().get(index);
            // Null entries are skipped, but their index still counts, so tags can have gaps. For
            // example, entries [a, null, b] give rows tagged 1 and 3.
            if (agreement != null) {
                // This sets the prefix text on the entity's own agreement object.
                agreement.setPreText(this.getString("lcx_agreement_text_agree"));
                AgreementItemView itemView = new AgreementItemView(getContext());
                itemView.setSpanText(agreement);
                itemView.setTag(index + 1);
                itemView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Checking the last unchecked row also ticks every row, agree-all included.
                    // Unchecking a row clears agree-all when that row exists.
                    if (canCheckAll(itemView, isChecked)) {
                        setCheckedAll(true);
                    } else {
                        if ((int) itemView.getTag() != 0 && !isChecked) {
                            if (mAgreeAllView != null) mAgreeAllView.setChecked(false);
                        }
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Leaves a 5dp gap above each agreement row.
                layoutParams.setMargins(0, DeviceUtil.dip2px(getContext(), 5), 0, 0);
                mAgreementLayout.addView(itemView, layoutParams);
            }
        }
    }

    private void initListener() {
        mDisagreeBtn.setOnClickListener(view -> {
            showDisagreeReminderDialog();
        });
        mAgreementBtn.setOnClickListener(view -> {
            // With every row checked, the listener is told before the dialog is dismissed.
            // Otherwise the unchecked rows animate and a toast explains that all must be agreed.
            if (isAllChecked()) {
                onAgreementAccepted();
                dismiss();
            } else {
                startScaleAnimation();
                ToastUtils.showToast(getContext(), getToastConfig());
            }
        });
    }

    private ToastConfig getToastConfig() {
        // The toast's maximum width is 350dp in landscape and 280dp in portrait.
        boolean isLand = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return new ToastConfig.Builder()
                .maxWidth(DeviceUtil.dip2px(getContext(), isLand ? 350 : 280))
                .message(mResources.getString("lcx_agreement_text_all_agree_message"))
                .bgColor(Color.parseColor("#95000000"))
                .textColor(Color.WHITE)
                .textGravity(Gravity.CENTER)
                .gravity(Gravity.CENTER)
                .duration(Toast.LENGTH_SHORT)
                .textSize(14)
                .iconVisible(false)
                .radius(8)
                .build();
    }

    /**
     * <p>Start the scale animation on unchecked items</p>
     */
    private void startScaleAnimation() {
        // Walks every child, including agree-all, so an unchecked agree-all row animates too.
        for (int i = 0; i < mAgreementLayout.getChildCount(); i++) {
            AgreementItemView itemView = (AgreementItemView) mAgreementLayout.getChildAt(i);
            if (!itemView.isChecked()) itemView.startScaleAnima();
        }
    }

    private boolean canCheckAll(AgreementItemView itemView, boolean isChecked) {
        // A tag of 0 marks the agree-all row, while agreement rows get tags from 1 as set in
        // initData.
        int tag = (int) itemView.getTag();
        // if the tag is 0, it represents the agree all item view
        if (tag == 0) return true;
        if (isChecked) {
            boolean allChecked = true;
            // Starts at child 1 to skip the agree-all row at child 0. With agree-all plus rows A
            // and B, checking B while A is checked returns true. With a single agreement there is
            // no agree-all row, so the loop checks nothing and the result is true.
            for (int index = 1; index < mAgreementLayout.getChildCount(); index++) {
                AgreementItemView item = (AgreementItemView) mAgreementLayout.getChildAt(index);
                if (!item.isChecked()) allChecked = false;
            }
            return allChecked;
        } else {
            // Unchecking a row never triggers check-all.
            return false;
        }
    }

    private void setCheckedAll(boolean isChecked) {
        for (int index = 0; index < mAgreementLayout.getChildCount(); index++) {
            ((AgreementItemView) mAgreementLayout.getChildAt(index)).setChecked(isChecked);
        }
    }

    private boolean isAllChecked() {
        // Returns false at the first unchecked row, and true on an empty layout.
        for (int index = 0; index < mAgreementLayout.getChildCount(); index++) {
            AgreementItemView item = (AgreementItemView) mAgreementLayout.getChildAt(index);
            if (!item.isChecked()) return false;
        }
        return true;
    }

    /**
     * <p>Set dialog's size.</p>
     */
    public void setDialogSize(Configuration configuration) {
        // Landscape gives a 440x280 dp box with side spacers, and portrait gives 280x360 dp with
        // the spacers gone.
        boolean isLand = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int dlgWidth, dlgHeight;
        {
            dlgWidth = DeviceUtil.dip2px(getContext(), isLand ? 440 : 280);
            dlgHeight = DeviceUtil.dip2px(getContext(), !isLand ? 360 : 280);
        }
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dlgWidth, dlgHeight);
            mContentLayout.setLayoutParams(params);
            mLeftSpace.setVisibility(isLand ? View.VISIBLE : View.GONE);
            mRightSpace.setVisibility(isLand ? View.VISIBLE : View.GONE);
        }
        {
            ViewGroup.LayoutParams params = mContentTv.getLayoutParams();
            // Resetting to WRAP_CONTENT lets the text be measured at full height again, so a
            // height clamped in one orientation does not carry into the next.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContentTv.setLayoutParams(params);
            mContentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first, so the clamp runs once per setDialogSize call.
                    mContentTv.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Caps the text height at 40dp in landscape or 120dp in portrait. For example,
                    // text measuring 200dp in portrait gets 120dp and scrolls, while text
                    // measuring 80dp keeps its 80dp.
                    int maxHeight = DeviceUtil.dip2px(getContext(), isLand ? 10 * 4 : 10 * 12);
                    ViewGroup.LayoutParams tParams = mContentTv.getLayoutParams();
                    tParams.height = Math.min(mContentTv.getHeight(), maxHeight);
                    mContentTv.setLayoutParams(tParams);
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }

    private void applyDialogSkin(Configuration configuration) {
        boolean isLand = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        // Landscape uses DIALOG_A and portrait uses DIALOG_D on the content box.
        Skin.Style style = isLand ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D;
        Skin.setDialogStyle(getContext(), mContentLayout, style.name);
    }

    /**
     * <p>Refreshes the dialog's size and skin when the configuration changes.</p>
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the size first, then applies the skin for the new orientation. This skin call
        // runs even when applySkin found no skin available.
        setDialogSize(newConfig);
        applyDialogSkin(newConfig);
    }

    /**
     * <p>This method is used to apply skin.</p>
     */
    private void applySkin() {
        // Skinning happens only when Skin reports that a skin is available. Otherwise the layout's
        // defaults stay.
        if (Skin.available(getContext())) {
            Skin.apply(getContext(),
                    new Skin.Styleable[]{new Skin.Styleable(mContentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                    new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                    new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(mAgreementBtn, Skin.Style.BUTTON_SHORT)});
            // Overrides the style set just above on the content box with the orientation-specific
            // dialog style.
            applyDialogSkin(getContext().getResources().getConfiguration());
            // The rows added in initData are skinned one by one here.
            for (int i = 0; i < mAgreementLayout.getChildCount(); i++) {
                AgreementItemView itemView = (AgreementItemView) mAgreementLayout.getChildAt(i);
                itemView.applySkin();
            }
        }
    }
}
