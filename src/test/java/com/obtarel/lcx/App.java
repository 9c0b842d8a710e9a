package com.obtarel.lcx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;

import device.AndroidKeyStoreProvider;

import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.widgets.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the device and the user, for the start command and the tests: starts the backend
 * stand-in, writes the app's own setting (SharedPreferences lcx_conf, key LCXConfiguration) before
 * the app starts, launches the manifest's launcher activity, then taps rows, buttons and dialogs and
 * reads what the screen shows. Test classes that use it carry @LazyApplication(LazyLoad.ON), so that
 * the setting is in place before SampleApplication.onCreate reads it.
 */
public final class App {

    /** The launcher activity and the screens the app opened on top of it, last on top. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int toastsSeen;

    private App() {
    }

    /** Starts the stand-in with a data file of stubs/backend, then the app as the launcher starts it. */
    public static App start(String dataFile) throws Exception {
        serve(dataFile);
        return launch();
    }

    /** Starts the stand-in with a data file of stubs/backend and points the app's setting at it. */
    public static void serve(String dataFile) throws Exception {
        Backend.start(Paths.get("stubs/backend", dataFile));
        writeSetting(Backend.appConfiguration());
    }

    /**
     * Starts the app again in this process's state, as after the user reopens it. LCXSDK.onDestroy
     * ended the app's process with its last screen, so the SDK starts anew with the new screen.
     */
    public static App launch() throws Exception {
        return launch(new Bundle());
    }

