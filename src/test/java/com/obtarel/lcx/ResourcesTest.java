/*
 * Checks that the resources the code looks up by name really exist, by driving LCXResources under
 * Robolectric. The first test inflates every layout in LAYOUTS under two dialog themes. For each
 * id in that layout's row, it finds the view and checks that the view is an instance of the named
 * class. The second test checks that every name in STRINGS resolves to a string resource. It then
 * reads two string arrays and turns each row into a method name that SampleActivity must declare.
 * The two tables are the shared data, and widgetClass turns short type names into class names for
 * Class.forName.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.obtarel.lcx.sdk.common.LCXResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Modifier;

/**
 * Every layout the code names inflates and holds each id the code looks up, with the type it casts
 * it to; every string and array the code names is there, and each row of the arrays names a public
 * no-argument click method of SampleActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Package prefixes joined onto simple class names in LAYOUTS, so the type part holds a dot and
     * is passed to Class.forName unchanged instead of going through widgetClass.
     */
    private static final String W = "com.obtarel.lcx.sdk.common.widgets.";
    private static final String S = "com.obtarel.lcx.sdk.internal.common.ui.selector.";
    private static final String B = "com.obtarel.lcx.sdk.internal.common.ui.browser.";

    /**
     * Each row is {layout name, space-separated "id:Type" pairs}. The type is either a simple name
     * that widgetClass resolves or a fully qualified name. For example, "textView:TextView" in
     * list_view_item requires the view with id textView to be an android.widget.TextView. The
     * empty second entry of lcx_debug_tool_view only checks that the layout exists and inflates.
     * The same id name, such as dialog_layout, can carry a different type in each row, because
     * each row is checked against its own inflated root.
     */
    private static final String[][] LAYOUTS = {
        {"activity_sample", "boot_view:LinearLayout main_view:RelativeLayout user_id_text:TextView listview:ListView try_init_button:Button sign_out_btn:Button"},
        {"list_view_item", "textView:TextView"},
        {"notification_dialog", "nt_repeat_spinner:Spinner nt_type_spinner:Spinner nt_week_spinner:Spinner nt_id:EditText nt_title:EditText nt_body:EditText nt_delay:EditText nt_delay_text:TextView nt_time_picker:TimePicker"},
        {"share_dialog", "share_type_spinner:Spinner share_scene_spinner:Spinner share_content_type:Spinner share_link_label:TextView share_link_url:EditText"},
        {"double_input_dialog", "double_input_dialog_first_label:TextView double_input_dialog_second_label:TextView double_input_dialog_first_input:EditText double_input_dialog_second_input:EditText"},
        {"permission_dialog", "sample_permission_dialog_message:TextView sample_permission_dialog_title:TextView sample_permission_dialog_btn_cancel:TextView sample_permission_dialog_btn_ok:TextView"},
        {"lcx_agreement_dialog", "lcx_agreement_layout_content:RelativeLayout lcx_agreement_tv_title:TextView lcx_agreement_tv_content:" + W + "SpanTextView lcx_agreement_btn_agree:Button lcx_agreement_btn_disagree:Button lcx_agreement_left_space:Space lcx_agreement_right_space:Space"},
        {"lcx_agreement_dialog_ap", "lcx_agreement_layout_ap_content:RelativeLayout lcx_agreement_ap_agreements:LinearLayout lcx_agreement_ap_tv_title:TextView lcx_agreement_ap_tv_content:TextView lcx_agreement_ap_btn_agree:Button lcx_agreement_ap_btn_disagree:Button lcx_agreement_left_space:Space lcx_agreement_right_space:Space"},
        {"lcx_agreement_dialog_item_view", "lcx_agreement_item_cb:CheckBox lcx_agreement_item_name:" + W + "SpanTextView"},
        {"lcx_agreement_error_dialog", "lcx_agreement_error_content:RelativeLayout lcx_agreement_error_content_tv:TextView lcx_agreement_error_reload_btn:Button"},
        {"lcx_agreement_web_dialog", "lcx_agreement_web_layout_parent:View lcx_agreement_web_view:WebView lcx_agreement_web_close:ImageView"},
        {"lcx_announcement_dialog", "lcx_announcement_layout_content:RelativeLayout lcx_announcement_tv_title:TextView lcx_announcement_tv_content:TextView lcx_announcement_btn_close:ImageView lcx_announcement_btn:Button"},
        {"lcx_activation_code_dialog", "lcx_activation_layout_content:RelativeLayout lcx_activation_title_tv:TextView lcx_activation_tv_content:TextView lcx_activation_et_code:EditText lcx_activation_btn_paste:Button lcx_activation_btn_back:Button lcx_activation_btn_activation:Button"},
        {"lcx_anti_addiction_dialog", "lcx_anti_addiction_layout_content:RelativeLayout lcx_anti_addiction_tv_title:TextView lcx_anti_addiction_tv_content:TextView lcx_anti_addiction_btn:Button lcx_anti_addiction_btn_back:ImageView"},
        {"lcx_check_underage_dialog", "lcx_check_underage_layout_content:RelativeLayout lcx_check_underage_content_text:TextView lcx_check_underage_btn_agree:Button lcx_check_underage_btn_disagree:Button"},
        {"lcx_data_collecting_confirm_dialog", "lcx_data_collecting_confirm_layout_content:RelativeLayout lcx_data_collecting_confirm_content_text:TextView lcx_data_collecting_confirm_btn_agree:Button lcx_data_collecting_confirm_btn_disagree:Button"},
        {"lcx_jp_minority_confirm_dialog", "dialog_layout:View title:TextView content:TextView close_button:ImageView button_left:TextView button_right:TextView"},
        {"lcx_jp_minority_input_dialog", "dialog_layout:View title:TextView content:TextView input_hint:TextView year_hint:TextView month_hint:TextView year_text:EditText month_text:EditText back_button:ImageView submit_button:TextView"},
        {"lcx_rating_reminder_dialog", "lcx_rating_layout_content:RelativeLayout lcx_rating_reminder_title:TextView lcx_rating_reminder_tv_content:TextView lcx_rating_reminder_ic_age:ImageView lcx_rating_reminder_btn_learn_more:Button lcx_rating_reminder_btn_back:Button"},
        {"lcx_rating_reminder_detail_dialog", "lcx_rating_layout_content:RelativeLayout lcx_rating_title:TextView lcx_rating_tv_content:TextView lcx_rating_ic_rating:ImageView lcx_rating_btn_back:Button"},
        {"lcx_rating_reminder_view", "rating_reminder_image:ImageView"},
        {"lcx_real_name_auth", "lcx_real_name_layout_content:RelativeLayout lcx_real_name_btn_back:ImageView lcx_real_name_ic_rating:ImageView lcx_real_name_tv_title:TextView lcx_real_name_tv_content:TextView lcx_real_name_et_name:EditText lcx_real_name_et_id:EditText lcx_real_name_btn_submit:Button"},
        {"lcx_real_name_auth_reminder", "lcx_real_name_reminder_content:RelativeLayout lcx_real_name_reminder_iv_back:ImageView lcx_real_name_reminder_btn_back:Button lcx_real_name_reminder_btn_ok:Button lcx_real_name_reminder_tv_title:TextView lcx_real_name_reminder_tv_message:TextView"},
        {"lcx_real_name_auth_web", "lcx_gov_auth_progress_bar_top:" + W + "MultiColorProgressBar lcx_gov_auth_progress_bar_bottom:" + W + "MultiColorProgressBar lcx_gov_auth_close:ImageView lcx_gov_auth_back:ImageView lcx_gov_auth_web_view:WebView"},
        {"lcx_request_limited_activity", "lcx_limited_request_content_layout:RelativeLayout lcx_limited_request_tv_content:TextView lcx_limited_request_btn_quit:Button"},
        {"lcx_request_queue_dialog", "lcx_request_queue_layout:View lcx_request_queue_title:TextView lcx_request_queue_content:TextView lcx_request_queue_close:ImageView"},
        {"lcx_risk_message_dialog", "lcx_risk_message_layout:ViewGroup lcx_risk_message_buttons:LinearLayout lcx_risk_message_title:TextView lcx_risk_message_content:TextView lcx_risk_message_btn_close:ImageView"},
        {"lcx_quit_game_dialog", "lcx_quit_game_content_layout:RelativeLayout lcx_quit_game_tv_content:TextView lcx_quit_game_btn_back:Button lcx_quit_game_btn_quit:Button"},
        {"lcx_update_dialog", "lcx_update_layout_content:RelativeLayout update_install_parent:RelativeLayout update_progress_bar_parent:RelativeLayout update_button_parent:LinearLayout update_dialog_title:TextView update_dialog_content:TextView update_percent:TextView update_size:TextView update_progress_bar:SeekBar update_positive_button:Button update_negative_button:Button update_install_button:Button"},
        {"lcx_update_notification", "lcx_update_icon:ImageView lcx_update_percent:TextView lcx_update_progress_bar:ProgressBar"},
        {"lcx_web_browser_activity", "lcx_web_browser_web_layout:" + B + "BrowserContentLayout lcx_web_browser_web_view:" + B + "ScrollAwareWebView lcx_web_browser_bottom_bar:" + B + "BrowserBottomBar lcx_web_browser_back_icon:ImageView lcx_web_browser_forward_icon:ImageView lcx_web_browser_refresh_icon:ImageView lcx_web_browser_close_icon:ImageView"},
        {"lcx_selector_view", "lcx_selector_title:TextView lcx_selector_rl:RelativeLayout"},
        {"lcx_selector_window", "lcx_selector_list_view:ListView"},
        {"lcx_selector_item_view", "lcx_select_list_item_parent:ViewGroup lcx_selector_item_name:TextView lcx_selector_item_selected:ImageView"},
        {"lcx_debug_tool_view", ""},
        {"lcx_debug_tool_setting", "lcx_debug_tool_close_image:ImageView lcx_debug_enable_log_cb:CheckBox lcx_debug_tool_dstore_env:" + S + "LCXSelector lcx_debug_tool_lcx_env:" + S + "LCXSelector lcx_debug_tool_view_ad_log_btn:Button lcx_debug_tool_view_base_log_btn:Button lcx_debug_tool_upload_log:Button lcx_debug_tool_hide_btn:Button lcx_debug_tool_feature:com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui.DebugFeatureView"},
        {"lcx_debug_tool_feature", "lcx_debug_feature_init:" + S + "LCXSelector lcx_debug_feature_pre_anno:" + S + "LCXSelector lcx_debug_feature_post_anno:" + S + "LCXSelector lcx_debug_feature_login:" + S + "LCXSelector lcx_debug_feature_purchase:" + S + "LCXSelector lcx_debug_feature_update:RelativeLayout"},
        {"lcx_debug_tool_feature_update", "lcx_debug_update_type:" + S + "LCXSelector lcx_debug_update_skip:" + S + "LCXSelector lcx_debug_update_url:EditText lcx_debug_update_md5:EditText lcx_debug_update_desc:EditText"},
        {"lcx_debug_tool_log_dialog", "lcx_debug_tool_log_title:TextView lcx_debug_tool_log_content:TextView lcx_debug_tool_close_image:ImageView"},
        {"lcx_customer_service", "cs_web_view:WebView cs_close_btn:ImageView"},
        {"dena_store_auth_account_login_dialog", "dialog_layout:RelativeLayout submit_button:TextView title_icon:ImageView back_button:ImageView title_text:TextView account_input:EditText password_input:EditText forgot_password_button:TextView"},
        {"dena_store_auth_account_login_entry_dialog", "dialog_layout:RelativeLayout submit_button:TextView title_icon:ImageView back_button:ImageView title_text:TextView account_input:EditText password_input:EditText forgot_password_button:TextView agreement_layout:View agreement_checkbox:CheckBox agreement_text:" + W + "SpanTextView"},
        {"dena_store_auth_login_entry_view", "login_layout_left:LinearLayout login_layout_right:LinearLayout login_icon_left:ImageView login_icon_right:ImageView login_text_left:TextView login_text_right:TextView"},
    };

    /**
     * String resource names separated by single spaces; each name must itself be free of spaces. A
     * leading or doubled space would produce an empty name, which the test then asserts like any
     * other.
     */
    private static final String STRINGS = "dena_store_account_inherit_account_hint dena_store_account_inherit_failed"
            + " dena_store_account_inherit_failed_code_invalid dena_store_account_inherit_failed_guest_account_exists"
            + " dena_store_account_inherit_password_hint dena_store_account_inherit_succeed dena_store_account_inherit_succeed_tips"
            + " dena_store_auth_agreement_confirm_text_0 dena_store_auth_agreement_confirm_text_1 dena_store_auth_agreement_confirm_text_2"
            + " dena_store_auth_agreement_confirm_text_3 dena_store_auth_agreement_confirm_warning dena_store_auth_forgot_password_no_account"
            + " dena_store_auth_mobile_auth_agreement_click_hint dena_store_auth_mobile_error_interval_not_reached"
            + " dena_store_auth_mobile_error_invalid_phone_number dena_store_auth_mobile_error_invalid_verification_code"
            + " dena_store_auth_mobile_error_no_phone_number dena_store_auth_mobile_error_phone_number_is_empty"
            + " dena_store_auth_mobile_error_send_verification_error dena_store_auth_mobile_error_send_verify_failed"
            + " dena_store_auth_mobile_send_verify_success dena_store_auth_one_click_limited_message dena_store_auth_one_click_limited_title"
            + " dena_store_common_net_error dena_store_common_text_please_enter_code dena_store_common_unknown_error"
            + " dena_store_auth_login_type_pwd dena_store_auth_login_type_inherit dena_store_auth_login_type_mobile"
            + " dena_store_auth_login_type_mobileauth dena_store_auth_login_type_oneclick"
            + " lcx_account_cancellation_reminder_btn_login lcx_account_cancellation_reminder_content lcx_account_cancellation_reminder_title"
            + " lcx_activation_code_tip lcx_activation_error lcx_agreement_reminder_content lcx_agreement_reminder_reject_btn"
            + " lcx_agreement_reminder_tips lcx_agreement_text_agree lcx_agreement_text_all_agree lcx_agreement_text_all_agree_message"
            + " lcx_agreement_text_btn_agree lcx_agreement_text_btn_disagree lcx_agreement_text_check lcx_check_underage_agree_text"
            + " lcx_check_underage_disagree_text lcx_check_underage_message lcx_common_text_back lcx_common_text_exit lcx_common_text_ok"
            + " lcx_data_collecting_confirm_agree_text lcx_data_collecting_confirm_disagree_text lcx_data_collecting_confirm_message"
            + " lcx_debug_tool_ad_log_text lcx_debug_tool_base_log_text lcx_jp_minority_input_error_text lcx_payment_risk_alert_text"
            + " lcx_payment_risk_alert_title lcx_quit_game_btn_back lcx_quit_game_btn_exit lcx_real_name_default_error"
            + " lcx_real_name_error_id_no_required lcx_real_name_error_name_required lcx_real_name_id_format_error"
            + " lcx_real_name_id_length_error lcx_real_name_submit_btn_normal lcx_real_name_submit_btn_pressed"
            + " lcx_update_download_warning_using_metered_network lcx_update_install_error_file_check_failed"
            + " lcx_update_notification_title lcx_anti_addiction_btn_text_log_out lcx_anti_addiction_btn_text_has_known"
            + " sample_permission_info_post_notifications sample_permission_info_read_external_storage sample_permission_info_read_media_audio"
            + " sample_permission_info_read_media_image sample_permission_info_read_media_video sample_permission_info_write_external_storage"
            + " settings_common_error_status_code settings_store_auth_login_error";

    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The same LCXResources instance resolves style, layout, id and array names to resource
        // ids for both tests.
        LCXResources resources = LCXResources.getInstance(application);
        // Each layout is inflated under both themes. Attributes a layout takes from the theme are
        // resolved while it inflates, so a layout that only one theme satisfies fails here under
        // the other.
        for (String theme : new String[] {"LCXThemeDialog", "LCXTransparentDialog"}) {
            ContextThemeWrapper context = new ContextThemeWrapper(application, resources.getStyleId(theme));
            for (String[] layout : LAYOUTS) {
                // The layout id is checked before inflating. A missing layout then fails with its
                // own name as the message, rather than with an exception from inflating id 0.
                assertNotEquals(layout[0], 0, resources.getLayoutId(layout[0]));
                // There is no parent, so root is the layout's top view, and findViewById below
                // searches it and all its descendants.
                View root = View.inflate(context, resources.getLayoutId(layout[0]), null);
                // With limit 0, trailing empty strings are dropped. The empty row still splits to
                // one empty string, because "".split(" ", 0) returns {""}, and the next check
                // skips it.
                for (String lookup : layout[1].split(" ", 0)) {
                    if (lookup.isEmpty()) {
                        continue;
                    }
                    // idType[0] is the id name and idType[1] the type. An entry with no colon
                    // would throw ArrayIndexOutOfBoundsException at idType[1].
                    String[] idType = lookup.split(":");
                    View view = root.findViewById(resources.getId(idType[0]));
                    assertNotNull(layout[0] + " lacks " + idType[0], view);
                    // A dot marks a full class name, such as W + "SpanTextView". A short name like
                    // "WebView" becomes android.webkit.WebView through widgetClass.
                    String type = idType[1].contains(".") ? idType[1] : widgetClass(idType[1]);
                    // isInstance also accepts subclasses, so a type of "View" or "ViewGroup" only
                    // demands that supertype. A misspelled class name makes Class.forName throw
                    // ClassNotFoundException, which fails the test as an error.
                    assertTrue(layout[0] + ": " + idType[0] + " is no " + type, Class.forName(type).isInstance(view));
                }
            }
        }
    }

    /**
     * Maps short names to packages: View and ViewGroup go to android.view, WebView to
     * android.webkit, and every other name to android.widget. So "Space" becomes
     * android.widget.Space. A short name from any other package needs its own case here or a full
     * name in LAYOUTS.
     */
    private static String widgetClass(String simpleName) {
        switch (simpleName) {
            case "View":
            case "ViewGroup":
                return "android.view." + simpleName;
            case "WebView":
                return "android.webkit.WebView";
            default:
                return "android.widget." + simpleName;
        }
    }

    @Test
    public void everyStringAndArrayTheCodeNamesIsThere() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LCXResources resources = LCXResources.getInstance(application);
        // Splitting on single spaces yields one name per entry of STRINGS.
        for (String name : STRINGS.split(" ")) {
            // getIdentifier returns 0 when the application package has no resource of that name
            // and type "string". The name is used as the failure message.
            assertNotEquals(name, 0, application.getResources().getIdentifier(name, "string", application.getPackageName()));
        }
        // Both array names are resolved through LCXResources, but the arrays are read from the
        // application's resources.
        for (String array : new String[] {"pre_sign_apis", "api_names"}) {
            String[] rows = application.getResources().getStringArray(resources.getArrayId(array));
            // An empty array would let the row loop pass with nothing checked, so at least one row
            // is required.
            assertTrue(array, rows.length > 0);
            for (String row : rows) {
                // The method name is "click" plus the row with every space removed, so a row "Open
                // Web Page" needs clickOpenWebPage. getMethod with no parameter types looks for a
                // public method that takes no arguments, and throws NoSuchMethodException when
                // there is none.
                java.lang.reflect.Method click = SampleActivity.class.getMethod("click" + row.replaceAll(" ", ""));
                assertTrue(row, Modifier.isPublic(click.getModifiers()));
                assertEquals(row, 0, click.getParameterCount());
            }
        }
    }
}
