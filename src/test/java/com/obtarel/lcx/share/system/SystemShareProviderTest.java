package com.obtarel.lcx.share.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.obtarel.lcx.sdk.common.CommonApplication;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class SystemShareProviderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SystemShareProvider provider = new SystemShareProvider();
    private final Object[] result = new Object[2];

    private Intent share(ShareObject shareObject) {
        provider.share(activity, shareObject, (error, activityType) -> {
            result[0] = error;
            result[1] = activityType;
        });
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void linkGoesToThePickedApp() throws Exception {
        ShareObject link = new ShareObject();
        link.contentType = 1;
        link.title = "Laplace";
        link.text = "Come play";
        link.shareUrl = "https://example.com/invite";
        Intent chooser = share(link);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Come play\nhttps://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Laplace", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The share sheet names the app the user picked through the chooser's intent sender.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result[0]);
        assertEquals("com.example.mail", result[1]);
    }

    @Test
    public void imageGoesThroughTheFileProviderAndClosingTheSheetCancels() {
        ShareObject image = new ShareObject();
        image.contentType = 0;
        image.imageData = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        Intent send = share(image).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".lcx.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("cache", uri.getPathSegments().get(0));
        Bitmap shared = BitmapFactory.decodeFile(activity.getCacheDir() + uri.getPath().substring("/cache".length()));
        assertEquals(3, shared.getWidth());
        assertEquals(2, shared.getHeight());

        provider.onActivityResult(activity, 0x5e5d, Activity.RESULT_CANCELED, null);
        assertEquals(LCXCommonErrorCode.USER_CANCEL, ((LCXCommonError) result[0]).errorCode);
    }
}
