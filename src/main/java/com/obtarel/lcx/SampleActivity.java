/*
 * A test console for the LCX SDK: one list of rows, where each row runs a single SDK call and
 * shows its result in a MessageDialog. onCreate resolves views by resource name, then starts
 * LCXSDK.initAndSignIn with a SampleEventHandler. showSignInView fills the list with sign-in rows
 * and pre-sign-in API rows, and showGameView fills it with link rows and the full API list. A row
 * either signs in with a store type or is resolved by name, through reflection, to a public click
 * method. Fields such as zoneId, purchasePayload, productList and lcxAccountTransfer carry values
 * from one action to a later one, so some rows only work after another has run. Every lifecycle
 * callback is also passed to LCXSDK, and the static switchLCXConfiguration rewrites the SDK's
 * internal configuration from a JSON string saved in SharedPreferences.
 */
package com.obtarel.lcx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.AgreementType;
import com.obtarel.lcx.sdk.FacebookUser;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXAccountBindInfo;
import com.obtarel.lcx.sdk.LCXAccountTransfer;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.MenuBarPosition;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseSummary;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.SubscriptionRecord;
import com.obtarel.lcx.sdk.SubscriptionStoreProduct;
import com.obtarel.lcx.sdk.UserBalance;
import com.obtarel.lcx.sdk.WalletBalance;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.domain.model.LCXConfiguration;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.permission.MediaPermissionType;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.obtarel.lcx.utils.Utils;
import com.obtarel.lcx.widgets.InputInfo;
import com.obtarel.lcx.widgets.ListAdapter;
import com.obtarel.lcx.widgets.MessageDialog;
import com.obtarel.lcx.widgets.PermissionDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every API row is bound to a public no-argument method whose name is "click" followed by the row
 * text with spaces removed, because onItemClick finds it with getMethod. Renaming such a method,
 * or making it non-public, leaves its row doing nothing except printing a stack trace.
 */
public class SampleActivity extends Activity {

    /**
     * Name of the SharedPreferences file that holds both the saved "LCXConfiguration" JSON and the
     * "SkinEnable" flag. The writers (clickPutLCXConfiguration, clickSetSkinEnable) and the
     * readers (switchLCXConfiguration, switchSkinEnable) must all use this same name.
     */
    private static final String LCX_CONFIG_FILE_NAME = "lcx_conf";
    private LinearLayout bootView;
    private RelativeLayout mainView;
    private TextView userIdTextView;
    /**
     * Row titles for the signed-in menu, read from the "api_names" array resource. Each title also
     * gives its method name: "Get Id Token" becomes "GetIdToken" once the spaces are removed, and
     * that maps to clickGetIdToken.
     */
    private String[] apiNames;
    /**
     * APIs in this array should be called before sign-in.
     */
    private String[] preSignInApiNames;
    /**
     * A single handler instance, created once in onCreate, serves both the automatic initAndSignIn
     * call and the retry button, so both paths deliver results to the same object.
     */
    private LCXSDK.EventHandler eventHandler;
    /**
     * Starts disabled in onCreate and only becomes clickable when setTryInitEnabled(true) is
     * called.
     */
    private Button tryInitButton;
    private Button signOutButton;
    /**
     * The last list returned by getSignInStoreTypes. signIn reads it with the list row position.
     * That only lines up because showSignInView adds the sign-in rows first and in this same
     * order, so row i belongs to storeTypes.get(i).
     */
    private List<SignInStoreType> storeTypes;
    /**
     * This final list is the same instance the adapter receives in onCreate. The menu builders
     * clear and refill it in place, then call notifyDataSetChanged so the ListView redraws.
     */
    private final List<ListAdapter.MenuItem> menuItems = new ArrayList<>();
    private ListAdapter listAdapter;
    /**
     * Set only by a successful clickGetProductList. clickPurchase refuses to open its picker while
     * this list is null or empty, so Get Product List has to run first.
     */
    private List<Product> productList;
    /**
     * Subscription counterpart of productList: filled by clickGetSubsProductList and read by
     * clickSubscribe with the same index mapping.
     */
    private List<Product> subscriptionProducts;
    /**
     * The credential returned by the last successful registration in
     * clickRegisterAccountTransferCredential. While it is null, clickAccountTransfer returns at
     * once.
     */
    private LCXAccountTransfer lcxAccountTransfer;
    /**
     * Holds the zone id typed into the dialog that showGameView opens. It is passed to purchase,
     * subscribe, balance, retry and recover calls, and stays null until that dialog's OK is
     * pressed.
     */
    private String zoneId;
    /**
     * Null until clickPurchasePayload runs. After that it is never null, because empty input is
     * stored as "".
     */
    private String purchasePayload;
    /**
     * Id of the last request handed to addLocalNotification. It is assigned before the add result
     * is known, and clickRemoveLocalNotification removes only this one id.
     */
    private String notificationId;

