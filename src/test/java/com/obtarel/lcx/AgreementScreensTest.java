/*
 * Drives the first-start agreement dialog through the shared app driver. One test ticks every
 * agreement and accepts, then checks that a plain relaunch skips the dialog. It then checks that
 * the dialog returns after the backend's agreements version changes to "2" and again when it
 * becomes null. The other test declines, then quits, and expects this process to be killed. A
 * helper walks the top dialog's view tree to find and click its check boxes.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The agreement dialog that the module config's agreements open on the first start. */
public class AgreementScreensTest extends AppTestBase {

    @Test
    public void acceptingTheAgreementGoesOnAndANewVersionAsksAgain() throws Exception {
        launch("backend.json", () -> Backend.set("moduleConfig.agreements.disable", "false"));
        assertTrue(app.dialog(), app.dialog().contains("I agree to Privacy Policy | I agree to Terms of Use"));
        app.tap("Agree");
        // Agree with nothing ticked must not pass; toasts() returns only toasts shown since its
        // last call.
        assertTrue(app.toasts().contains("Please agree to every item first."));
        checkEveryRow();
        app.tap("Agree").leaveStoreLogin();

        app.close();
        app = App.launch().leaveStoreLogin();
        // No backend value changed, so the stored acceptance must keep the dialog away.
        assertFalse(app.screen(), app.screen().contains("Terms and Privacy"));

        app.close();
        Backend.set("moduleConfig.agreements.version", "\"2\"");
        app = App.launch();
        assertTrue(app.dialog(), app.dialog().startsWith("Terms and Privacy"));
        // While the dialog is up the menu list is hidden or empty, so rows() gives nothing.
        assertTrue(app.rows().isEmpty());

        // so does one with no version
        app.close();
        Backend.set("moduleConfig.agreements.version", "null");
        app = App.launch();
        assertTrue(app.dialog(), app.dialog().startsWith("Terms and Privacy"));
    }

    @Test
    public void decliningTheAgreementQuitsTheApp() throws Exception {
        launch("backend.json", () -> Backend.set("moduleConfig.agreements.disable", "false"));
        app.tap("Disagree");
        assertTrue(app.dialog(), app.dialog().startsWith("Notice | You need to agree to the terms to play."));
        app.tap("Quit");
        // waitFor keeps running the main looper until the kill is recorded, and gives false after
        // its time limit.
        assertTrue(app.waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
        assertTrue(app.rows().isEmpty());
    }

    /** Ticks the check box of each agreement row of the dialog. */
    private void checkEveryRow() throws Exception {
        List<CheckBox> boxes = new ArrayList<>();
        // The last entry of dialogs() is the topmost showing dialog; its boxes are collected depth
        // first, in child order.
        collect(app.dialogs().get(app.dialogs().size() - 1).getWindow().getDecorView(), boxes);
        // The first box found is left as is; subList(1, 0) throws when the dialog holds no box at
        // all.
        for (CheckBox box : boxes.subList(1, boxes.size())) {
            box.performClick();
        }
        // Runs the looper so the clicks take effect before Agree is tapped.
        app.settle();
    }

    /**
     * A CheckBox is not searched further, and views that are neither boxes nor groups are skipped.
     */
    private static void collect(View view, List<CheckBox> boxes) {
        if (view instanceof CheckBox) {
            boxes.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }
}
