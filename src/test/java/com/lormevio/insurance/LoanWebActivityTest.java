/*
 * Tests LoanWebActivity through the objects it gives its WebView: the JavaScript bridge registered
 * as FundAndroid and the WebChromeClient. The first test seeds the stored city, reads it back
 * through the bridge's getters, and checks that the bridge's go-back and close calls take effect
 * once the main looper runs. The second walks the file chooser through a cancel, a refused
 * permission, a gallery pick and a cancelled camera, counting what one ValueCallback receives,
 * then answers the geolocation prompt. Activities registered with ShadowPackageManager give the
 * pick and capture intents an app to resolve to.
 */
package com.lormevio.insurance;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.lormevio.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanWebActivityTest {

    private LoanWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanWebActivity.class)
                .putExtra("WEBPAGE_TITLE", "贷款").putExtra("WEBPAGE_URL", "http://api.example/loan.html");
        // setup runs the activity through create, start and resume, so the page load and the
        // bridge are in place when it returns.
        return Robolectric.buildActivity(LoanWebActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Called after each bridge call or dialog action, so the work they post to the main thread
        // has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsPageWithTitleAndBridge() {
        // The bridge returns these two stored keys as jsGetAdcode and jsGetAdname.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "LAST_LOCATION_CITY_CODE", "440300");
        AppUtils.putString(RuntimeEnvironment.getApplication(), "LAST_LOCATION_CITY_NAME", "深圳市");
        LoanWebActivity activity = open();
        assertEquals("http://api.example/loan.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("贷款", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        LoanWebActivity.JsInterface bridge =
                (LoanWebActivity.JsInterface) shadowOf(activity.webView).getJavascriptInterface("FundAndroid");
        assertEquals("440300", bridge.jsGetAdcode());
        assertEquals("深圳市", bridge.jsGetAdname());
        // The source and the app version come back as the fixed values asserted here.
        assertEquals("801", bridge.jsGetSource());
        assertEquals("1.0.0", bridge.jsGetAppVersion());
        // Making the WebView report history lets jsCallGoBack count exactly one goBack while the
        // activity stays open; jsCallClose then finishes it.
        shadowOf(activity.webView).setCanGoBack(true);
        bridge.jsCallGoBack();
        idle();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        bridge.jsCallClose();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserAndGeolocation() throws Exception {
        LoanWebActivity activity = open();
        WebChromeClient client = shadowOf(activity.webView).getWebChromeClient();
        // Collects every value the page callback receives. Each chooser opening ends in exactly
        // one answer, so the list's size counts the answers so far and its index picks one.
        final List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                results.add(value);
            }
        };

        // Cancelled: the page gets an empty result.
        assertTrue(client.onShowFileChooser(activity.webView, page, null));
        // The chooser shows its own source dialog. Each step below reaches it through
        // ShadowDialog.getLatestDialog, and cancelling it answers the page with null.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(1, results.size());
        assertNull(results.get(0));

        // Album without the camera permission: it is asked for; refused, the page gets an empty result.
        client.onShowFileChooser(activity.webView, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
        // The permission request uses code 100, which the test then feeds back, together with a
        // denial, to onRequestPermissionsResult.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A refusal leaves the dialog open; cancelling it delivers the second answer, null.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(2, results.size());
        assertNull(results.get(1));

        // Album with the permission and a picker app: the picked file reaches the page.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName picker = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(picker, filter);
        client.onShowFileChooser(activity.webView, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult delivers RESULT_OK with the picked file URI to the activity's result
        // handling; the third answer carries that URI, compared below as a File path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        Uri picked = results.get(2)[0];
        assertEquals("file", picked.getScheme());
        assertEquals(new File("/sdcard/DCIM/a.jpg"), new File(picked.getPath()));

        // Camera, cancelled in the camera app: the page gets an empty result, not the unwritten file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted just above and a handler registered for
        // ACTION_IMAGE_CAPTURE, the camera choice starts the capture intent for a result.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        client.onShowFileChooser(activity.webView, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_camero).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with no data makes the fourth answer null, not a URI for the capture
        // file.
        assertEquals(4, results.size());
        assertNull(results.get(3));

        // Geolocation: the prompt's confirm allows the origin, not retained.
        final List<String> answers = new ArrayList<>();
        // The callback records each answer as one "origin allow retain" string; clicking the
        // prompt's positive button answers once with allow true and retain false.
        client.onGeolocationPermissionsShowPrompt("http://api.example", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[http://api.example true false]", answers.toString());
    }
}
