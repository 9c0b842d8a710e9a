/*
 * Builds and runs a modal consent dialog from an AgreementModuleEntity. The constructor must call
 * initViews, populateContent, bindListeners and applySkin in that order, because each later step
 * reads views found or items added by the earlier ones. Every agreement becomes an
 * AgreementItemView in agreementsLayout, tagged with its list position plus one. When there is
 * more than one agreement, an extra "agree all" item tagged 0 goes first, and the items' listeners
 * keep it in step with the rest. The agree button closes the dialog only once every item is
 * agreed, and orientation changes resize and restyle the content.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

public class AgreementDialog extends BaseAgreementDialog {

    public Button disagreeButton;
    public Button agreeButton;
    public RelativeLayout contentLayout;
    public LinearLayout agreementsLayout;
    public TextView titleView;
    public TextView contentView;
    /**
     * Stays null unless the entity lists more than one agreement, and the item listeners check for
     * null before touching it.
     */
    public AgreementItemView allAgreeItem;
    public Space leftSpace;
    public Space rightSpace;

    private void onAgreeButtonClicked(View v) {
        boolean agree = true;
        // Scans every child, the "agree all" item included, and stops at the first one not agreed.
        for (int i = 0; i < agreementsLayout.getChildCount(); i++) {
            AgreementItemView agreementItem = (AgreementItemView) agreementsLayout.getChildAt(i);
            if (!agreementItem.isAgreed()) {
                agree = false;
                break;
            }
        }

        if (agree) {
            onAgreed();
            dismiss();
        } else {
            for (int i = 0; i < agreementsLayout.getChildCount(); i++) {
                AgreementItemView agreementItem = (AgreementItemView) agreementsLayout.getChildAt(i);
                if (!agreementItem.isAgreed()) {
                    // Scales the checkbox from 1 to 1.3 around its centre over 500 ms, then back
                    // to 1 through one reversed repeat, so each unticked box pulses for about a
                    // second in all.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setRepeatCount(1);
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    agreementItem.checkBox.startAnimation(scaleAnimation);
                }
            }
            Configuration configuration = getContext().getResources().getConfiguration();
            // Caps the toast width at 350 dp in landscape and 280 dp in portrait, converted to
            // pixels for the current density.
            int widthDp = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? 350 : 280;
            int maxWidthPx = DeviceUtil.dip2px(getContext(), (float) widthDp);
            ToastUtils.showToast(getContext(), new ToastConfig.Builder()
                    .maxWidth(maxWidthPx)
                    .message(resources.getString("lcx_agreement_text_all_agree_message"))
                    .bgColor(Color.parseColor("#95000000"))
                    .textColor(Color.WHITE)
                    .textGravity(Gravity.CENTER)
                    .gravity(Gravity.CENTER)
                    .duration(Toast.LENGTH_SHORT)
                    .textSize(14)
                    .iconVisible(false)
                    .radius(8)
                    .build());
        }
    }

    /**
     * Styles the dialog frame, texts and buttons, then each agreement item's normal and featured
     * text, and does nothing when no skin is available. It must run after populateContent so that
     * the items exist.
     */
    public final void applySkin() {
        if (Skin.available(getContext())) {
            Skin.apply(getContext(),
                    new Skin.Styleable(contentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(titleView, Skin.Style.TITLE_B1),
                    new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                    new Skin.Styleable(disagreeButton, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(agreeButton, Skin.Style.BUTTON_SHORT));
            updateDialogStyle(getContext().getResources().getConfiguration());
            for (int i = 0; i < agreementsLayout.getChildCount(); i++) {
                AgreementItemView itemView = (AgreementItemView) agreementsLayout.getChildAt(i);
                Skin.apply(itemView.getContext(),
                        new Skin.Styleable(itemView.agreementText.getNormalText(), Skin.Style.CONTENT_C1),
                        new Skin.Styleable(itemView.agreementText.getFeaturedText(), Skin.Style.CONTENT_C2));
            }
        }
    }

    public AgreementDialog(Context context, AgreementModuleEntity entity) {
        super(context, entity, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        initViews();
        populateContent();
        bindListeners();
        applySkin();
    }

    /**
     * Picks DIALOG_A in landscape and DIALOG_D otherwise, and hands the style's name to Skin for
     * the content layout.
     */
    public final void updateDialogStyle(Configuration newConfig) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        Skin.Style style = isLandscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D;
        Skin.setDialogStyle(getContext(), contentLayout, style.name);
    }

    /**
     * Sets every child, the "agree all" item included, to the same checked state; both the "agree
     * all" click and a regular item that completes the set use it.
     */
    public final void setAllChecked(boolean checked) {
        for (int i = 0; i < agreementsLayout.getChildCount(); i++) {
            AgreementItemView agreementItem = (AgreementItemView) agreementsLayout.getChildAt(i);
            agreementItem.setChecked(checked);
        }
    }

    /**
     * Decides whether a check change should tick every item. Tag 0 always gives true, unchecking a
     * regular item gives false, and checking one gives true only when every child from index 1
     * onward reports agreed. For example, with three agreements the children are "agree all" at
     * index 0 and items tagged 1 to 3 at indexes 1 to 3, so the result is true only when those
     * three all report agreed.
     */
    public final boolean isCheckAllowed(AgreementItemView view, boolean newChecked) {
        // Tag 0 marks the "agree all" item.
        boolean isAllAgreeItem = (Integer) view.getTag() == 0;
        if (isAllAgreeItem) {
            return true;
        }
        if (newChecked) {
            boolean checkedAll = true;
            for (int i = 1; i < agreementsLayout.getChildCount(); i++) {
                AgreementItemView itemView = (AgreementItemView) agreementsLayout.getChildAt(i);
                if (!itemView.isAgreed()) {
                    checkedAll = false;
                }
            }
            return checkedAll;
        }
        return false;
    }

    /**
     * Sizes the content to 440 by 280 dp in landscape or 280 by 360 dp in portrait, shows the side
     * spaces only in landscape, and caps the description's height once it has been measured.
     */
    public void updateLayout(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int widthDp = isLandscape ? 440 : 280;
        int heightDp = isLandscape ? 280 : 360;
        int dialogWidth = DeviceUtil.dip2px(getContext(), widthDp);
        int dialogHeight = DeviceUtil.dip2px(getContext(), heightDp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dialogWidth, dialogHeight);
        contentLayout.setLayoutParams(layoutParams);

        leftSpace.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        rightSpace.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        ViewGroup.LayoutParams contentTextLayoutParams = contentView.getLayoutParams();
        // Resetting to WRAP_CONTENT first lets the next measure report the text's full height;
        // otherwise a cap from an earlier orientation would remain as the measured height.
        contentTextLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(contentTextLayoutParams);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the cap is computed once per updateLayout call
                // rather than on every frame.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int contentLayoutHeight = DeviceUtil.dip2px(getContext(), isLandscape ? 40 : 120);
                ViewGroup.LayoutParams contentTextLayoutParams = contentView.getLayoutParams();
                // Keeps the smaller of the measured height and 40 dp in landscape or 120 dp in
                // portrait; a description measuring 200 dp in portrait is cut to 120 dp and
                // scrolls through the movement method set in initViews.
                contentTextLayoutParams.height = Math.min(contentView.getHeight(), contentLayoutHeight);
                contentView.setLayoutParams(contentTextLayoutParams);
                return true;
            }
        });
    }

    /**
     * Fills the buttons, title and description, then the agreement items. A null entity leaves the
     * views empty, and a null title or content shows as empty text.
     */
    public final void populateContent() {
        if (entity == null) {
            return;
        }

        disagreeButton.setText(getLocalizedString("lcx_agreement_text_btn_disagree"));
        agreeButton.setText(getLocalizedString("lcx_agreement_text_btn_agree"));

        String title = entity.getTitle() != null ? entity.getTitle() : "";
        titleView.setText(title);
        String content = entity.getContent() != null ? entity.getContent() : "";
        contentView.setText(content);

        if (entity.getAgreement() == null) {
            return;
        }

        // Adds the "agree all" item only for two or more agreements, and clicking it copies its
        // own new state to every item.
        if (entity.getAgreement().size() > 1) {
            allAgreeItem = new AgreementItemView(getContext());
            String allAgree = getLocalizedString("lcx_agreement_text_all_agree");
            allAgreeItem.setSpanText(new AgreementModuleEntity.Agreement(allAgree));
            allAgreeItem.setTag(0);
            allAgreeItem.setOnClickListener(v -> setAllChecked(allAgreeItem.isAgreed()));
            agreementsLayout.addView(allAgreeItem);
        }
        for (int i = 0; i < entity.getAgreement().size(); i++) {
            AgreementModuleEntity.Agreement agreement = entity.getAgreement().get(i);
            // Null entries are skipped, but the index still advances, so tags keep following the
            // list position.
            if (agreement == null) {
                    continue;
            }
            agreement.setPreText(getLocalizedString("lcx_agreement_text_agree"));

            AgreementItemView agreementItem = new AgreementItemView(getContext());
            agreementItem.setSpanText(agreement);
            agreementItem.setTag(i + 1);
            // When this change completes the set, every item, "agree all" included, is ticked;
            // when a regular item is unticked, "agree all" is unticked too if it exists.
            agreementItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isCheckAllowed(agreementItem, isChecked)) {
                    setAllChecked(true);
                } else {
                    if ((Integer) agreementItem.getTag() != 0) {
                        if (!isChecked && allAgreeItem != null) {
                            allAgreeItem.setChecked(false);
                        }
                    }
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DeviceUtil.dip2px(getContext(), 5F), 0, 0);
            agreementsLayout.addView(agreementItem, layoutParams);
        }
    }

    /**
     * Disagree never closes this dialog directly; it opens the reminder, whose reject button
     * dismisses both dialogs.
     */
    public final void bindListeners() {
        disagreeButton.setOnClickListener(v -> showReminderDialog());
        agreeButton.setOnClickListener(this::onAgreeButtonClicked);
    }

    /**
     * Inflates the layout, looks up every view the other methods use, sizes it for the current
     * orientation, and makes the dialog non-cancelable so that back presses and outside taps
     * cannot close it without a choice.
     */
    public final void initViews() {
        setContentView(resources.getLayout("lcx_agreement_dialog_ap"));
        contentLayout = findViewById(resources.getId("lcx_agreement_layout_ap_content"));
        agreementsLayout = findViewById(resources.getId("lcx_agreement_ap_agreements"));
        titleView = findViewById(resources.getId("lcx_agreement_ap_tv_title"));
        contentView = findViewById(resources.getId("lcx_agreement_ap_tv_content"));
        // Lets the height-capped description scroll.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        agreeButton = findViewById(resources.getId("lcx_agreement_ap_btn_agree"));
        disagreeButton = findViewById(resources.getId("lcx_agreement_ap_btn_disagree"));
        leftSpace = findViewById(resources.getId("lcx_agreement_left_space"));
        rightSpace = findViewById(resources.getId("lcx_agreement_right_space"));
        updateLayout(getContext().getResources().getConfiguration());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Reruns sizing and styling with the new configuration, since both depend on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayout(newConfig);
        updateDialogStyle(newConfig);
    }
}
