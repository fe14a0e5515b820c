/*
 * Runs the start-up sync of InsuranceMainActivity against ApiStandIn, which serves a per-test copy
 * of stubs/api/data that tests overwrite file by file with write before starting. Every activity
 * made by start is kept in started, so tearDown destroys them all before stopping the server.
 * Answers arrive on another thread, so await polls a condition while idling the main looper. The
 * dialog count from ShadowDialog and the saved configs mark progress. isNewerVersion is tested
 * directly as a static method.
 */
package com.lormevio.insurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.update.DiscoveryConfig;
import com.lormevio.update.InsuranceConfig;
import com.lormevio.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiStandIn;

import static android.os.Looper.getMainLooper;
import static com.lormevio.insurance.InsuranceMainActivity.isNewerVersion;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the startup sync against the API stand-in, and the update prompt after it. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File data;
  private ApiStandIn api;
  private final List<ActivityController<?>> started = new ArrayList<>();

  @Before public void setUp() throws Exception {
    data = tmp.newFolder();
    // Copying the shared files into a temporary folder lets write change answers without touching
    // stubs/api/data.
    for (File f : new File("stubs/api/data").listFiles()) {
      Files.copy(f.toPath(), new File(data, f.getName()).toPath());
    }
    // Port 0 takes any free port; useFromThisJvm comes before any activity is built so the sync
    // reaches this server.
    api = ApiStandIn.start(data, 0);
    api.useFromThisJvm();
  }

  @After public void tearDown() {
    for (ActivityController<?> c : started) c.pause().stop().destroy();
    api.stop();
  }

  private void write(String name, String json) throws Exception {
    Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
  }

  private InsuranceMainActivity start() {
    ActivityController<InsuranceMainActivity> c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
    started.add(c);
    return c.get();
  }

  /** The answer comes on HttpClient's thread and is posted to the main looper. */
  private static void await(Callable<Boolean> done) throws Exception {
    // Up to 200 rounds of 50 ms, about 10 s. The final assertTrue calls done once more, so a
    // timeout fails the test.
    for (int i = 0; i < 200 && !done.call(); i++) {
      Thread.sleep(50);
      shadowOf(getMainLooper()).idle();
    }
    assertTrue(done.call());
  }

  private static int shown() {
    // Counts every dialog shown so far in the test, dismissed ones included, so the count only
    // grows from start to start.
    return ShadowDialog.getShownDialogs().size();
  }

  @Test public void startSavesConfigsAndPromptsOnceADay() throws Exception {
    InsuranceMainActivity a = start();
    await(() -> shown() == 1);
    // The synced rate config is version 2, and its rates are the ones used in the total below.
    assertEquals(2, InsuranceConfig.getInstance().getRateConfig().getInsuranceVer());
    ((EditText) a.findViewById(R.id.car_insurance_price_edit)).setText("100000");
    // 400 ms of looper time lets the total be recomputed from the entered price; the terms listed
    // below sum to 4151.98, shown rounded as 4152.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    // 950 + 809 + (470 + 1120) + (125 + 500) + 0.22 * 809 with the version 2 rates
    assertEquals("4152元", ((TextView) a.findViewById(R.id.insurance_pie_total_text)).getText().toString());
    ((ViewGroup) a.findViewById(R.id.insurance_discovery_layout)).getChildAt(0).performClick();
    // The first discovery row now comes from the synced discover config, not from the rows present
    // before the sync.
    assertEquals("热门推荐", shadowOf(a).getNextStartedActivity().getStringExtra("WEBPAGE_TITLE"));

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // This update dialog can be cancelled; its positive button starts ACTION_VIEW on the download
    // URL.
    assertTrue(dialog.isShowing() && shadowOf(dialog).isCancelable());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    Intent view = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://api.example/download/app.apk", view.getDataString());

    // Same day: no dialog. A newer discover config marks when the answer has been handled.
    write("discover.json", "{\"discoverver\":5,\"discoverlist\":[]}");
    // A second start on the same day. Only the later discover version shows that its answer was
    // handled.
    start();
    await(() -> DiscoveryConfig.getInstance().getDiscoverInfo(a).getDiscoverVer() == 5);
    // One more sleep and idle gives a late dialog a chance to appear before the count is checked
    // to still be 1.
    Thread.sleep(50);
    shadowOf(getMainLooper()).idle();
    assertEquals(1, shown());
    // Shown on a later day again.
    AppUtils.putString(a, "CHECK_UPDATE_TIME", "2000-01-01");
    start();
    await(() -> shown() == 2);
  }

  @Test public void forcedUpdateShowsOnEveryStartAndCannotBeCancelled() throws Exception {
    // This app answer's dialog is expected on every start and cannot be cancelled.
    write("app.json", "{\"type\":\"1\",\"content\":\"a\",\"url\":\"http://api.example/a.apk\",\"appversion\":\"1.0.1\"}");
    for (int i = 1; i <= 2; i++) {
      start();
      final int n = i;
      // The nth start must raise the shown count to n, with a new, non-cancelable dialog each
      // time.
      await(() -> shown() == n);
      assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
  }

  @Test public void otherCodeToastsDescAndSavesNothing() throws Exception {
    // Code 0 with a desc: the desc is toasted, and neither the app answer nor discover version 9
    // is saved, so version 3 from the copied data stays.
    write("start.json", "{\"code\":0,\"desc\":\"服务维护中\",\"results\":{\"app\":{\"type\":\"1\","
        + "\"content\":\"a\",\"url\":\"u\",\"appversion\":\"9\"},\"config\":{\"discover\":{\"discoverver\":9}}}}");
    InsuranceMainActivity a = start();
    await(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
    // Runs anything still queued after the toast, so a late save or dialog would show up in the
    // checks below.
    shadowOf(getMainLooper()).idle();
    assertNull(AppUtils.getString(a, "LOCAL_APP_UPDATE_CONFIG"));
    assertEquals(3, DiscoveryConfig.getInstance().getDiscoverInfo(a).getDiscoverVer());
    assertEquals(0, shown());
  }

  @Test public void isNewerVersionBranches() {
    assertTrue(isNewerVersion("1.0.0", "1.0.1"));
    assertFalse(isNewerVersion("1.0.1", "1.0.1"));
    assertFalse(isNewerVersion("1.0.1", "1.0.0"));
    // The asserted result shows the second part decides: 0 against 1 makes 1.1.0 newer, whatever
    // the third parts are.
    assertTrue(isNewerVersion("1.0.10", "1.1.0"));
    // An empty or non-numeric version on either side gives false rather than an exception.
    assertFalse(isNewerVersion("", "1.0.1"));
    assertFalse(isNewerVersion("1.0.0", ""));
    assertFalse(isNewerVersion("1.0.0", "1.0.x"));
  }
}