    /**
     * Views and string arrays are looked up by name through LCXResources rather than generated R
     * ids. The button and list listeners are attached next, and the two SDK calls come last, once
     * every view field has been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LCXResources.getInstance(this).getLayoutId(
                "activity_sample"));
        bootView = findViewById(LCXResources.getInstance(this).getId(
                "boot_view"));
        mainView = findViewById(LCXResources.getInstance(this).getId(
                "main_view"));
        userIdTextView = findViewById(LCXResources.getInstance(this).getId(
                "user_id_text"));
        ListView listView = findViewById(LCXResources.getInstance(this).getId(
                "listview"));

        // Both API name arrays are loaded here, before either menu builder can run, because
        // showSignInView and showGameView iterate them without null checks.
        preSignInApiNames = getResources().getStringArray(
                LCXResources.getInstance(this).getArrayId("pre_sign_apis"));
        apiNames = getResources().getStringArray(
                LCXResources.getInstance(this).getArrayId("api_names"));
        eventHandler = new SampleEventHandler(this);
        tryInitButton = findViewById(LCXResources.getInstance(this).getId(
                "try_init_button"));
        tryInitButton.setEnabled(false);
        // Inside the anonymous listeners "this" means the listener, so the activity is captured
        // here to pass to the SDK.
        final Activity activity = this;
        tryInitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Restarts the same init-and-sign-in flow, using the shared eventHandler so
                // results arrive where the first attempt's would have.
                LCXSDK.initAndSignIn(activity, eventHandler);
            }
        });
        signOutButton = findViewById(LCXResources.getInstance(this).getId(
                "sign_out_btn"));
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks the SDK to sign out; the listener itself changes no view.
                LCXSDK.signOut(activity);
            }
        });
        // The adapter and menuItems share one list, so later edits to menuItems reach the adapter;
        // notifyDataSetChanged is still needed to redraw.
        listAdapter = new ListAdapter(SampleActivity.this, menuItems);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // Type 1 is a sign-in entry; other entries invoke the click method named in action
                if (ListAdapter.MenuItem.TYPE_SIGN_IN == menuItems.get(position).type) {
                    signIn(position);
                } else {
                    try {
                        // getMethod finds only public methods and looks for a zero-argument one,
                        // matching the no-argument invoke below. A missing method, or an exception
                        // thrown inside the invoked method (which arrives wrapped in
                        // InvocationTargetException), is caught and only printed.
                        final Method method = SampleActivity.class.getMethod(menuItems.get(position).action);
                        method.invoke(SampleActivity.this);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The permission description dialog is registered with the SDK before initAndSignIn is
        // called below.
        LCXSDK.initPermissionDescriptionDialog(PermissionDialog.create(this));
        LCXSDK.initAndSignIn(this, eventHandler);
    }

    /**
     * Combines the layout flags, which let content extend under the system bars, with the hide
     * flags, and uses IMMERSIVE_STICKY so a swipe shows the bars only for a moment.
     * FLAG_FULLSCREEN hides the status bar at window level as well.
     */
    private void setFullscreen() {

        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode and SHORT_EDGES only exist from API 28 (P), so older devices
        // skip extending into the display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
    /**
     * Public so that code outside this class can enable the retry button.
     */
    public void setTryInitEnabled(final boolean enabled) {
        tryInitButton.setEnabled(enabled);
    }

    /**
     * This override and each lifecycle override after it calls super first and then hands the same
     * event, with this activity, to the matching LCXSDK method, so the SDK follows every state
     * change of this activity.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LCXSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LCXSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LCXSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LCXSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LCXSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LCXSDK.onStop(this);
    }

    /**
     * The new intent goes only to the SDK; setIntent is not called, so getIntent keeps returning
     * the intent that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LCXSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LCXSDK.onDestroy(this);
    }

    /**
     * Every request code is forwarded, so results of activities started by the SDK reach it. The
     * activity handles none of them itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LCXSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Permission results are forwarded with their arrays unchanged; the SDK, not this activity,
     * handles the responses to its own permission requests.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LCXSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * super.onBackPressed is not called, so the default behavior of finishing the activity does
     * not happen here. What Back does is left entirely to LCXSDK.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        LCXSDK.onBackPressed(this);
    }

    /**
     * Shows the main view without the user id and sign-out controls, then rebuilds the menu
     * asynchronously: one sign-in row per store type, followed by the pre-sign-in API rows. For
     * example, a result of [GOOGLE, APPLE] gives sign-in rows at positions 0 and 1, with the API
     * rows from position 2 on.
     */
    public void showSignInView() {
        bootView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        userIdTextView.setVisibility(View.GONE);
        signOutButton.setVisibility(View.GONE);
        LCXSDK.getSignInStoreTypes(new LCXSDK.GetSignInStoreTypesCallback() {
            @Override
            public void onComplete(LCXError error, List<SignInStoreType> result) {
                // storeTypes is replaced in the same callback that builds the rows, so row
                // positions and list indexes always come from the same result.
                storeTypes = result;
                // Clearing here drops rows from any earlier menu, so switching between the sign-in
                // and game views never stacks two menus.
                menuItems.clear();
                for (SignInStoreType storeType: result) {
                    menuItems.add(new ListAdapter.MenuItem(
                            ListAdapter.MenuItem.TYPE_SIGN_IN,
                            "Sign in with "+ storeType.name(),
                            "signIn"
                    ));
                }
                for (String apiName: preSignInApiNames) {
                    menuItems.add(new ListAdapter.MenuItem(
                            ListAdapter.MenuItem.TYPE_SDK_API,
                            apiName,
                            "click"+apiName.replaceAll(" ", "")
                    ));
                }
                listAdapter.setMenuItems(menuItems);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * position comes straight from the ListView. It is valid only for sign-in rows, which occupy
     * indexes 0 to storeTypes.size() - 1 in the sign-in menu.
     */
    private void signIn(int position) {
        LCXLog.d("signIn: "+storeTypes.get(position));
        LCXSDK.signIn(this, storeTypes.get(position));
    }

    /**
     * Shows the user id and sign-out button, clears the menu, asks for a zone id, then rebuilds
     * the menu asynchronously. It adds a link row only for the GOOGLE and APPLE store types, then
     * one row per apiNames entry. No row here is of the sign-in type, so signIn is never reached
     * from this menu.
     */
    public void showGameView(LCXUser user) {
        bootView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        userIdTextView.setVisibility(View.VISIBLE);
        signOutButton.setVisibility(View.VISIBLE);

        // getLcxUserId is appended directly, so a null id would display as "userID: null".
        userIdTextView.setText(new StringBuilder("userID: ").append(user.getLcxUserId()));

        menuItems.clear();
        // The zone id prompt opens each time the game view is shown. The previous zoneId stays in
        // place until OK is pressed again.
        setZoneId();
        LCXSDK.getSignInStoreTypes(new LCXSDK.GetSignInStoreTypesCallback() {
            @Override
            public void onComplete(LCXError error, List<SignInStoreType> result) {
                // storeTypes is refreshed here too, but only to pick link rows; in this menu, row
                // positions no longer match its indexes.
                storeTypes = result;
                for (SignInStoreType storeType: result) {
                    if (storeType == SignInStoreType.GOOGLE) {
                        menuItems.add(new ListAdapter.MenuItem(
                                ListAdapter.MenuItem.TYPE_SDK_API,
                                "Link Google", "clickLinkGoogle"));
                    }
                    if (storeType == SignInStoreType.APPLE) {
                        menuItems.add(new ListAdapter.MenuItem(
                                ListAdapter.MenuItem.TYPE_SDK_API,
                                "Link Apple", "clickLinkApple"));
                    }
                }
                for (String apiName: apiNames) {
                    menuItems.add(new ListAdapter.MenuItem(
                            ListAdapter.MenuItem.TYPE_SDK_API,
                            apiName,
                            "click"+apiName.replaceAll(" ", "")
                    ));
                }
                listAdapter.setMenuItems(menuItems);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Whatever text is confirmed, including an empty string, becomes the zoneId used by later
     * purchase, subscription and balance calls.
     */
    public void setZoneId() {
        MessageDialog.showInputDialog(
                SampleActivity.this,
                "ZoneId Purchase",
                new InputInfo("please input zone id", "zone_id", "please input zone id"),
                new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String text) {
                        dialog.cancel();
                        zoneId = text;
                    }
                }
        );
    }
    /**
     * Links the signed-in account with the GOOGLE store type. A failure is shown through the show
     * overload that takes a null message and the error, and success shows a fixed "success".
     */
    public void clickLinkGoogle() {
        LCXSDK.linkAccount(
                SampleActivity.this,
                SignInStoreType.GOOGLE,
                new LCXSDK.LinkAccountCallback() {
                    @Override
                    public void onComplete(LCXError error) {
                        if (error != null) {
                            MessageDialog.show(
                                    SampleActivity.this,
                                    "LinkGoogle",
                                    null,
                                    error
                            );
                        } else {
                            MessageDialog.show(
                                    SampleActivity.this,
                                    "LinkGoogle",
                                    "success"
                            );
                        }
                    }
                });
    }

    /**
     * Same flow as clickLinkGoogle, but linking the APPLE store type and using "LinkApple" as the
     * dialog title.
     */
    public void clickLinkApple() {
        LCXSDK.linkAccount(
                SampleActivity.this,
                SignInStoreType.APPLE,
                new LCXSDK.LinkAccountCallback() {
                    @Override
                    public void onComplete(LCXError error) {
                        if (error != null) {
                            MessageDialog.show(
                                    SampleActivity.this,
                                    "LinkApple",
                                    null,
                                    error
                            );
                        } else {
                            MessageDialog.show(
                                    SampleActivity.this,
                                    "LinkApple",
                                    "success"
                            );
                        }
                    }
                });
    }

    /**
     * String concatenation turns the boolean into the text "true" or "false" for the dialog.
     */
    public void clickHasAnyLink() {
        LCXSDK.hasAnyLink(new LCXSDK.HasAnyLinkAccountCallback() {
            @Override
            public void onComplete(final LCXError error, final boolean hasAnyLink) {
                if (error != null) {
                    MessageDialog.show(
                            SampleActivity.this,
                            "HasAnyLink",
                            null,
                            error
                    );
                } else {
                    MessageDialog.show(
                            SampleActivity.this,
                            "HasAnyLink",
                            ""+hasAnyLink
                    );
                }
            }
        });
    }

    /**
     * The token from the callback is shown as raw text in the dialog.
     */
    public void clickGetIdToken() {
        LCXSDK.getIdToken(new LCXSDK.GetIdTokenCallback() {
            @Override
            public void onComplete(final LCXError error, final String idToken) {
                if (error != null) {
                    MessageDialog.show(
                            SampleActivity.this,
                            "GetIdToken",
                            null,
                            error
                    );
                } else {
                    MessageDialog.show(
                            SampleActivity.this,
                            "GetIdToken",
                            idToken
                    );
                }
            }
        });
    }

    /**
     * The SDK takes only the activity here; this method neither waits for nor shows any result.
     */
    public void clickShowUserCenter() {
        LCXSDK.showUserCenter(this);
    }

    public void clickScanCode() {
        LCXSDK.scanCode(this);
    }

    /**
     * Two chained steps: fetch a suggested ID and password, prefill an editable dialog with them,
     * then register whatever the user confirms. On success the returned credential is kept for
     * clickAccountTransfer.
     */
    public void clickRegisterAccountTransferCredential() {
        LCXSDK.getAccountTransferCredentialSuggestion(new LCXSDK.CredentialSuggestionCallback() {
            @Override
            public void onComplete(LCXError error, LCXAccountTransfer credentialSuggestion) {
                if (error != null) {
                    MessageDialog.show(
                            SampleActivity.this,
                            "GetAccountTransferCredentialSuggestion",
                            null,
                            error
                    );
                    // Returning here stops the input dialog from being built out of a failed
                    // result.
                    return;
                }
                InputInfo idInputInfo = new InputInfo("ID", credentialSuggestion.getId(), "account transfer ID");
                InputInfo passwordInputInfo = new InputInfo("Password", credentialSuggestion.getPassword(), "account transfer password");
                MessageDialog.showDoubleInputDialog(SampleActivity.this, "Account Transfer Credential Register", idInputInfo, passwordInputInfo, new MessageDialog.OnDoubleInputOkClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String transferId, String transferPassword) {
                        // The registered values are the edited ones from the dialog, which may
                        // differ from the suggestion.
                        LCXSDK.registerAccountTransferCredential(transferId, transferPassword, new LCXSDK.RegisterAccountTransferCredentialCallback() {
                            @Override
                            public void onComplete(LCXError error, LCXAccountTransfer credential, long expireTimestamp) {
                                if (error != null) {
                                    MessageDialog.show(SampleActivity.this, "RegisterAccountTransferCredential", null, error);
                                    return;
                                }
                                // The stored credential is the one the registration callback
                                // returns, not the typed strings.
                                lcxAccountTransfer = credential;
                                MessageDialog.show(SampleActivity.this, "RegisterAccountTransferCredential", JsonUtil.toJSONString(credential));
                                // The input dialog is closed only on success. After an error it
                                // stays open, so the values can be corrected and submitted again.
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Does nothing until a credential has been registered in this activity instance. The dialog is
     * prefilled with the stored ID and password, but the user may change them before confirming.
     */
    public void clickAccountTransfer() {
        if (lcxAccountTransfer == null) {
            return;
        }
        String id = lcxAccountTransfer.getId();
        String password = lcxAccountTransfer.getPassword();
        InputInfo idInputInfo = new InputInfo("ID", id, "account transfer ID");
        InputInfo passwordInputInfo = new InputInfo("Password", password, "account transfer password");
        MessageDialog.showDoubleInputDialog(SampleActivity.this, "Execute Account Transfer", idInputInfo, passwordInputInfo, new MessageDialog.OnDoubleInputOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String transferId, String transferPassword) {
                // signInViaAccountTransfer takes no callback, so this method shows no result
                // itself.
                LCXSDK.signInViaAccountTransfer(SampleActivity.this, transferId, transferPassword);
            }
        });
    }

    /**
     * Builds a sample report, shows it pretty-printed for editing, and on OK parses it back into
     * an InGameUserInfo. All ten keys must be present with convertible types; for example,
     * "RoleLevel": "abc" makes getInt throw, which shows "error invalid report".
     */
    public void clickPutInGameUserInfo() {
        String report = "";
        try {
            String eventName = "StartPlay";
            JSONObject jsonReport = new JSONObject();
            jsonReport.put("EventName", eventName);
            jsonReport.put("RoleId", "12345");
            jsonReport.put("RoleName", "方木");
            jsonReport.put("RoleLevel", 1);
            // Unix seconds computed by integer division: 12345678 ms gives 12345.
            jsonReport.put("CreateRoleTime", System.currentTimeMillis() / 1000L);
            jsonReport.put("ZoneId", "1");
            jsonReport.put("ZoneName", "1区");
            jsonReport.put("PartyName", "party-name");
            jsonReport.put("Vip", 1);
            jsonReport.put("Balance", 0);
            // toString(2) indents each nesting level by two spaces. If any put had thrown, report
            // would stay "" and the editor would open empty.
            report = jsonReport.toString(2);
        } catch (JSONException e) {
        }
        MessageDialog.showInputDialog(SampleActivity.this, "PutInGameUserInfo", new InputInfo("", report, "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final String editText) {
                try {
                    JSONObject jsonReport = new JSONObject(editText);
                    String eventName = jsonReport.getString("EventName");
                    String roleId = jsonReport.getString("RoleId");
                    String roleName = jsonReport.getString("RoleName");
                    int roleLevel = jsonReport.getInt("RoleLevel");
                    long createRoleTime = jsonReport.getLong("CreateRoleTime");
                    // This local zoneId shadows the field. The role's zone comes from the edited
                    // JSON, and the field set by setZoneId is left untouched.
                    String zoneId = jsonReport.getString("ZoneId");
                    String zoneName = jsonReport.getString("ZoneName");
                    String partyName = jsonReport.getString("PartyName");
                    int vip = jsonReport.getInt("Vip");
                    int balance = jsonReport.getInt("Balance");
                    InGameUserInfo.RoleInfo roleInfo = new InGameUserInfo.RoleInfo(
                            roleId,
                            roleName,
                            roleLevel,
                            createRoleTime,
                            zoneId,
                            zoneName,
                            partyName,
                            vip,
                            balance
                    );
                    // The third argument is null here, whereas clickReportAdEvent passes an empty
                    // JSON object string in the same place.
                    InGameUserInfo userInfo = new InGameUserInfo(
                            eventName,
                            roleInfo,
                            null
                    );
                    LCXSDK.putInGameUserInfo(SampleActivity.this, userInfo, new LCXSDK.PutInGameUserInfoResultCallback() {
                        @Override
                        public void onComplete(LCXError error) {
                            if (error != null) {
                                MessageDialog.show(SampleActivity.this, "PutInGameUserInfo", null, error);
                            } else {
                                MessageDialog.show(SampleActivity.this, "PutInGameUserInfo", "succeed");
                            }
                            // The editor closes once the SDK answers, whether or not there was an
                            // error.
                            dialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    MessageDialog.show(SampleActivity.this,"PutInGameUserInfo", "error invalid report");
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the whole returned role list serialized as JSON, or the error if the call failed.
     */
    public void clickGetInGameUserInfo() {
        LCXSDK.getInGameUserInfo(new LCXSDK.GetInGameUserInfoResultCallback() {
            @Override
            public void onComplete(LCXError error, List<InGameUserInfo> roleList) {
                if (error != null) {
                    MessageDialog.show(
                            SampleActivity.this,
                            "GetInGameUserInfo",
                            null,
                            error
                    );
                    return;
                }
                MessageDialog.show(
                        SampleActivity.this,
                        "GetInGameUserInfo",
                        JsonUtil.toJSONString(roleList)
                );
            }
        });
    }

    /**
     * askPermissionToUseRemoteNotification returns its value right away; concatenating with ""
     * turns it into dialog text.
     */
    public void clickAskPermissionToUseNotification() {
        MessageDialog.show(
                SampleActivity.this,
                "AskPermissionToUseNotification",
                "" + LCXSDK.askPermissionToUseRemoteNotification(this)
        );
    }

    /**
     * The callback receives the permissions as varargs, and they are shown as a JSON array.
     */
    public void clickRegisterNotificationPermission() {
        LCXSDK.registerNotificationPermission(
                this,
                new LCXSDK.OnRequestPermissionCallback() {
                    @Override
                    public void onRegisterPermissionsComplete(String... permissions) {
                        MessageDialog.show(SampleActivity.this,
                                "RegisterNotificationPermission",
                                JsonUtil.toJSONString(permissions)
                        );
                    }
                }
        );
    }

    /**
     * Only a failure is shown; a successful deletion opens no dialog from this method.
     */
    public void clickDeleteLCXUser() {
        LCXSDK.deleteUser(this, new LCXSDK.DeleteUserResultCallback() {
            @Override
            public void onComplete(final LCXError error) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "DeleteLCXUser", null, error);
                }
            }
        });
    }

    /**
     * Displays every bind entry serialized as JSON, or the error if the call failed.
     */
    public void clickGetAccountBindInfo() {
        LCXSDK.getAccountBindInfo(new LCXSDK.GetAccountBindInfoCallback() {
            @Override
            public void onComplete(LCXError error, List<LCXAccountBindInfo> accountBindInfoList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetAccountBindInfo", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetAccountBindInfo", JsonUtil.toJSONString(accountBindInfoList));
            }
        });
    }

    /**
     * The type field is prefilled with "google". Empty input leaves the dialog open and makes no
     * call; otherwise the dialog closes before bindAccount starts.
     */
    public void clickBindAccount() {
        MessageDialog.showInputDialog(SampleActivity.this, "Bind Account", new InputInfo("type", "google", "bind account type"), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    dialog.dismiss();
                    LCXSDK.bindAccount(SampleActivity.this, editText, new LCXSDK.BindAccountCallback() {
                        @Override
                        public void onComplete(LCXError error) {
                            if (error == null) {
                                MessageDialog.show(SampleActivity.this, "BindAccount", "succeed");
                            } else {
                                MessageDialog.show(SampleActivity.this, "BindAccount", null, error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Empty input is stored as "" rather than null, so once this has run, later purchases always
     * send a non-null payload.
     */
    public void clickPurchasePayload() {
        MessageDialog.showInputDialog(SampleActivity.this, "Payload Purchase", new InputInfo("payload", "", "purchase payload"), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                dialog.cancel();
                purchasePayload = TextUtils.isEmpty(editText) ? "" : editText;
                MessageDialog.show(SampleActivity.this, "PayloadPurchase", purchasePayload);
            }
        });
    }

    /**
     * Each line of the input becomes one filter: "a\nb" gives ["a", "b"]. Only "\n" is split on,
     * so text with "\r\n" line ends keeps a trailing "\r" on each filter. Empty input sets
     * nothing, and the dialog closes in both cases.
     */
    public void clickSetGameServerNotificationUrlFilters() {
        MessageDialog.showInputDialog(SampleActivity.this, "SetGameServerNotificationUrlFilters", new InputInfo("", "", "Set game server notification url filters"), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    String[] transformedText = editText.split("\\n");
                    LCXSDK.setGameServerNotificationUrlFilters(transformedText);
                    MessageDialog.show(SampleActivity.this, "PayloadPurchase", JsonUtil.toJSONString(transformedText));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * A successful list replaces the cached productList that clickPurchase picks from.
     */
    public void clickGetProductList() {
        LCXSDK.getProductList(this, new LCXSDK.GetProductListCallback() {
            @Override
            public void onComplete(LCXError error, List<Product> productList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetProductList", null, error);
                    return;
                }
                SampleActivity.this.productList = productList;
                MessageDialog.show(SampleActivity.this, "GetProductList", JsonUtil.toJSONString(productList));
            }
        });
    }

    /**
     * The picker shows product IDs in the same order as productList, so the selected index maps
     * straight back to the Product. The current purchasePayload and zoneId are passed as they
     * stand, and either may still be null.
     */
    public void clickPurchase() {
        if (productList == null || productList.isEmpty()) {
            MessageDialog.show(SampleActivity.this, "Purchase", "productList is null");
            return;
        }
        List<String> productNameList = new ArrayList<>();
        for (Product product : productList) {
            productNameList.add(product.getProductId());
        }
        MessageDialog.showListDialog(SampleActivity.this, "Purchase Products", productNameList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                LCXSDK.purchase(SampleActivity.this, productList.get(which), purchasePayload, zoneId, new LCXSDK.PurchaseResultCallback() {
                    @Override
                    public void onComplete(LCXError error) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "Purchase", null, error);
                            return;
                        }
                        MessageDialog.show(SampleActivity.this, "Purchase", "succeed");
                    }
                });
                // The picker closes right after purchase is started, without waiting for the
                // result callback.
                dialog.dismiss();
            }
        });
    }

    /**
     * Displays the pending transactions returned by the SDK, serialized as JSON.
     */
    public void clickGetIncompletePurchases() {
        LCXSDK.getIncompletePurchases(this, new LCXSDK.GetIncompletePurchasesCallback() {
            @Override
            public void onComplete(final LCXError error, final List<PurchaseTransaction> purchaseTransactionList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetIncompletePurchases", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetIncompletePurchases", JsonUtil.toJSONString(purchaseTransactionList));
            }
        });
    }

    /**
     * Retries with the current zoneId, which is null if the zone dialog was never confirmed.
     */
    public void clickRetryIncompletePurchases() {
        LCXSDK.retryIncompletePurchases(this, zoneId, new LCXSDK.RetryIncompletePurchasesCallback() {
            @Override
            public void onComplete(final LCXError error, final PurchaseResult purchaseResult) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "RetryIncompletePurchases", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "RetryIncompletePurchases", JsonUtil.toJSONString(purchaseResult));
            }
        });
    }

    /**
     * Shows the wallet balance list as JSON, or the error if the call failed.
     */
    public void clickGetWalletBalance() {
        LCXSDK.getWalletBalance(new LCXSDK.GetWalletBalanceCallback() {
            @Override
            public void onComplete(LCXError error, List<WalletBalance> walletBalanceList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetWalletBalance", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetWalletBalance", JsonUtil.toJSONString(walletBalanceList));
            }
        });
    }

    /**
     * The variant without an expiration limit; it shares handleGetUserBalance with the dated
     * variant.
     */
    public void clickGetUserBalance() {
        LCXSDK.getUserBalance(zoneId, new LCXSDK.GetUserBalanceCallback() {
            @Override
            public void onComplete(final LCXError error, final List<UserBalance> balanceList) {
                handleGetUserBalance(SampleActivity.this, error, balanceList);
            }
        });
    }

    /**
     * The entered seconds are added to the current Unix time in seconds: with now = 1000 and the
     * default 18000, the SDK receives 19000. Non-numeric input shows "error: invalid input", and
     * the dialog closes in both cases.
     */
    public void clickGetUserBalanceWithExpirationDate() {
        String secondsStr = "18000";
        MessageDialog.showInputDialog(SampleActivity.this, "GetBalanceWithExpirationDate", new InputInfo("seconds", secondsStr, ""), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                try {
                    long seconds = Long.parseLong(editText);
                    LCXSDK.getUserBalance(System.currentTimeMillis() / 1000 + seconds, zoneId, new LCXSDK.GetUserBalanceCallback() {
                        @Override
                        public void onComplete(final LCXError error, final List<UserBalance> balanceList) {
                            handleGetUserBalance(SampleActivity.this, error, balanceList);
                        }
                    });
                } catch (NumberFormatException e) {
                    MessageDialog.show(SampleActivity.this, "GetUserBalance", "error: invalid input");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shared by both balance actions and checked in order: error first, then an empty list, which
     * gets its own message, then the JSON dump of the balances.
     */
    private void handleGetUserBalance(final Context context, final LCXError error, final List<UserBalance> balanceList) {
        if (error != null) {
            MessageDialog.show(context, "GetUserBalance", null, error);
            return;
        }
        if (balanceList.isEmpty()) {
            MessageDialog.show(context, "GetUserBalance", "balanceList: empty list");
            return;
        }
        MessageDialog.show(context, "GetUserBalance", JsonUtil.toJSONString(balanceList));
    }

    /**
     * The default range is the last 24 hours in Unix seconds, since 60 * 60 * 24 = 86400. For
     * example, now = 100000 gives from = 13600.
     */
    public void clickGetPurchaseSummary() {
        String fromDefault = String.valueOf(System.currentTimeMillis() / 1000 - 60 * 60 * 24);
        String toDefault = String.valueOf(System.currentTimeMillis() / 1000);
        InputInfo inputInfoFrom = new InputInfo("From(UnixTimeSec)", fromDefault, "");
        InputInfo inputInfoTo = new InputInfo("To(UnixTimeSec)", toDefault, "");
        MessageDialog.showDoubleInputDialog(SampleActivity.this, "PurchaseSummary", inputInfoFrom, inputInfoTo, new MessageDialog.OnDoubleInputOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String from, String to) {
                LCXSDK.getPurchaseSummary(Long.parseLong(from), Long.parseLong(to), new LCXSDK.GetPurchaseSummaryCallback() {
                    @Override
                    public void onComplete(LCXError error, List<PurchaseSummary> purchaseSummaryList) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "PurchaseSummary", null, error);
                            return;
                        }
                        // A successful call that returns no summaries is reported as "not found"
                        // rather than as an empty JSON array.
                        if (purchaseSummaryList.isEmpty()) {
                            MessageDialog.show(SampleActivity.this, "PurchaseSummary", "not found");
                            return;
                        }
                        MessageDialog.show(SampleActivity.this, "PurchaseSummary", JsonUtil.toJSONString(purchaseSummaryList));
                    }
                });
                dialog.dismiss();
            }
        });
    }

    /**
     * Caches the returned list for clickSubscribe, just as clickGetProductList does for purchases.
     */
    public void clickGetSubsProductList() {
        LCXSDK.getSubscriptionProductList(this, new LCXSDK.GetSubscriptionProductListCallback() {
            @Override
            public void onComplete(final LCXError error, final List<Product> productList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetSubscriptionProductList", null, error);
                    return;
                }
                SampleActivity.this.subscriptionProducts = productList;
                MessageDialog.show(SampleActivity.this, "GetSubscriptionProductList", JsonUtil.toJSONString(productList));
            }
        });
    }

    /**
     * Uses the same index mapping as clickPurchase, applied to subscriptionProducts. zoneId is
     * passed as is.
     */
    public void clickSubscribe() {
        if (subscriptionProducts == null || subscriptionProducts.isEmpty()) {
            MessageDialog.show(SampleActivity.this, "Subs.Subscribe", "productList is null");
            return;
        }
        List<String> productNameList = new ArrayList<>();
        for (Product product : subscriptionProducts) {
            productNameList.add(product.getProductId());
        }
        MessageDialog.showListDialog(SampleActivity.this, "Subs.Subscribe", productNameList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                LCXSDK.subscribe(SampleActivity.this, subscriptionProducts.get(which), zoneId, new LCXSDK.SubscribeResultCallback() {
                    @Override
                    public void onComplete(final LCXError error) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "Subs.Subscribe", null, error);
                            return;
                        }
                        MessageDialog.show(SampleActivity.this, "Subs.Subscribe", "succeed");
                    }
                });
                dialog.dismiss();
            }
        });
    }

    /**
     * Displays every subscription record serialized as JSON, or the error if the call failed.
     */
    public void clickGetSubscriptionRecords() {
        LCXSDK.getSubscriptionRecords(new LCXSDK.GetSubscriptionRecordCallback() {
            @Override
            public void onComplete(LCXError error, List<SubscriptionRecord> subscriptionRecordList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetSubscriptionRecords", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetSubscriptionRecords", JsonUtil.toJSONString(subscriptionRecordList));
            }
        });
    }

    /**
     * Lists pending subscription transactions as JSON.
     */
    public void clickGetIncompleteSubscriptions() {
        LCXSDK.getIncompleteSubscriptions(this, new LCXSDK.GetIncompleteSubscriptionsCallback() {
            @Override
            public void onComplete(final LCXError error, final List<PurchaseTransaction> purchaseTransactionList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetIncompleteSubscriptions", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetIncompleteSubscriptions", JsonUtil.toJSONString(purchaseTransactionList));
            }
        });
    }

    /**
     * Retries with the current zoneId, following the same pattern as
     * clickRetryIncompletePurchases.
     */
    public void clickRetryIncompleteSubscriptions() {
        LCXSDK.retryIncompleteSubscriptions(this, zoneId, new LCXSDK.RetryIncompleteSubscriptionsResultCallback() {
            @Override
            public void onComplete(final LCXError error, final PurchaseResult purchaseResult) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "RetryIncompleteSubscriptions", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "RetryIncompletePurchases", JsonUtil.toJSONString(purchaseResult));
            }
        });
    }

    /**
     * Shows the recovered store products as JSON.
     */
    public void clickRecoverSubscriptions() {
        LCXSDK.recoverSubscriptions(this, zoneId, new LCXSDK.RecoverSubscriptionsResultCallback() {
            @Override
            public void onComplete(LCXError error, List<SubscriptionStoreProduct> productList) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "RecoverSubscriptions", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "RecoverSubscriptions", JsonUtil.toJSONString(productList));
            }
        });
    }

    /**
     * The listener stays registered with the SDK and shows a toast with the count on each update.
     * Registration has no callback, so "succeed" is shown as soon as the call returns.
     */
    public void clickSetCustomerServiceListener() {
        LCXSDK.setCustomerServiceListener(this, new LCXSDK.CustomerServiceListener() {
            @Override
            public void onUpdate(final int updatedTicketCount) {
                ToastUtils.toast(SampleActivity.this, "Tickets with new messages: " +
                        updatedTicketCount);
            }
        });
        MessageDialog.show(SampleActivity.this, "SetCustomerServiceListener", "succeed");
    }

    /**
     * Opens the SDK's customer service screen; no result is handled here.
     */
    public void clickShowCustomerService() {
        LCXSDK.showCustomerService(SampleActivity.this);
    }

    /**
     * Enum constants are listed through toString and mapped back with valueOf. This round trip
     * works as long as AgreementType does not override toString, because valueOf expects the
     * constant's declared name.
     */
    public void clickShowAgreement() {
        List<String> agreementTypeList = new ArrayList<>();
        for (AgreementType item : AgreementType.values()) {
            agreementTypeList.add(item.toString());
        }
        MessageDialog.showListDialog(SampleActivity.this, "Show agreement", agreementTypeList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                LCXSDK.showAgreement(SampleActivity.this, AgreementType.valueOf(agreementTypeList.get(which)));
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the SDK's account cancellation screen; no result is handled here.
     */
    public void clickShowAccountCancellation() {
        LCXSDK.showAccountCancellation(this);
    }

    /**
     * Uses the same name-to-enum round trip as clickShowAgreement, applied to MenuBarPosition.
     */
    public void clickShowMenuBar() {
        List<String> tmpMenuBarPositionList = new ArrayList<String>();
        for (MenuBarPosition position : MenuBarPosition.values()) {
            tmpMenuBarPositionList.add(position.toString());
        }
        MessageDialog.showListDialog(this, "Show menuBar", tmpMenuBarPositionList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                LCXSDK.showMenuBar(SampleActivity.this, MenuBarPosition.valueOf(tmpMenuBarPositionList.get(which)));
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides the menu bar; no result is handled here.
     */
    public void clickHideMenuBar() {
        LCXSDK.hideMenuBar(this);
    }

    /**
     * The version string is read synchronously and shown as is.
     */
    public void clickGetLCXSDKVersion() {
        MessageDialog.show(this, "getSDKVersion", LCXSDK.getSDKVersion());
    }

    /**
     * The affiliate code string is read synchronously and shown as is.
     */
    public void clickGetAffCode() {
        MessageDialog.show(this, "GetAffCode", LCXSDK.getAffCode());
    }

    /**
     * The boolean result is shown as the text "true" or "false".
     */
    public void clickGetAnalyticsPermission() {
        LCXSDK.getAnalyticsPermission(new LCXSDK.GetAnalyticsPermissionResultCallback() {
            @Override
            public void onComplete(LCXError error, boolean permissionEnabled) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "GetAnalyticsPermission", null, error);
                    return;
                }
                MessageDialog.show(SampleActivity.this, "GetAnalyticsPermission", ""+permissionEnabled);
            }
        });
    }

    /**
     * Row 0 is "true" and row 1 is "false". Parsing the chosen text gives the boolean sent to the
     * SDK.
     */
    public void clickPutAnalyticsPermission() {
        List<String> testPermissionBooleanList = new ArrayList<String>();
        testPermissionBooleanList.add("true");
        testPermissionBooleanList.add("false");
        MessageDialog.showListDialog(SampleActivity.this, "PutAnalyticsPermission", testPermissionBooleanList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                boolean permissionEnabled = Boolean.parseBoolean(testPermissionBooleanList.get(which));
                LCXSDK.putAnalyticsPermission(permissionEnabled, new LCXSDK.PutAnalyticsPermissionResultCallback() {
                    @Override
                    public void onComplete(LCXError error) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "PutAnalyticsPermission", null, error);
                            return;
                        }
                        MessageDialog.show(SampleActivity.this, "PutAnalyticsPermission", "success");
                    }
                });
            }
        });
    }

    /**
     * Builds {eventName, payload: {timestamp, payload2, playerState: {state1}}} for editing. On
     * OK, the edited eventName and the payload object, serialized back to a string, are sent to
     * reportEvent. A missing or wrongly typed key shows "error invalid report".
     */
    public void clickReportEvent() {
        try {
            JSONObject testJson = new JSONObject();
            testJson.put("eventName", "Event");

            JSONObject eventData = new JSONObject();
            eventData.put("timestamp", System.currentTimeMillis() / 1000);
            eventData.put("payload2", "payload test");

            JSONObject playerState = new JSONObject();
            playerState.put("state1", 10);

            eventData.put("playerState", playerState);

            testJson.put("payload", eventData);

            MessageDialog.showInputDialog(SampleActivity.this, "ReportEvent", new InputInfo("", testJson.toString(), "", 1), new MessageDialog.OnOkClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final String editText) {
                    try {
                        JSONObject jsonReport = new JSONObject(editText);
                        String eventName = jsonReport.getString("eventName");
                        JSONObject payloadObject = jsonReport.getJSONObject("payload");
                        // Only the inner payload object is sent, re-serialized, not the wrapper
                        // that holds eventName.
                        LCXSDK.reportEvent(eventName, payloadObject.toString());
                    } catch (JSONException e) {
                        MessageDialog.show(SampleActivity.this, "ReportEvent", "error invalid report");
                        dialog.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and none of the
            // puts above uses either.
            e.printStackTrace();
        }
    }

    /**
     * Sends an ad-style event through putInGameUserInfo with no role info and the text "{}" as the
     * third argument. The user edits the serialized InGameUserInfo JSON, which is parsed back with
     * JsonUtil.toObject.
     */
    public void clickReportAdEvent() {
        InGameUserInfo userInfo = new InGameUserInfo(
                "complete_tutorial",
                null,
                new JSONObject().toString()
        );
        MessageDialog.showInputDialog(
                SampleActivity.this,
                "ReportAdEvent",
                new InputInfo("", JsonUtil.toJSONString(userInfo), "", 1),
                new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final String editText) {
                InGameUserInfo userInfo = JsonUtil.toObject(editText, InGameUserInfo.class);
                LCXSDK.putInGameUserInfo(SampleActivity.this, userInfo, new LCXSDK.PutInGameUserInfoResultCallback() {
                    @Override
                    public void onComplete(final LCXError error) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "ReportAdEvent", null, error);
                        } else {
                            MessageDialog.show(SampleActivity.this, "ReportAdEvent", "succeed");
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Reads the live configuration from the lcxConfiguration field of the object returned by
     * CommonCapabilities.getInstance, through reflection, and shows it as editable JSON. On OK the
     * raw text is saved under "LCXConfiguration" and applied at once through
     * switchLCXConfiguration.
     */
    public void clickPutLCXConfiguration() {
        try {
            // The class is looked up by its string name, so renaming it or its members breaks this
            // only at run time; the exception is caught below and printed.
            Class lCXCapabilities = Class.forName("com.obtarel.lcx.sdk.common.CommonCapabilities");
            Method getInstanceMethod = lCXCapabilities.getDeclaredMethod("getInstance");
            Object lCXCapabilitiesObject = getInstanceMethod.invoke(this);
            Field configurationField = lCXCapabilities.getDeclaredField("lcxConfiguration");
            // setAccessible(true) suspends Java access checks so a non-public field can be read.
            configurationField.setAccessible(true);
            LCXConfiguration configuration = (LCXConfiguration) configurationField.get(lCXCapabilitiesObject);
            MessageDialog.showInputDialog(SampleActivity.this, "PutLCXCapabilities", new InputInfo("", JsonUtil.toJSONString(configuration), "", 1), new MessageDialog.OnOkClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final String editText) {
                    try {
                        // apply() writes to disk asynchronously but updates the in-memory
                        // preferences at once, so switchLCXConfiguration, called next, reads the
                        // new text.
                        getSharedPreferences(LCX_CONFIG_FILE_NAME, MODE_PRIVATE).edit().putString("LCXConfiguration", editText).apply();
                        switchLCXConfiguration(SampleActivity.this);
                    } catch (Exception e) {
                        MessageDialog.show(SampleActivity.this, "PutLCXCapabilities", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can run with any Context. If saved JSON exists, it replaces the configuration,
     * sets initialized to true, stores the context, and derives region and lcxEnv from the server
     * domain. switchSkinEnable runs in every case. Any exception is only printed, and fields
     * written before the failure keep their new values.
     */
    public static void switchLCXConfiguration(Context context) {
        try {
            String configurationJsonStr = context.getSharedPreferences(LCX_CONFIG_FILE_NAME, MODE_PRIVATE).getString("LCXConfiguration", null);
            if (!TextUtils.isEmpty(configurationJsonStr)) {
                Class lCXCapabilities = Class.forName("com.obtarel.lcx.sdk.common.CommonCapabilities");
                Method getInstanceMethod = lCXCapabilities.getDeclaredMethod("getInstance");
                Object lCXCapabilitesObject = getInstanceMethod.invoke(context);

                Field configurationField = lCXCapabilities.getDeclaredField("lcxConfiguration");
                configurationField.setAccessible(true);

                // The configuration comes from the saved JSON text, so edits made in
                // clickPutLCXConfiguration take effect here.
                LCXConfiguration configuration = JsonUtil.toObject(configurationJsonStr, LCXConfiguration.class);
                // The new configuration is stored first, because region and lcxEnv below are
                // derived from it.
                configurationField.set(lCXCapabilitesObject, configuration);

                Field initialized = lCXCapabilities.getDeclaredField("initialized");
                initialized.setAccessible(true);
                initialized.set(lCXCapabilitesObject, true);

                Field context_field = lCXCapabilities.getDeclaredField("context");
                context_field.setAccessible(true);
                // Whatever context the caller passes is stored; from clickPutLCXConfiguration that
                // is this activity.
                context_field.set(lCXCapabilitesObject, context);

                Field region = lCXCapabilities.getDeclaredField("region");
                region.setAccessible(true);

                // With a null configuration, only the configuration, initialized and context
                // fields change; region and lcxEnv keep their previous values.
                if (configuration != null) {
                    String lcxServerDomain = configuration.getLCXServerDomain();
                    // The region is the text after the last dot of the server domain without a
                    // trailing port or slash, for example "a.b.jp:8443/" gives "jp". A domain with
                    // no dot is used whole, since lastIndexOf returns -1.
                    String base = lcxServerDomain.replaceFirst("(:\\d+)?/?$", "");
                    region.set(lCXCapabilitesObject, base.substring(base.lastIndexOf('.') + 1));
                    // getLcxEnv receives the full domain, port and slash included, unlike region,
                    // which uses the stripped form.
                    Method method = lCXCapabilities.getDeclaredMethod("getLcxEnv", String.class);
                    method.setAccessible(true);
                    Object lcxEnv = method.invoke(lCXCapabilitesObject, lcxServerDomain);

                    Field lcxEnvField = lCXCapabilities.getDeclaredField("lcxEnv");
                    lcxEnvField.setAccessible(true);
                    lcxEnvField.set(lCXCapabilitesObject, lcxEnv);
                }
            }
            switchSkinEnable(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Row 0 ("true") stores true and row 1 stores false, computed as which == 0. The value is only
     * saved here; switchSkinEnable reads it when switchLCXConfiguration runs.
     */
    public void clickSetSkinEnable() {
        List<String> skinEnableBooleanList = new ArrayList<String>();
        skinEnableBooleanList.add("true");
        skinEnableBooleanList.add("false");
        MessageDialog.showListDialog(SampleActivity.this, "SetSkinEnable", skinEnableBooleanList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                getSharedPreferences(LCX_CONFIG_FILE_NAME, MODE_PRIVATE).edit().putBoolean("SkinEnable", which == 0).apply();
                ToastUtils.showShortToast(SampleActivity.this, "设置开启/关闭自定义UI需重启应用。");
                dialog.dismiss();
            }
        });
    }

    /**
     * When "SkinEnable" is missing it defaults to false, so the skin data is cleared unless
     * enabling was explicitly saved. Setting the field with a null target only works because
     * mSkinData is static; an enabled skin leaves the data as loaded.
     */
    private static void switchSkinEnable(Context context) {
        try {
            boolean skinEnable = context.getSharedPreferences(LCX_CONFIG_FILE_NAME, MODE_PRIVATE).getBoolean("SkinEnable", false);
            if (!skinEnable) {
                Field sData = Skin.class.getDeclaredField("mSkinData");
                sData.setAccessible(true);
                sData.set(null, new JSONObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the share types, shows the share dialog, requests read permission for the media kind,
     * and shares only when the permission callback's array is null or empty. A null or empty type
     * list stops the flow with a message.
     */
    public void clickShare() {
        LCXSDK.getShareTypes(new LCXSDK.GetShareTypeCallback() {
            @Override
            public void onComplete(final List<String> shareTypeList) {
                if(shareTypeList == null || shareTypeList.isEmpty()) {
                    MessageDialog.show(SampleActivity.this, "Share", "The share type list is empty.");
                    return;
                }
                List<String> shareScene = new ArrayList<>();
                shareScene.add("Share to the conversation, friends");
                shareScene.add("Share to Moments, space");
                List<String> shareContentType = new ArrayList<>();
                shareContentType.add("Image");
                shareContentType.add("Link");
                shareContentType.add("Video");
                MessageDialog.showShareDialog(SampleActivity.this, shareTypeList, shareScene, shareContentType, new MessageDialog.OnShareItemSelected() {
                    @Override
                    public void onSelect(DialogInterface dialog, final String shareType, final int sceneType, final int contentType, final String shareUrl) {
                        // The share dialog closes before the permission request starts.
                        dialog.dismiss();
                        MediaPermissionType mediaPermissionType;
                        // Content type 2 is video
                        if (2 == contentType) {
                            mediaPermissionType = MediaPermissionType.VIDEO;
                        } else {
                            mediaPermissionType = MediaPermissionType.IMAGES;
                        }
                        // Video content asks for video read permission; images and links both ask
                        // for image permission.
                        LCXSDK.registerReadStoragePermission(SampleActivity.this, mediaPermissionType, new LCXSDK.OnRequestPermissionCallback() {
                            @Override
                            public void onRegisterPermissionsComplete(String... permissions) {
                                if (permissions == null || permissions.length == 0) {
                                    share(shareType, sceneType, contentType, shareUrl);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills a ShareObject according to the content type: 0 decodes a copied image file, 1 sets the
     * URL, and 2 sets a copied video path. Any other value returns without sharing. Scene, content
     * type, title and text are set for the three handled cases, then LCXSDK.share is called.
     */
    private void share(String shareType, int sceneType, int contentType, String shareUrl) {
        ShareObject shareObject = new ShareObject();
        shareObject.shareType = shareType;
        // Content types: 0 image, 1 link, 2 video
        switch (contentType) {
            case 0: {
                // The returned path is decoded twice, giving two separate Bitmap objects for the
                // thumbnail and the full image; decodeFile returns null when the file cannot be
                // decoded.
                String imagePath = Utils.copyToInternalStorage(SampleActivity.this, "share/img.jpg", "img.jpg");
                shareObject.thumbImageData = BitmapFactory.decodeFile(imagePath);
                shareObject.imageData = BitmapFactory.decodeFile(imagePath);
                break;
            }
            case 1:
                shareObject.shareUrl = shareUrl;
                // Calling equals on the constant gives false rather than throwing when shareType
                // is null. Only this one share type receives the latest bitmap.
                if ("QQ".equals(shareType)) {
                    Bitmap latestBitmap = Utils.getLatestBitmap(SampleActivity.this);
                    // When no bitmap is found, imageData is left unset and only the URL is shared.
                    if (latestBitmap != null) {
                        shareObject.imageData = latestBitmap;
                    }
                }
                break;
            case 2:
                shareObject.mediaPath = Utils.copyToInternalStorage(SampleActivity.this, "share/video.mp4", "video.mp4");
                break;
            default:
                return;
        }
        shareObject.sceneType = sceneType;
        shareObject.contentType = contentType;
        shareObject.title = "Laplace share title";
        shareObject.text = "Laplace share description";
        // Logs the whole object as JSON before sending, which helps check which fields each
        // content type filled.
        LCXLog.d("share: " + JsonUtil.toJSONString(shareObject));

        LCXSDK.share(SampleActivity.this, shareObject, new LCXSDK.ShareResultCallback() {
            @Override
            public void onComplete(final LCXError error, final String activityType) {
                if (error != null) {
                    MessageDialog.show(SampleActivity.this, "Share", null, error);
                    return;
                }
                // On success, the callback's activityType string is what gets displayed.
                MessageDialog.show(SampleActivity.this, "Share", activityType);
            }
        });
    }

    public void clickShowAchievements() {
        LCXSDK.showAchievements(this, 1234);
    }

    /**
     * Empty input makes no call. This listener never dismisses its dialog in either case.
     */
    public void clickUnlockAchievement() {
        String achievementId = "";
        MessageDialog.showInputDialog(SampleActivity.this, "UnlockAchievement", new InputInfo("achievementId", achievementId, "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    LCXSDK.unlockAchievement(SampleActivity.this, editText);
                }
            }
        });
    }

    /**
     * The sample stores the increment as the string "1"; getInt also accepts numeric strings, so
     * it parses to 1. A non-numeric value such as "x" throws and shows "invalid input".
     */
    public void clickAchievementIncrement() {
        String achievementId = "1";
        String increment = "1";
        JSONObject json = new JSONObject();
        try {
            json.put("achievementId", achievementId);
            json.put("increment", increment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageDialog.showInputDialog(SampleActivity.this, "AchievementIncrement", new InputInfo("", json.toString(), "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                try {
                    JSONObject json = new JSONObject(editText);
                    String achievementId = json.getString("achievementId");
                    // The achievementId is sent exactly as it appears in the edited JSON.
                    int increment = json.getInt("increment");
                    LCXSDK.achievementIncrement(SampleActivity.this, achievementId, increment);
                } catch (JSONException e) {
                    MessageDialog.show(SampleActivity.this, "AchievementIncrement", "invalid input");
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the SDK for an app review prompt; no result is handled here.
     */
    public void clickRequestAppReview() {
        LCXSDK.requestAppReview(this);
    }

    /**
     * Empty input is ignored; otherwise the code is set and "succeed" is shown, since
     * setCountryCode returns nothing to check.
     */
    public void clickSetCountryCode() {
        String countryCode = "";
        MessageDialog.showInputDialog(SampleActivity.this, "SetCountryCode", new InputInfo("countryCode", countryCode, "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    LCXSDK.setCountryCode(editText);
                    MessageDialog.show(SampleActivity.this, "SetCountryCode", "succeed");
                }
            }
        });
    }

    /**
     * parseBoolean gives true only for "true" in any letter case; any other text, such as "yes",
     * requests the non-latest value.
     */
    public void clickGetCountryCode() {
        String latest = "true";
        MessageDialog.showInputDialog(SampleActivity.this, "GetCountryCode", new InputInfo("latest", latest, "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    String result = LCXSDK.getCountryCode(Boolean.parseBoolean(editText));
                    MessageDialog.show(SampleActivity.this, "GetCountryCode", result);
                }
            }
        });
    }

    /**
     * Always sets the flag to true; this menu offers no way to clear it.
     */
    public void clickSetAgreementAccepted() {
        LCXSDK.setAgreementAccepted(true);
        MessageDialog.show(this, "AgreementAccepted", "true");
    }

    /**
     * Empty input is ignored; any other text is passed to openWebPage exactly as typed.
     */
    public void clickOpenWebPage() {
        String defaultUrl = "";
        MessageDialog.showInputDialog(SampleActivity.this, "OpenWebPage", new InputInfo("Web URL", defaultUrl, "", 1), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String editText) {
                if (!TextUtils.isEmpty(editText)) {
                    LCXSDK.openWebPage(SampleActivity.this, editText);
                }
            }
        });
    }

    /**
     * Row 0 is "false" and row 1 is "true". The result text is built by concatenation, so its
     * outer keys are not quoted, while the nested parts are JSON.
     */
    public void clickGetFriendsList() {
        List<String> friendBooleanList = new ArrayList<String>();
        friendBooleanList.add("false");
        friendBooleanList.add("true");
        MessageDialog.showListDialog(SampleActivity.this, "getFriendsList", friendBooleanList, new MessageDialog.OnItemSelectedListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which) {
                boolean onlyFriendGameUser = Boolean.parseBoolean(friendBooleanList.get(which));
                LCXSDK.getFriendsList(SampleActivity.this, onlyFriendGameUser, new LCXSDK.OnGetFriendCallback() {
                    @Override
                    public void onComplete(LCXError error, FacebookUser currentUser, List<FacebookUser> friendsList) {
                        if (error != null) {
                            MessageDialog.show(SampleActivity.this, "getFriendsList", null, error);
                            return;
                        }
                        String resultString = "{user: " + JsonUtil.toJSONString(currentUser) + ", friends: " + JsonUtil.toJSONString(friendsList) + "}";
                        MessageDialog.show(SampleActivity.this, "getFriendsList", resultString);
                    }
                });
            }
        });
    }

    /**
     * Lambdas are used here, so "this" refers to the activity. The request id is kept before the
     * add completes, and a failure shows only the error's message text.
     */
    public void clickAddLocalNotification() {
        MessageDialog.showLocalNotificationDialog(this, localNotificationRequest -> {
            notificationId = localNotificationRequest.getId();
            LCXSDK.addLocalNotification(this, localNotificationRequest, error -> {
                if (error != null) {
                    MessageDialog.show(
                            this,
                            "AddLocalNotification",
                            error.getErrorMessage()
                    );
                } else {
                    MessageDialog.show(
                            this,
                            "AddLocalNotification",
                            "success"
                    );
                }
            });
        });
    }

    /**
     * notificationId is null until clickAddLocalNotification has run, and it is passed on as is.
     * The returned value is shown as text.
     */
    public void clickRemoveLocalNotification() {
        MessageDialog.show(
                SampleActivity.this,
                "RemoveLocalNotification",
                ""+LCXSDK.removeLocalNotification(this, notificationId)
        );
    }

    /**
     * The value returned by removeAllLocalNotifications is shown as text.
     */
    public void clickRemoveAllLocalNotifications() {
        MessageDialog.show(
                SampleActivity.this,
                "RemoveAllLocalNotifications",
                ""+LCXSDK.removeAllLocalNotifications(this)
        );
    }

    /**
     * Reads every stored LocalNotificationEntity straight through DBFetcher instead of through an
     * LCXSDK call, and shows the rows as JSON.
     */
    public void clickQueryAllLocalNotifications() {
        MessageDialog.show(
                SampleActivity.this,
                "QueryAllLocalNotifications",
                ""+JsonUtil.toJSONString(
                        DBFetcher.queryAll(LocalNotificationEntity.class)
                )
        );
    }

    /**
     * Passes the fully qualified class name of FestivalActivity as the icon target.
     */
    public void clickSetAppIcon() {
        LCXSDK.setAppIcon(SampleActivity.this,FestivalActivity.class.getName());
    }

}
