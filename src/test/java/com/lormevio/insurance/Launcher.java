/*
 * Reads the api.data system property, defaulting to stubs/api/data, as the folder the server
 * answers from. After rendering, it also prints the versions of the rate and discover configs that
 * the start-up saved and the last stored city name and code. api.stop sits in finally, so the
 * server is stopped even if a step in between throws.
 */
package com.lormevio.insurance;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.model.DiscoverInfo;
import com.lormevio.model.InsuranceProduct;
import com.lormevio.update.DiscoveryConfig;
import com.lormevio.update.InsuranceConfig;
import com.lormevio.update.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.api.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric (the host here), against the API
 * stand-in: writes a PNG of the screen into target/ and prints the texts on it. It asserts nothing
 * and is not part of the test run (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take a free port; useFromThisJvm must come before the activity is
        // built so that its start-up requests reach this server.
        ApiStandIn api = ApiStandIn.start(new File(System.getProperty("api.data", "stubs/api/data")), 0);
        api.useFromThisJvm();
        try {
            InsuranceMainActivity activity = Robolectric.buildActivity(InsuranceMainActivity.class).setup().get();
            // The start-up sync answers on its own thread and posts back to the main looper.
            for (int i = 0; i < 30; i++) {
                // 30 rounds of a real 100 ms sleep, then 100 ms of looper time: network threads
                // get real time, and delayed posts on the main looper get simulated time, about 3
                // s each.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = activity.getWindow().getDecorView();
            // With the w360dp-h640dp-xxhdpi qualifiers and xxhdpi's factor of 3, the screen is
            // 1080 by 1920 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
            printTexts(root);
            // The latest dialog may be null or already dismissed; only one still showing is
            // printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            InsuranceProduct rates = InsuranceConfig.getInstance().getRateConfig();
            DiscoverInfo discover = DiscoveryConfig.getInstance().getDiscoverInfo(activity);
            // A config that was never saved prints "-" instead of a version.
            System.out.println("Saved configs: insurancever " + (rates == null ? "-" : rates.getInsuranceVer())
                    + ", discoverver " + (discover == null ? "-" : discover.getDiscoverVer()));
            System.out.println("Location: " + LocationManager.getLastCityName(activity) + " " + LocationManager.getLastCityCode(activity));
        } finally {
            api.stop();
        }
    }

    private static void printTexts(View view) {
        // Skips a view that isn't shown or has no visible area on screen, together with its whole
        // subtree, so only visible texts print; the rest is visited depth first in child order.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
