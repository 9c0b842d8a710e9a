/*
 * Builds the debug panel that queues fake results for init, announcements, login, payment and the
 * forced update. Selector callbacks rewrite per-feature arrays of {code, msg} in the in-memory
 * featureData, and the update dialog writes a single object under the update key. Nothing is
 * persisted until save() stores featureData and the debug flag in LocalDataStore. FeatureUtil
 * later pops these entries from the stored copy. On construction, initView reloads the stored copy
 * and re-checks the matching selector items.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.ui.selector.Item;
import com.obtarel.lcx.sdk.internal.common.ui.selector.LCXSelector;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureType;
import com.obtarel.lcx.sdk.internal.repository.entities.init.UpdateModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugFeatureView extends LinearLayout {
    /**
     * Working copy of the queued entries: selector keys map to arrays and the update key maps to
     * one object. Changes stay in memory until save() runs.
     */
    public JSONObject featureData = new JSONObject();

    public DebugFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public final void initView() {
        try {
            // Stored data is loaded only when the debug feature flag is on; otherwise, or if the
            // stored text fails to parse, the view starts empty.
            if (LocalDataStore.getInstance().isDebugFeature()) {
                String debugData = LocalDataStore.getInstance().getDebugFeatureData();
                this.featureData = (TextUtils.isEmpty(debugData)) ? new JSONObject() : new JSONObject(debugData);
            } else {
                this.featureData = new JSONObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.featureData = new JSONObject();
        }
        // The layout must be added before the setup calls, since each setup looks up its view
        // inside it. featureData must also be loaded first, because each selector setup restores
        // its checks from it.
        this.addView(this.getContentView());
        this.setupInitSelector();
        this.setupPreAnnSelector();
        this.setupPostAnnSelector();
        this.setupUpdateEntry();
        this.setupLoginSelector();
        this.setupPaymentSelector();
    }

    private View getContentView() {
        return LCXResources.getInstance(this.getContext()).getLayout("lcx_debug_tool_feature");
    }

    public final void setupInitSelector() {
        LCXSelector init = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_init"));
        // Item codes match the number in each label; saveSelectedItems stores the code, plus the
        // label with its parenthesized part removed as msg.
        List<Item> items = new ArrayList();
        items.add(new Item(7, "测试TOTP验证失败(7)"));
        items.add(new Item(101, "测试初始化失败(101)"));
        init.setTitle("初始化");
        init.setItems(items);
        init.setOnItemSelectedListener(this::onInitSelected);
        // Runs after setItems and checks the same Item objects the selector was given.
        this.restoreSelectedItems(FeatureType.INIT.getKey(), items);
    }

    public final void setupPreAnnSelector() {
        LCXSelector preAnno = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_pre_anno"));
        List<Item> items = new ArrayList();
        // These codes are what restoreSelectedItems matches against, so a stored entry with no
        // code field (optInt gives 0) checks the first item.
        items.add(new Item(0, "可跳过"));
        items.add(new Item(1, "不可跳过"));
        preAnno.setTitle("登录前公告");
        preAnno.setItems(items);
        preAnno.setOnItemSelectedListener(this::onPreAnnSelected);
        this.restoreSelectedItems(FeatureType.PRE_ANN.getKey(), items);
    }

    public final void setupPostAnnSelector() {
        LCXSelector postAnno = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_post_anno"));
        List<Item> items = new ArrayList();
        items.add(new Item(0, "可跳过"));
        items.add(new Item(1, "不可跳过"));
        postAnno.setTitle("登录后公告");
        postAnno.setItems(items);
        postAnno.setOnItemSelectedListener(this::onPostAnnSelected);
        this.restoreSelectedItems(FeatureType.POST_ANN.getKey(), items);
    }

    public final void setupUpdateEntry() {
        RelativeLayout update = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_update"));
        // The update setting is a form with several fields, so it opens a dialog instead of using
        // a selector.
        update.setOnClickListener(v -> showUpdateDialog());
    }

    public final void setupLoginSelector() {
        LCXSelector login = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_login"));
        List<Item> items = new ArrayList();
        items.add(new Item(6, "测试登录取消(6)"));
        items.add(new Item(8, "测试风控拦截(8)-游戏无需弹窗"));
        items.add(new Item(201, "测试登录通用失败(201)"));
        items.add(new Item(202, "测试需要实名(202)"));
        items.add(new Item(203, "测试用户异地登录(203)"));
        items.add(new Item(204, "测试用户临时冻结(204)"));
        items.add(new Item(205, "测试用户永久冻结(205)"));
        login.setTitle("登录");
        login.setItems(items);
        login.setOnItemSelectedListener(this::onAuthSelected);
        this.restoreSelectedItems(FeatureType.AUTH.getKey(), items);
    }

    public final void setupPaymentSelector() {
        LCXSelector payment = this.findViewById(
                LCXResources.getInstance(this.getContext()).getId("lcx_debug_feature_purchase"));
        List<Item> items = new ArrayList();
        items.add(new Item(6, "测试支付取消(6)"));
        items.add(new Item(8, "测试风控拦截(8)-游戏无需弹窗"));
        items.add(new Item(301, "测试通用支付失败(301)"));
        items.add(new Item(302, "测试前一笔交易尚未完成(302)"));
        items.add(new Item(303, "测试支付挂起(303)"));
        items.add(new Item(304, "测试支付通道关闭(304)"));
        items.add(new Item(305, "测试未成年人支付限额(305)"));
        items.add(new Item(306, "测试风控拦截(306)"));
        items.add(new Item(307, "测试日本年龄信息未绑定(307)-游戏无需弹窗"));
        items.add(new Item(308, "测试日本未成年人充值额度限制(308)-游戏无需弹窗"));
        items.add(new Item(309, "测试支付票据非法(309)-游戏无需弹窗"));
        payment.setTitle("支付");
        payment.setItems(items);
        payment.setOnItemSelectedListener(this::onPaymentSelected);
        this.restoreSelectedItems(FeatureType.PAYMENT.getKey(), items);
    }

    public final void showUpdateDialog() {
        LCXResources res = LCXResources.getInstance(this.getContext());
        View content = res.getLayout("lcx_debug_tool_feature_update");
        final LCXSelector urlType = content.findViewById(res.getId("lcx_debug_update_type"));
        final LCXSelector canSkip = content.findViewById(res.getId("lcx_debug_update_skip"));
        final EditText url = content.findViewById(res.getId("lcx_debug_update_url"));
        final EditText md5 = content.findViewById(res.getId("lcx_debug_update_md5"));
        final EditText desc = content.findViewById(res.getId("lcx_debug_update_desc"));
        // Prefills a store page address for this app's package name; a saved update entry replaces
        // it below.
        url.setText(new StringBuilder("https://play.google.com/store/apps/details?id=").append(this.getContext().getPackageName()).toString());
        List<Item> items = new ArrayList();
        items.add(new Item(0, "商店"));
        items.add(new Item(1, "下载"));
        items.add(new Item(2, "WEB"));
        // Items are added straight to the selector's list, and single limits it to one choice; the
        // main selectors go through setItems instead.
        urlType.items.addAll(items);
        urlType.single = true;
        urlType.setSelection(0);
        // Changing the url type empties url and md5 and toggles md5's visibility.
        urlType.setOnItemSelectedListener(debugOptions -> onUpdateTypeSelected(url, md5, debugOptions));
        List<Item> canSkipItems = new ArrayList();
        canSkipItems.add(new Item(0, "可跳过"));
        canSkipItems.add(new Item(1, "不可跳过"));
        canSkip.items.addAll(canSkipItems);
        canSkip.single = true;
        canSkip.setSelection(0);

        UpdateModuleEntity savedUpdate = null;

        try {
            // Saved values come from LocalDataStore, not from featureData, so only update settings
            // already written by save() are shown here.
            if (LocalDataStore.getInstance().isDebugFeature()) {
                String jsonString = LocalDataStore.getInstance().getDebugFeatureData();
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject eventDetail = new JSONObject(jsonString).optJSONObject(FeatureType.UPDATE.getKey());
                    if (eventDetail != null) {
                        savedUpdate = JsonUtil.toObject(eventDetail.toString(), UpdateModuleEntity.class);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedUpdate != null) {
            // Positions equal item codes (0 store, 1 download, 2 web), so the stored urlType is
            // used as a position directly; canSkip true maps to position 0.
            urlType.setSelection(savedUpdate.getUrlType());
            canSkip.setSelection(savedUpdate.isCanSkip() ? 0 : 1);
            // The texts are set after setSelection, so even if the selection callback fires and
            // empties the fields, the saved values remain.
            url.setText(savedUpdate.getDownloadUrl());
            md5.setText(savedUpdate.getMd5());
            if (savedUpdate.getUrlType() == 1) {
                md5.setVisibility(VISIBLE);
            }
        }

        AlertDialog dialog = (new android.app.AlertDialog.Builder(this.getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
                .setTitle("强更设置").setView(content)
                .setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton("确定", (dialogInterface, i) -> saveUpdateConfig(url, canSkip, urlType, md5, desc, dialogInterface, i))
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Reads only the first element, so it expects a non-empty array from the single-choice
     * selector. Example: choosing code 1 shows md5, while codes 0 and 2 hide it; both fields are
     * emptied either way.
     */
    public static void onUpdateTypeSelected(EditText url, EditText md5, Item[] debugOptions) {
        Item option = debugOptions[0];
        if (option != null) {
            url.setText("");
            md5.setText("");
            // the md5 field is only shown for the download type
            switch (option.getCode()) {
                case 1:
                    md5.setVisibility(VISIBLE);
                    break;
                default:
                    md5.setVisibility(GONE);
            }

        }
    }

    private void saveUpdateConfig(EditText url,
                                  LCXSelector canSkip,
                                  LCXSelector updateType,
                                  EditText md5,
                                  EditText desc,
                                  DialogInterface dialogInterface,
                                  int which) {
        String stringUrl = url.getText().toString();
        // An empty url stores nothing and leaves any earlier update entry in featureData as it
        // was.
        if (TextUtils.isEmpty(stringUrl)) {
            return;
        }

        UpdateModuleEntity updateModuleEntity = new UpdateModuleEntity();
        // Position 0 is the skippable item, so any other choice stores false.
        updateModuleEntity.setCanSkip(canSkip.getSelectedItemPosition() == 0);
        updateModuleEntity.setUrlType(updateType.getSelectedItemPosition());
        if (!TextUtils.isEmpty(url.getText())) {
            updateModuleEntity.setDownloadUrl(url.getText().toString());
        }

        if (!TextUtils.isEmpty(md5.getText())) {
            updateModuleEntity.setMd5(md5.getText().toString());
        }

        if (!TextUtils.isEmpty(desc.getText())) {
            updateModuleEntity.setDescription(desc.getText().toString());
        }

        try {

            // Replaces any earlier update object under the same key.
            featureData.put(FeatureType.UPDATE.getKey(), JsonUtil.toJSONObject(updateModuleEntity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while some feature entry is queued in featureData.
     */
    public boolean canDebug() {
        return featureData.length() > 0;
    }

    /**
     * Stores featureData and turns the debug feature on, or turns it off when nothing is queued.
     * DebugFeature reads both on the next start.
     */
    public void save() {
        // When nothing is queued, the stored data is set to null as well, so a later initView or
        // update dialog finds nothing to restore.
        boolean enabled = canDebug();
        LocalDataStore.getInstance().setDebugFeature(enabled);
        LocalDataStore.getInstance().setDebugFeatureData(enabled ? featureData.toString() : null);
    }

    /**
     * Each listener receives the selector's checked items and rewrites that feature's whole array
     * from them.
     */
    private void onInitSelected(Item[] options) {
        this.saveSelectedItems(FeatureType.INIT.getKey(), Arrays.asList(options));
    }

    private void onPreAnnSelected(Item[] options) {
        this.saveSelectedItems(FeatureType.PRE_ANN.getKey(), Arrays.asList(options));
    }

    private void onPostAnnSelected(Item[] options) {
        this.saveSelectedItems(FeatureType.POST_ANN.getKey(), Arrays.asList(options));
    }

    private void onAuthSelected(Item[] options) {
        this.saveSelectedItems(FeatureType.AUTH.getKey(), Arrays.asList(options));
    }

    private void onPaymentSelected(Item[] options) {
        this.saveSelectedItems(FeatureType.PAYMENT.getKey(), Arrays.asList(options));
    }

    /**
     * For every stored entry, checks each item whose code matches. Items are only ever checked
     * here, never unchecked, and a missing array leaves every item as it is.
     */
    public final void restoreSelectedItems(String type, List<Item> items) {
        if (this.featureData != null) {
            JSONArray jsonArray = this.featureData.optJSONArray(type);
            int i = 0;
            while (jsonArray != null && i < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    for (Item item : items) {
                        if (item.getCode() == jsonObject.optInt("code")) {
                            item.setChecked(true);
                        }
                    }
                }
                i++;
            }
        }
    }

    public final void saveSelectedItems(String type, List<Item> items) {
        try {
            // The array is rebuilt from scratch, so unchecked items drop out of the stored list.
            JSONArray jsonArray = new JSONArray();
            for (Item item : items) {
                if (item.isChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", item.getCode());
                    // Removes every parenthesized group, e.g. "测试登录取消(6)" becomes "测试登录取消" and
                    // "测试风控拦截(8)-游戏无需弹窗" becomes "测试风控拦截-游戏无需弹窗"; getDebugError uses this as the
                    // error message.
                    jsonObject.put("msg", item.getName().replaceAll("\\([^)]*\\)", ""));
                    jsonArray.put(jsonObject);
                }
            }
            if (jsonArray.length() > 0) {
                featureData.put(type, jsonArray);
            } else {
                // Dropping the key when nothing is checked lets canDebug return false once every
                // feature is cleared.
                featureData.remove(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