    /** Starts the app so, from a launcher intent with these extras (as "am start --ez name true" gives). */
    public static App launch(Bundle extras) throws Exception {
        AndroidKeyStoreProvider.install();
        java.lang.reflect.Field sdk = LCXSDK.class.getDeclaredField("sdkInternal");
        sdk.setAccessible(true);
        sdk.set(null, null);
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()).putExtras(extras);
        App app = new App();
        app.open(intent);
        return app.settle();
    }

    public static void writeSetting(String configurationJson) throws Exception {
        // The app's data folder as Robolectric lays it out, before the application exists.
        Path prefs = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.dgames.laplace1-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        String value = configurationJson.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        Files.writeString(prefs.resolve("lcx_conf.xml"), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"LCXConfiguration\">" + value + "</string>\n</map>\n");
    }

    /** Ends a test: closes the app, when it started, and stops the stand-in. */
    public static void end(App app) throws Exception {
        if (app != null) {
            app.close();
        }
        Backend.stop();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Closes the app as the user leaves it: its screens are destroyed, the SDK lets go of them. */
    public void close() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        settle();
    }

    public SampleActivity sample() {
        return (SampleActivity) screens.get(0).get();
    }

    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Runs the main looper, with its clock going at the wall clock's pace, until the app has had
     * nothing to do for a while: answers of the stand-in arrive from OkHttp's threads.
     */
    public App settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !main.isIdle() || working();
            main.idleFor(Duration.ofMillis(20));
            openStartedScreens();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                break;
            }
            Thread.sleep(20);
        }
        return this;
    }

    /** True while a worker thread of the app, OkHttp or the stand-in runs (a slow machine lags). */
    private static boolean working() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() != Thread.currentThread() && entry.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : entry.getValue()) {
                    if (frame.getClassName().matches("(com\\.obtarel|okhttp3|backend)\\..*")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Settles until the condition holds; false when it never did. */
    public boolean waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            openStartedScreens();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Screens of this app that were started become the top screen, as on a device; a screen
     * started for a result hands its result to the screen below when it closes. Started services
     * run, and a network callback hears of the network the device is on.
     */
    private void openStartedScreens() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (TOLD.add(callback)) {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
        }
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            ResolveInfo info = application.getPackageManager().resolveService(service, 0);
            if (info != null && application.getPackageName().equals(info.serviceInfo.packageName)) {
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service)
                        .create().startCommand(0, ++serviceStarts);
            }
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity done = screens.get(i).get();
            if (done.isFinishing()) {
                screens.remove(i).pause().stop().destroy();
                Intent asked = resultsAsked.remove(done);
                if (asked != null) {
                    shadowOf(screens.get(i - 1).get()).receiveResult(asked,
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
        }
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(sample()).getNextStartedActivityForResult();
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
            if (info != null && application.getPackageName().equals(info.activityInfo.packageName)) {
                Intent explicit = new Intent(intent).setComponent(
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                if (!explicit.getComponent().getClassName().equals(sample().getClass().getName())) {
                    open(explicit);
                    if (forResult != null && forResult.requestCode >= 0) {
                        resultsAsked.put(top(), intent);
                    }
                } else {
                    // The launcher screen is single-task: the running one gets the intent.
                    screens.get(0).newIntent(explicit);
                }
            } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                permissionRequest = intent;
            } else {
                started.add(intent);
            }
        }
    }

    private static final Set<ConnectivityManager.NetworkCallback> TOLD = new HashSet<>();
    private static int serviceStarts;

    /**
     * In store mode the start's automatic sign-in opens the store's login screen; its back button
     * leaves it for the signed-out menu.
     */
    public App leaveStoreLogin() throws Exception {
        if (!waitFor(() -> dialog().contains("Forgot password? | Sign in"))) {
            throw new IllegalStateException("no store login screen\n" + screen());
        }
        tap("Back");
        if (!waitFor(() -> rows().contains("Sign in with GUEST"))) {
            throw new IllegalStateException("no signed-out menu\n" + screen());
        }
        return this;
    }

    /** Intents the app handed to other apps (share sheet, store, browser). */
    public final List<Intent> started = new ArrayList<>();

    /** The screens started for a result, with the intent that started each. */
    private final Map<Activity, Intent> resultsAsked = new HashMap<>();

    /** The system's permission dialog that the top screen opened, until "Allow" or "Deny" answers it. */
    private Intent permissionRequest;

    private String[] askedPermissions() {
        return permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    }

    /** Answers the permission dialog as the system does: the result reaches onRequestPermissionsResult. */
    private void answerPermissions(boolean allow) {
        String[] names = askedPermissions();
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent request = permissionRequest;
        permissionRequest = null;
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * One step of the user: "label" taps a button of the top dialog or screen, else a row of the
     * list; "label=a|b|#2" then fills the dialog that opened (texts into its fields in order, #n picks
     * entry n of its lists in order) and presses its OK; "=a" fills the dialog already showing.
     */
    public App tap(String step) throws Exception {
        int eq = step.indexOf('=');
        String label = eq < 0 ? step : step.substring(0, eq);
        if (!label.isEmpty() && !click(label)) {
            throw new IllegalStateException("nothing to tap named \"" + label + "\"\n" + screen());
        }
        settle();
        if (eq >= 0) {
            fill(step.substring(eq + 1).split("\\|", -1));
            settle();
        }
        return this;
    }

    private boolean click(String label) {
        if (permissionRequest != null && (label.equals("Allow") || label.equals("Deny"))) {
            answerPermissions(label.equals("Allow"));
            return true;
        }
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            View view = find(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), label);
            if (view != null) {
                view.performClick();
                return true;
            }
        }
        View view = find(top().getWindow().getDecorView(), label);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = find(popup.getContentView(), label);
        }
        if (view != null) {
            view.performClick();
            return true;
        }
        ListView list = list();
        if (list != null && top() == sample()) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(((ListAdapter.MenuItem) list.getAdapter().getItem(i)).name)) {
                    return list.performItemClick(null, i, i);
                }
            }
        }
        return false;
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isClickable() && view.isEnabled()
                && ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || label.contentEquals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void fill(String[] fields) {
        List<Dialog> dialogs = dialogs();
        Dialog dialog = dialogs.get(dialogs.size() - 1);
        List<View> texts = new ArrayList<>();
        List<View> lists = new ArrayList<>();
        int text = 0;
        int choice = 0;
        for (String field : fields) {
            // A pick may have shown more fields or lists (Share's link, the weekday of a weekly
            // notification), so they are looked up again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            lists.clear();
            collect(dialog.getWindow().getDecorView(), texts, lists);
            if (field.startsWith("#")) {
                View list = lists.get(choice++);
                int n = Integer.parseInt(field.substring(1));
                if (list instanceof Spinner) {
                    ((Spinner) list).setSelection(n);
                } else {
                    ((ListView) list).performItemClick(null, n, n);
                }
            } else {
                ((EditText) texts.get(text++)).setText(field);
            }
        }
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    private static void collect(View view, List<View> texts, List<View> lists) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            texts.add(view);
        } else if (view instanceof Spinner || view instanceof ListView) {
            lists.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, lists);
            }
        }
    }

    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Activity owner = dialog.getOwnerActivity();
            if (dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    public ListView list() {
        return sample().findViewById(sample().getResources().getIdentifier("listview", "id", sample().getPackageName()));
    }

    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = list();
        if (list != null && list.isShown()) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(((ListAdapter.MenuItem) list.getAdapter().getItem(i)).name);
            }
        }
        return rows;
    }

    /** Texts of every showing dialog, one dialog a line. */
    public List<String> dialogTexts() {
        List<String> lines = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            lines.add(String.join(" | ", texts));
        }
        return lines;
    }

    /** The last dialog's texts, or "" with none showing. */
    public String dialog() {
        List<String> lines = dialogTexts();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** Toasts shown since the last call. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) {
            texts.add(String.valueOf(readText(toast)));
        }
        toastsSeen = shown.size();
        return texts;
    }

    private static Object readText(Toast toast) {
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            texts(toast.getView(), texts);
            return String.join(" ", texts);
        }
        try {
            Object shadow = Shadow.extract(toast);
            java.lang.reflect.Field field = shadow.getClass().getDeclaredField("text");
            field.setAccessible(true);
            return field.get(shadow);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(view instanceof EditText ? "[" + text + "]" : text.toString());
            }
        } else if (view instanceof WebView) {
            out.add("<web " + ((WebView) view).getUrl() + ">");
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView && !(view instanceof Spinner))) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            out.add("<" + ((Spinner) view).getSelectedItem() + ">");
        }
    }

    /** What a person sees now: the top screen, the rows, the dialogs and the new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<String> texts = new ArrayList<>();
        if (top() == sample()) {
            ListView list = list();
            View root = sample().getWindow().getDecorView();
            collectScreenTexts(root, list, texts);
        } else {
            texts(top().getWindow().getDecorView(), texts);
        }
        out.append("screen ").append(top().getClass().getSimpleName()).append(": ").append(String.join(" | ", texts)).append('\n');
        for (String row : rows()) {
            out.append("  row: ").append(row).append('\n');
        }
        for (String dialog : dialogTexts()) {
            out.append("  dialog: ").append(dialog).append('\n');
        }
        for (String toast : toasts()) {
            out.append("  toast: ").append(toast).append('\n');
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            List<String> popupTexts = new ArrayList<>();
            texts(popup.getContentView(), popupTexts);
            out.append("  popup ").append(popup.getClass().getSimpleName()).append(": ").append(String.join(" | ", popupTexts)).append('\n');
        }
        if (permissionRequest != null) {
            out.append("  system asks: ").append(String.join(", ", askedPermissions())).append(" | Allow | Deny\n");
        }
        for (Intent intent : started) {
            out.append("  handed to another app: ").append(intent).append('\n');
        }
        started.clear();
        return out.toString();
    }

    private static void collectScreenTexts(View view, ListView list, List<String> out) {
        if (view == list || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectScreenTexts(((ViewGroup) view).getChildAt(i), list, out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view.isEnabled() ? ((TextView) view).getText().toString() : "(" + ((TextView) view).getText() + ")");
        }
    }
}
