/*
 * Extends WebActivity to host loan web pages with file, content and geolocation access. Location
 * prompts from a page go through a confirm dialog. A file chooser request from a page starts the
 * camera or the album. onShowFileChooser keeps the page's callback, showImageChooser starts an
 * activity with a request code, and onActivityResult turns the returned data or the saved
 * cameraImagePath into URIs for that callback. cancelUpload answers any pending callback with null
 * after a refusal, cancel or failed capture. A JavaScript bridge named FundAndroid exposes
 * location, source and version values, plus close and back actions that run on the main thread.
 */
package com.lormevio.insurance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.utils.AppUtils;
import com.lormevio.utils.ContextUtils;
import com.lormevio.utils.DateUtils;
import com.lormevio.utils.FileUtils;
import com.lormevio.utils.SchemeChecker;
import com.lormevio.logging.AppLog;
import com.lormevio.ui.PhotoChooseDialog;
import com.lormevio.update.LocationManager;

import java.io.File;
import java.util.Date;

/*
 * H5贷款页面
 */

public class LoanWebActivity extends WebActivity {

    /**
     * Main-looper handler that JsInterface uses, because JavascriptInterface methods are called on
     * a WebView background thread and cannot touch the activity or the WebView directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Put in front of local file paths to build the file URIs that are handed back to the page.
     */
    private final String filePrefix = "file:///";

    /**
     * Single-URI chooser callback that request codes 13 and 14 answer. It is set to null after it
     * has been answered, so a later cancelUpload does not answer it again.
     */
    private ValueCallback<Uri> uploadCallback;

    /**
     * URI-array callback that onShowFileChooser stores and request codes 12 and 15 answer. It is
     * set to null after each answer.
     */
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    /**
     * Absolute path chosen by openCamera before the capture starts. Results for codes 12 and 13
     * report this path when the camera returns no usable data.
     */
    private String cameraImagePath;

