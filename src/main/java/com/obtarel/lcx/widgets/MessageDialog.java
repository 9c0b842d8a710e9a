/*
 * Builds and shows modal AlertDialogs: plain messages with a copy action, a retry prompt, a
 * spinner picker, free-text inputs, and forms that assemble a local notification request or a set
 * of share choices. Every method is static and keeps no state between calls; each creates or
 * inflates its views, wires spinners and edit texts, builds the dialog with the shared theme
 * constant and calls show() itself. Results never come back as return values; they reach the
 * caller only through the listener interfaces, which the OK handlers call with values read from
 * the views at click time. Message text first passes through getFormatMessage, which pretty-prints
 * JSON payloads and appends error details.
 */
package com.obtarel.lcx.widgets;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXDayNotificationTrigger;
import com.obtarel.lcx.sdk.LCXDayType;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXNotificationContent;
import com.obtarel.lcx.sdk.LCXNotificationRequest;
import com.obtarel.lcx.sdk.LCXWeekNotificationTrigger;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDialog {

    /**
     * Theme passed to every AlertDialog.Builder in this class, so all dialogs share the
     * device-default light look.
     */
    private static final int DENA_SDK_STYLE = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

    /**
     * Receives the text of a single-input dialog; the string is never null, because blank input is
     * passed as an empty string.
     */
    public interface OnOkClickListener {
        void onClick(DialogInterface dialog, String message);
    }

    /**
     * Receives both inputs of showDoubleInputDialog, each read with toString() when OK is clicked.
     */
    public interface OnDoubleInputOkClickListener {
        void onClick(DialogInterface dialog, String first, String second);
    }

    /**
     * Receives the spinner position chosen in showListDialog, which is an index into the list the
     * caller passed.
     */
    public interface OnItemSelectedListener {
        void onSelect(DialogInterface dialog, int which);
    }

    public static void show(Context context, String title, String message) {
        show(context, title, message, null);
    }

    /**
     * Shows the formatted message, but the Copy button puts the raw, unformatted message on the
     * clipboard rather than the pretty-printed JSON. The dialog closes on the back key and on
     * outside touches.
     */
    public static void show(Context context, String title, String message, LCXError error) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setMessage(getFormatMessage(message, error))
                .setCancelable(true)
                .setNegativeButton("Copy", (dialog, which) -> {
                    // The dialog is dismissed before the copy, so it closes even if the clipboard
                    // work that follows fails.
                    dialog.dismiss();
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("message", message);
                    cmb.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                })
                .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Blocking prompt: the back key and outside touches are disabled and the positive button is
     * the only one, so the dialog closes only when that button is clicked after okListener runs.
     */
    public static void showRetryDialog(Context context, String title, String message, LCXError error, DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setMessage(getFormatMessage(message, error))
                .setCancelable(false)
                .setPositiveButton("重试", okListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lets the user pick one entry of datas through a spinner; OK reports the selected position
     * and Cancel reports nothing.
     */
    public static void showListDialog(Context context, String title, List<String> datas, OnItemSelectedListener listener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, not dp, so this 15-pixel inset looks narrower on dense
        // screens.
        layoutParams.setMargins(15, 0, 15, 0);
        LinearLayout layout = new LinearLayout(context);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String data : datas) {
            adapter.add(data);
        }

        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        layout.addView(spinner, layoutParams);

        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", (dialog, which) -> listener.onSelect(dialog, spinner.getSelectedItemPosition()))
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    public interface OnNotificationItemListener {
        void onSelected(LCXNotificationRequest selectedItem);
    }

    /**
     * Inflates notification_dialog, prefills a random id and, on OK, builds an
     * LCXNotificationRequest with either a daily trigger (type position 0) or a weekly trigger
     * (type position 1) from the widget values at that moment.
     */
    public static void showLocalNotificationDialog(Context context, OnNotificationItemListener listener) {
        LCXResources rsc = LCXResources.getInstance(context);
        View view = rsc.getLayout("notification_dialog");
        Spinner repeatSpinner = view.findViewById(rsc.getId("nt_repeat_spinner"));
        ArrayAdapter<String> repeatAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        repeatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> ntRepeatList = new ArrayList<>();
        // Order matters: the OK handler maps position 0 of this spinner to repeat = true and
        // position 1 to false.
        ntRepeatList.add("是");
        ntRepeatList.add("否");
        repeatAdapter.addAll(ntRepeatList);
        repeatSpinner.setAdapter(repeatAdapter);
        EditText ntId = view.findViewById(rsc.getId("nt_id"));
        EditText ntTitle = view.findViewById(rsc.getId("nt_title"));
        EditText ntBody = view.findViewById(rsc.getId("nt_body"));
        EditText ntDelay = view.findViewById(rsc.getId("nt_delay"));
        TextView ntDelayText = view.findViewById(rsc.getId("nt_delay_text"));

        TimePicker timePicker = view.findViewById(rsc.getId("nt_time_picker"));
        timePicker.setIs24HourView(true);
        // A fresh UUID for each dialog gives every request a distinct default id, which the user
        // may still edit.
        ntId.setText(UUID.randomUUID().toString());
        Spinner typeSpinner = view.findViewById(rsc.getId("nt_type_spinner"));
        Spinner weekSpinner = view.findViewById(rsc.getId("nt_week_spinner"));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> typeList = new ArrayList<>();
        // Order matters here as well: position 0 produces a day trigger and position 1 a week
        // trigger, both in the visibility listener below and in the OK handler.
        typeList.add("每天");
        typeList.add("每周");
        typeAdapter.addAll(typeList);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Weekly mode shows the weekday picker and hides the delay field, resetting it to
                // "0" so that switching back to daily starts from a zero delay.
                if (position == 1) {
                    weekSpinner.setVisibility(View.VISIBLE);
                    ntDelayText.setVisibility(View.GONE);
                    ntDelay.setVisibility(View.GONE);
                    ntDelay.setText("0");
                } else {
                    weekSpinner.setVisibility(View.GONE);
                    ntDelayText.setVisibility(View.VISIBLE);
                    ntDelay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> weekAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        weekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<LCXDayType> weekList = new ArrayList<>();
        // weekList and weekAdapter are filled in the same loop, so spinner position i maps to
        // weekList.get(i), which the weekly branch relies on.
        for (LCXDayType lcxDayType : LCXDayType.values()) {
            weekList.add(lcxDayType);
            weekAdapter.add(lcxDayType.name());
        }
        weekSpinner.setAdapter(weekAdapter);

        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle("Local Notification")
                .setView(view)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LCXNotificationContent content = new LCXNotificationContent();
                        // Blank title, body and id fields become empty strings, not null.
                        content.setTitle(TextUtils.isEmpty(ntTitle.getText()) ? "" : ntTitle.getText().toString());
                        content.setBody(TextUtils.isEmpty(ntBody.getText()) ? "" : ntBody.getText().toString());

                        LCXNotificationRequest request = new LCXNotificationRequest();
                        request.setId(TextUtils.isEmpty(ntId.getText()) ? "" : ntId.getText().toString());
                        request.setContent(content);

                        if (typeSpinner.getSelectedItemPosition() == 0) {
                            LCXDayNotificationTrigger trigger = new LCXDayNotificationTrigger();
                            trigger.setHour(timePicker.getCurrentHour());
                            trigger.setMinute(timePicker.getCurrentMinute());
                            // A blank delay becomes 0; non-numeric text makes Integer.parseInt
                            // throw NumberFormatException inside this click handler.
                            trigger.setDelay(TextUtils.isEmpty(ntDelay.getText()) ? 0 : Integer.parseInt(ntDelay.getText().toString()));
                            trigger.setRepeat(repeatSpinner.getSelectedItemPosition() == 0);
                            request.setTrigger(trigger);
                        } else {
                            LCXWeekNotificationTrigger week = new LCXWeekNotificationTrigger();
                            week.setHour(timePicker.getCurrentHour());
                            week.setMinute(timePicker.getCurrentMinute());
                            // Position-to-enum lookup that depends on the parallel filling of
                            // weekList and weekAdapter.
                            week.setDayOfWeek(weekList.get(weekSpinner.getSelectedItemPosition()));
                            week.setRepeat(repeatSpinner.getSelectedItemPosition() == 0);
                            request.setTrigger(week);
                        }
                        listener.onSelected(request);
                    }
                })
                .create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The type arrives as the string from the caller's list, while scene and content type arrive
     * as spinner positions.
     */
    public interface OnShareItemSelected {
        void onSelect(DialogInterface dialog, String type, int shareScene, int shareContentType, String shareLinkUrl);
    }

    /**
     * Fills three spinners from the caller's lists and shows a URL field only for content type
     * position 1; on OK, all four values go to the listener.
     */
    public static void showShareDialog(Context context, List<String> shareTypeList, List<String> shareScene, List<String> shareContentType, OnShareItemSelected listener) {
        View view = LCXResources.getInstance(context).getLayout("share_dialog", null);
        Spinner shareTypeSpinner = view.findViewById(LCXResources.getInstance(context).getId("share_type_spinner"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String type : shareTypeList) {
            adapter.add(type);
        }
        shareTypeSpinner.setAdapter(adapter);

        Spinner sceneSpinner = view.findViewById(LCXResources.getInstance(context).getId("share_scene_spinner"));
        ArrayAdapter<String> sceneAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String scene : shareScene) {
            sceneAdapter.add(scene);
        }
        sceneSpinner.setAdapter(sceneAdapter);

        Spinner contentTypeSpinner = view.findViewById(LCXResources.getInstance(context).getId("share_content_type"));
        ArrayAdapter<String> contentTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        contentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String contentType : shareContentType) {
            contentTypeAdapter.add(contentType);
        }
        contentTypeSpinner.setAdapter(contentTypeAdapter);

        TextView shareLinkUrlLabel = view.findViewById(LCXResources.getInstance(context).getId("share_link_label"));
        EditText shareLinkUrlEditText = view.findViewById(LCXResources.getInstance(context).getId("share_link_url"));
        contentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Content type position 1 is the only choice that needs a link, so the URL label
                // and field are visible only then.
                if (position == 1) {
                    shareLinkUrlLabel.setVisibility(View.VISIBLE);
                    shareLinkUrlEditText.setVisibility(View.VISIBLE);
                } else {
                    shareLinkUrlLabel.setVisibility(View.GONE);
                    shareLinkUrlEditText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle("Share")
                .setView(view)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type is looked up in shareTypeList by position, which is correct
                        // only because the adapter was filled from that list in the same order.
                        String selectedItem = shareTypeList.get(shareTypeSpinner.getSelectedItemPosition());
                        int selectedScenePosition = sceneSpinner.getSelectedItemPosition();
                        int selectedContentType = contentTypeSpinner.getSelectedItemPosition();
                        // The URL is read even when its field is hidden, so it can hold text left
                        // over from an earlier link selection.
                        String shareLinkUrl = shareLinkUrlEditText.getText().toString();
                        listener.onSelect(dialog, selectedItem, selectedScenePosition, selectedContentType, shareLinkUrl);
                    }
                })
                .create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Single text field 100dp tall (converted by dip2px); OK passes the text, or an empty string
     * when blank, and AlertDialog then closes the dialog automatically.
     */
    public static void showInputDialog(Context context, String title, InputInfo inputInfo, OnOkClickListener okListener) {
        EditText editText = new EditText(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(context, 100.0F));
        layoutParams.setMargins(15, 0, 15, 0);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(editText, layoutParams);
        // InputInfo configures the EditText, and its label becomes the dialog message.
        inputInfo.apply(editText);

        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setMessage(inputInfo.label)
                .setCancelable(true)
                .setView(layout)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", (dialog, which) -> okListener.onClick(dialog, TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString()))
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Variant whose OK button does not close the dialog, so okListener can validate and dismiss
     * it; Cancel goes to cancelListener and closes the dialog as usual.
     */
    public static void showInputDialog(Context context, String title, InputInfo inputInfo, OnOkClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        EditText editText = new EditText(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 0, 15, 0);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(editText, layoutParams);
        inputInfo.apply(editText);

        AlertDialog dialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setMessage(inputInfo.label)
                .setCancelable(true)
                .setView(layout)
                .setNegativeButton("Cancel", cancelListener)
                .setPositiveButton("OK", null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Set after show() so the dialog stays open after OK; the listener decides when to dismiss
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> okListener.onClick(dialog, TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString()));
    }

    /**
     * Two labelled inputs from the double_input_dialog layout; each InputInfo supplies the label
     * for its field and configures that EditText.
     */
    public static void showDoubleInputDialog(Context context, String title, InputInfo inputInfoA, InputInfo inputInfoB, MessageDialog.OnDoubleInputOkClickListener listener) {
        View view = LCXResources.getInstance(context).getLayout("double_input_dialog", null);
        TextView firstTextView = view.findViewById(LCXResources.getInstance(context).getId("double_input_dialog_first_label"));
        firstTextView.setText(inputInfoA.label);
        EditText firstEditText = view.findViewById(LCXResources.getInstance(context).getId("double_input_dialog_first_input"));
        inputInfoA.apply(firstEditText);
        TextView secondTextView = view.findViewById(LCXResources.getInstance(context).getId("double_input_dialog_second_label"));
        secondTextView.setText(inputInfoB.label);
        EditText secondEditText = view.findViewById(LCXResources.getInstance(context).getId("double_input_dialog_second_input"));
        inputInfoB.apply(secondEditText);

        AlertDialog alertDialog = new AlertDialog.Builder(context, DENA_SDK_STYLE)
                .setTitle(title)
                .setCancelable(true)
                .setView(view)
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("OK", (dialog, which) -> {
                    // Unlike the single-input dialogs, there is no empty check here;
                    // getText().toString() already gives an empty string for a blank field.
                    String stringA = firstEditText.getText().toString();
                    String stringB = secondEditText.getText().toString();
                    listener.onClick(dialog, stringA, stringB);
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Wraps message as {"message": ...} and adds an LCXError object holding ErrorCode and
     * ErrorMessage when error is non-null. Text starting with { or [ is parsed so it nests as JSON
     * instead of a quoted string; for example, message {"a":1} with no error becomes an indented
     * object with message.a equal to 1. On any parse or put failure the stack trace is printed and
     * null is returned.
     */
    private static String getFormatMessage(String message, LCXError error) {
        try {
            Object m = message;
            if (!TextUtils.isEmpty(message)) {
                if (message.startsWith("{")) m = new JSONObject(message);
                else if (message.startsWith("[")) m = new JSONArray(message);
            }

            JSONObject json = new JSONObject();
            json.put("message", m);
            if (error != null) {
                JSONObject e = new JSONObject();
                e.put("ErrorCode", error.getErrorCode());
                e.put("ErrorMessage", error.getErrorMessage());
                json.put("LCXError", e);
            }
            // toString(2) indents by two spaces; the first replace turns an escaped \/ back into
            // /, and the second removes every remaining backslash, including those that escape
            // quotes inside strings.
            return json.toString(2).replaceAll("\\\\/", "/").replaceAll("\\\\", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
