/*
 * Checks how a start of InsuranceMainActivity stores a location fix and how LoanWebActivity's
 * FundAndroid bridge reads it back. startWithFix feeds each fix through stub.location.* system
 * properties before starting, and tearDown clears them. The bridge's methods are called by
 * reflection, so only their names and empty parameter lists are relied on.
 */
package com.lormevio.insurance;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lormevio.update.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the start's one location fix, stored on success and read by the web page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @After public void tearDown() {
    // Clearing all three keys keeps a fix set in one test from reaching a start in the next.
    for (String key : new String[]{"type", "city", "citycode"}) System.clearProperty("stub.location." + key);
  }

  /** Starts the app with the given fix (a null type: the stand-in's failure code). */
  private static void startWithFix(String type, String city, String code) {
    if (type != null) System.setProperty("stub.location.type", type);
    else System.clearProperty("stub.location.type");
    System.setProperty("stub.location.city", city);
    System.setProperty("stub.location.citycode", code);
    // A full create-to-destroy cycle, with one idle in between so the main-looper work queued
    // during start has run before teardown.
    ActivityController<InsuranceMainActivity> main = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
    shadowOf(getMainLooper()).idle();
    main.pause().stop().destroy();
  }

  private static Object call(Object bridge, String name) throws Exception {
    // getDeclaredMethod with no parameter types requires a no-argument method declared on the
    // bridge's own class; setAccessible lets it be invoked even if it isn't public.
    Method m = bridge.getClass().getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(bridge);
  }

  @Test public void startStoresCityAndWebBridgeReturnsIt() throws Exception {
    startWithFix("61", "杭州", "179");
    assertEquals("杭州", LocationManager.getLastCityName(app));
    assertEquals("179", LocationManager.getLastCityCode(app));
    // Started with only a URL extra; the bridge is looked up on the activity's web_view.
    LoanWebActivity web = Robolectric.buildActivity(LoanWebActivity.class,
        new Intent().putExtra("WEBPAGE_URL", "http://www.loan.example/")).setup().get();
    Object bridge = shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("FundAndroid");
    assertEquals("杭州", call(bridge, "jsGetAdname"));
    assertEquals("179", call(bridge, "jsGetAdcode"));
  }

  @Test public void failedFixKeepsEarlierCity() {
    startWithFix("61", "杭州", "179");
    // The second start reports a failed fix with other city values, and the values stored by the
    // first start remain.
    startWithFix(null, "上海", "289");
    assertEquals("杭州", LocationManager.getLastCityName(app));
    assertEquals("179", LocationManager.getLastCityCode(app));
  }
}
