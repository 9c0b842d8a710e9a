/*
 * Runs the SDK's UI helpers under Robolectric on a real Activity. Skin applies style data to
 * views, LCXAlertDialog wires its buttons and close control, and SpanTextView joins text spans
 * into one TextView. Skin keeps its data in the static field mSkinData. The tests set that field
 * by reflection before Skin.initData and reset it to null after each test, so one test's skin
 * state does not carry into the next.
 */
package com.obtarel.lcx.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.common.widgets.Span;
import com.obtarel.lcx.sdk.common.widgets.SpanTextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Sets the skin data as the sample does before the SDK starts. */
    private static void setSkinData(JSONObject data) throws Exception {
        // mSkinData is private and static, so it is written by reflection with a null target
        // object.
        Field field = Skin.class.getDeclaredField("mSkinData");
        field.setAccessible(true);
        field.set(null, data);
    }

    @After
    public void resetSkin() throws Exception {
        setSkinData(null);
    }

    @Test
    public void skinAppliesTheBundledDataAndIsOffWhenBlankedFirst() throws Exception {
        // With no data set, initData loads the bundled skin, and that makes Skin available.
        setSkinData(null);
        Skin.initData(activity);
        assertTrue(Skin.available(activity));
        Button button = new Button(activity);
        RelativeLayout panel = new RelativeLayout(activity);
        // A title style on a panel and a null view are skipped without harm.
        Skin.apply(activity, new Skin.Styleable(button, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(panel, Skin.Style.TITLE_A), new Skin.Styleable(null, Skin.Style.CONTENT_C1));
        // The short button style sets this text color from the bundled data.
        assertEquals(Color.parseColor("#FF212121"), button.getCurrentTextColor());
        assertNull(panel.getBackground());
        // The dialog style is chosen here by its name, and it does give the same panel a
        // background.
        Skin.setDialogStyle(activity, panel, Skin.Style.DIALOG_D.name);
        assertTrue(panel.getBackground() != null);

        // Skin off: an empty object set before initData is kept, and every apply does nothing.
        setSkinData(new JSONObject());
        Skin.initData(activity);
        assertFalse(Skin.available(activity));
        TextView text = new TextView(activity);
        int color = text.getCurrentTextColor();
        Skin.apply(activity, Collections.singletonList(new Skin.Styleable(text, Skin.Style.CONTENT_C2)));
        Skin.setButtonStyle(activity, text, Skin.Style.BUTTON_SHORT.name);
        assertEquals(color, text.getCurrentTextColor());
        assertNull(text.getBackground());
    }

    private static Button button(LCXAlertDialog dialog, int index) {
        // The dialog's buttons sit in the container found by the resource name
        // lcx_alert_dialog_buttons. Index 0 is the negative button and index 1 is the positive
        // one, as the text checks below show.
        int id = LCXResources.getInstance(dialog.getContext()).getId("lcx_alert_dialog_buttons");
        return (Button) ((ViewGroup) dialog.findViewById(id)).getChildAt(index);
    }

    @Test
    public void alertDialogButtonsRunTheirListenerThenDismissUnlessKeptOpen() {
        List<String> clicks = new ArrayList<>();
        LCXAlertDialog dialog = new LCXAlertDialog(activity, LCXStyle.DialogStyle.B)
                .setTitleText("Title")
                .setMessageText("Message")
                .setNegativeButton(LCXStyle.ButtonStyle.B, "No", v -> clicks.add("no"))
                .setPositiveButton(LCXStyle.ButtonStyle.SHORT, "Yes", null);
        // Setting a button again replaces it; the listener sees the dialog still showing.
        dialog.setNegativeButton(LCXStyle.ButtonStyle.B, "No", v -> clicks.add("no showing=" + dialog.isShowing()));
        dialog.show();

        // Back and outside touches don't cancel it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        assertEquals("No", button(dialog, 0).getText().toString());
        assertEquals("Yes", button(dialog, 1).getText().toString());
        button(dialog, 0).performClick();
        // There is exactly one entry, so the replaced listener never ran, and the dialog closed
        // after the click.
        assertEquals(Collections.singletonList("no showing=true"), clicks);
        assertFalse(dialog.isShowing());

        // setClickedCancelable returns the dialog, so show can be chained. With false, a click
        // still runs the listener but leaves the dialog open.
        dialog.setClickedCancelable(false).show();
        button(dialog, 0).performClick();
        assertEquals(2, clicks.size());
        assertTrue(dialog.isShowing());

        dialog.setCloseButton(v -> clicks.add("close"));
        dialog.findViewById(LCXResources.getInstance(activity).getId("lcx_alert_dialog_close")).performClick();
        assertEquals("close", clicks.get(2));
        // The close control runs its listener and then dismisses the dialog, even with
        // setClickedCancelable(false).
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spanTextViewJoinsSpansAndStylesThemFromTheTemplatesAtDrawTime() {
        SpanTextView view = new SpanTextView(activity);
        LCXResources res = LCXResources.getInstance(activity);
        view.setNormalTextStyle(activity, res.getStyleId("DenaStyleContentC1"));
        view.setFeaturedTextStyle(activity, res.getStyleId("DenaStyleContentC2"));
        List<View> clicked = new ArrayList<>();
        Span link = new Span("terms", Span.Type.FEATURED);
        link.setOnClickListener(clicked::add);
        // The null-text span and the empty featured span add nothing, so the joined text is
        // exactly the two visible pieces.
        view.setSpans(Arrays.asList(new Span("Read the ", Span.Type.NORMAL), new Span(null, Span.Type.NORMAL),
                link, new Span("", Span.Type.FEATURED)));

        TextView shown = (TextView) view.getChildAt(0);
        Spanned text = (Spanned) shown.getText();
        assertEquals("Read the terms", text.toString());
        ClickableSpan[] clickable = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, clickable.length);
        // The link starts at 9, the length of "Read the ". The single clickable span is the
        // featured span that has a listener.
        assertEquals(9, text.getSpanStart(clickable[0]));
        // onClick hands the listener the TextView that shows the text.
        clickable[0].onClick(shown);
        assertEquals(Collections.singletonList(shown), clicked);

        // A template restyled after setSpans (as the skin does) gives the drawn look.
        view.getFeaturedText().setTextColor(Color.RED);
        view.getNormalText().setTextSize(20);
        // Index 10 falls inside "terms", which spans 9 to 13, so it is drawn in red.
        assertEquals(Color.RED, drawnPaint(text, 10).getColor());
        // Index 0 is normal text. It keeps the lcx_text color, while its size follows the 20 set
        // on the normal template.
        assertEquals(activity.getColor(res.getColorId("lcx_text")), drawnPaint(text, 0).getColor());
        assertEquals(view.getNormalText().getTextSize(), drawnPaint(text, 0).getTextSize(), 0.01f);

        view.setSpans(Collections.emptyList());
        // An empty span list clears the shown text.
        assertEquals("", shown.getText().toString());
    }

    private static TextPaint drawnPaint(Spanned text, int index) {
        // Applies every CharacterStyle covering the one character at index to a fresh paint, in
        // the order getSpans returns them. The result is the paint that character is drawn with.
        TextPaint paint = new TextPaint();
        for (CharacterStyle style : text.getSpans(index, index + 1, CharacterStyle.class)) {
            style.updateDrawState(paint);
        }
        return paint;
    }
}