    @Override
    @SuppressLint("setJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setGeolocationEnabled(true);
        // Geolocation permissions are stored under the app's private files directory.
        settings.setGeolocationDatabasePath(getFilesDir().getPath());
        webView.setWebChromeClient(new LoanChromeClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void addJsBridge() {
        super.addJsBridge();
        // The base bridge is registered first, and then this screen's own interface is added under
        // the name FundAndroid.
        webView.addJavascriptInterface(new JsInterface(), "FundAndroid");
    }

    private class LoanChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Every way out of the dialog invokes the callback exactly once: cancel, confirm, or
            // dismissing it. The retain argument is false, so the decision is not remembered and
            // the next request asks again.
            new AlertDialog.Builder(LoanWebActivity.this)
                    .setTitle(getString(R.string.dialog_title_tip))
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            AppLog.printf("onShowFileChooser 5.0+");
            // The page's callback is kept until a result or cancellation arrives. Returning true
            // tells the WebView that the app will answer it.
            uploadCallbackAboveL = filePathCallback;
            showImageChooser(true);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            AppLog.print("processs:" + newProgress);
            // At 100 the bar is hidden. Below 100 it is shown again if it was hidden, and its
            // progress is updated.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only while no title has been set, so an existing title is
            // kept and the first title received after that stays.
            if (TextUtils.isEmpty(LoanWebActivity.this.title)) {
                LoanWebActivity.this.title = title;
                setTitle(title);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // A popup window is served by a child WebView that is attached to the current view and
            // returned through the transport message. Its client sends every URL it would load to
            // an outside ACTION_VIEW activity instead. Errors such as no matching app are ignored,
            // and true is returned so the child never loads the URL itself.
            WebView newWebView = new WebView(LoanWebActivity.this);

            view.addView(newWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(newWebView);

            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {

                    }
                    return true;
                }
            });
            return true;
        }
    }

    private boolean checkCameraPermission() {
        boolean isGranted = true;
        // Returns true only when the permission is already granted. Otherwise it shows the
        // explanation dialog if a rationale is due, or requests the permission with code 100. It
        // then returns false so the caller does not open the camera or album now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 100);
            }
            isGranted = false;
        }
        return isGranted;
    }

    private void openAlbum(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Checking resolveActivity first avoids ActivityNotFoundException when no gallery app
        // exists; a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    private void openCamera(int requestCode) {
        if (SchemeChecker.isSdCardAvailable()) {
            // The file name is the current time down to the second, so two captures within the
            // same second use the same path.
            cameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/DCIM/Camera/" + DateUtils.formatDate(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
            File file = FileUtils.getFile(cameraImagePath);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before Android N, a plain file URI is passed to the camera. From N onward, file URIs
            // in intents throw FileUriExposedException, so a FileProvider content URI is sent with
            // read and write grants. The size limit extra is only set in that branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, ContextUtils.getFileProviderAuthority(this), file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
            }
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, requestCode);
            } else {
                showToast("手机中未安装拍照应用.");
            }
        } else {
            showToast("无法访问SD卡");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 100, the camera request from checkCameraPermission, a grant or a denial that
        // still allows a rationale both cancel the pending upload. A denial with no rationale left
        // shows the settings dialog. For code 101, every result must be granted before the album
        // opens with code 11.
        switch (requestCode) {
            case 100:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cancelUpload();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    showPermissionDialog();
                } else {
                    cancelUpload();
                }
                break;
            case 101:
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    openAlbum(11);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imgPath = "";
        // Codes 12 and 13 are camera results, and 15 and 14 are album results. Codes 12 and 15
        // answer the array callback; codes 13 and 14 answer the single-URI callback.
        switch (requestCode) {
            case 12:
                //android 5.0
                AppLog.printf("REQUEST_CODE_CAMERA_LOLLIPOP");
                if (resultCode != RESULT_OK) {
                    cancelUpload();
                    break;
                }
                if (uploadCallbackAboveL != null) {
                    Uri[] uris = null;
                    // Null data means the camera wrote to the EXTRA_OUTPUT file, so the saved path
                    // is reported. If data is present but its data string is null, uris stays null
                    // and the page receives null.
                    if (data == null) {
                        uris = new Uri[]{Uri.parse(filePrefix + cameraImagePath)};
                    } else {
                        String dataStr = data.getDataString();
                        if (dataStr != null) {
                            uris = new Uri[]{Uri.parse(data.getDataString())};
                        }
                    }
                    uploadCallbackAboveL.onReceiveValue(uris);
                    uploadCallbackAboveL = null;
                }
                break;
            case 13:
                if (resultCode != RESULT_OK) {
                    cancelUpload();
                    break;
                }
                if (uploadCallback != null) {
                    // A successful result for code 13 always reports the saved camera path and
                    // ignores the returned data.
                    uploadCallback.onReceiveValue(Uri.parse(filePrefix + cameraImagePath));
                    uploadCallback = null;
                }
                break;
            case 15:
                //android 5.0
                AppLog.printf("REQUEST_CODE_ALBUM_LOLLIPOP");
                // No result code is checked here. A cancelled pick with null data answers null,
                // and a picked content URI is turned into a file path by FileUtils.getPath before
                // the prefix is added.
                if (uploadCallbackAboveL != null) {
                    if (data != null) {
                        imgPath = FileUtils.getPath(this, data.getData());
                        uploadCallbackAboveL.onReceiveValue(new Uri[]{Uri.parse(filePrefix + imgPath)});
                    } else {
                        uploadCallbackAboveL.onReceiveValue(null);
                    }
                    uploadCallbackAboveL = null;
                }
                break;
            case 14:
                if (uploadCallback != null) {
                    // Without data, imgPath stays "", so the callback receives a URI made of the
                    // prefix alone.
                    if (data != null) {
                        imgPath = FileUtils.getPath(this, data.getData());
                    }
                    uploadCallback.onReceiveValue(Uri.parse(filePrefix + imgPath));
                    uploadCallback = null;
                }
                break;
        }
    }

    private void showPermissionDialog() {
        // Each way out of the dialog ends the pending upload so the page is not left waiting.
        // Confirm also opens the app settings screen so the user can grant the permission there.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_tip))
                .setMessage(getString(R.string.camera_permission_tip))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelUpload();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContextUtils.openAppSettings(LoanWebActivity.this);
                        cancelUpload();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelUpload();
                    }
                })
                .show();
    }

    private void showImageChooser(final boolean isLollipop) {
        // Choice 1 opens the camera and choice 2 opens the album. Both require the camera
        // permission first, and if it is not granted the chooser callback stays pending until the
        // permission flow ends. isLollipop picks codes 12 and 15 rather than 13 and 14. Cancelling
        // the dialog clears any pending callback.
        PhotoChooseDialog dialog = new PhotoChooseDialog(this);
        dialog.setPhotoListener(new PhotoChooseDialog.PhotoChooseListener() {
            @Override
            public void onChoose(int type) {
                switch (type) {
                    case 1:
                        if (checkCameraPermission()) {
                            if (isLollipop) {
                                openCamera(12);
                            } else {
                                openCamera(13);
                            }
                        }
                        break;
                    case 2:
                        if (checkCameraPermission()) {
                            if (isLollipop) {
                                openAlbum(15);
                            } else {
                                openAlbum(14);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCancelListener(new PhotoChooseDialog.CancelCallback() {
            @Override
            public void onCancelled() {
                cancelUpload();
            }
        });
        dialog.setTitleText(getString(R.string.dialog_title_choose_photo));
    }

    /**
     * 拍照或选择相册失败或取消后，以空结果通知webView结束本次选择
     */
    private void cancelUpload() {
        // Both callbacks are checked because either kind may be pending. Each one is answered with
        // null once and then cleared.
        if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(null);
            uploadCallbackAboveL = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    final class JsInterface {

        @JavascriptInterface
        public String jsGetAdcode() {
            // Returns the last city code that LocationManager stored for this context.
            return LocationManager.getLastCityCode(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetAdname() {
            return LocationManager.getLastCityName(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetSource() {
           // The numeric source from the app info is returned as a string so that the JavaScript
           // side receives text.
           return String.valueOf( AppUtils.getSmInfo(LoanWebActivity.this).getSource());
        }

        @JavascriptInterface
        public String jsGetAppVersion(){
            return AppUtils.getAppVersionName(LoanWebActivity.this);
        }

        @JavascriptInterface
        public void jsCallClose() {
            // finish is posted to the main thread because this method runs on the WebView's bridge
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void jsCallGoBack() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Goes back in the web history when possible, and otherwise closes the screen,
                    // so the first page's back action leaves the activity.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

    }

}
