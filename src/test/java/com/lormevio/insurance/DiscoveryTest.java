/*
 * Exercises the discovery tab of InsuranceMainActivity under Robolectric. setUp builds the
 * activity, finds the discovery list and drains the one activity the launch starts, so each
 * open(index) returns only what its own click started. The first test checks the three rows
 * present before any save and the intents they start, then saves a new config through
 * DiscoveryConfig and sees the list rebuilt with one row. The second saves five entries whose
 * targets are missing, blank or of other forms, and checks that a click on each starts nothing.
 */
package com.lormevio.insurance;

import android.content.Intent;
import android.view.ViewGroup;

import com.lormevio.update.DiscoveryConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the discovery tab's entries and what a click on one opens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
  private ActivityController<InsuranceMainActivity> main;
  private InsuranceMainActivity activity;
  private ViewGroup list;

  @Before public void setUp() {
    main = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
    activity = main.get();
    list = activity.findViewById(R.id.insurance_discovery_layout);
    shadowOf(activity).getNextStartedActivity(); // the location permission request
  }

  @After public void tearDown() {
    main.pause().stop().destroy();
  }

  /**
   * Clicks the row at index and returns the intent that click started, or null if none;
   * getNextStartedActivity consumes the intent, so a later call never sees an earlier click's
   * intent.
   */
  private Intent open(int index) {
    list.getChildAt(index).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * Wraps the comma-separated entry objects in a config with version 9 and saves it; the tests
   * read the list right after, with no looper idling in between.
   */
  private void save(String entries) {
    DiscoveryConfig.getInstance().saveConfig(activity, "{\"discoverver\":9,\"discoverlist\":[" + entries + "]}");
  }

  @Test public void tabOpensSeededEntriesAndReloadsOnSave() {
    assertEquals(3, list.getChildCount());
    Intent loan = open(1);
    assertEquals(activity.getPackageName(), loan.getComponent().getPackageName());
    assertEquals(LoanWebActivity.class.getName(), loan.getComponent().getClassName());
    assertEquals("", loan.getStringExtra("WEBPAGE_TITLE"));
    assertEquals("http://www.loan.example/5/dk/?qd=chexian&xt=az&wz=", loan.getStringExtra("WEBPAGE_URL"));
    // The third row starts InsuranceWikiActivity; no extras are checked for it.
    assertEquals(InsuranceWikiActivity.class.getName(), open(2).getComponent().getClassName());
    Intent web = open(0);
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("精品推荐", web.getStringExtra("WEBPAGE_TITLE"));
    assertEquals("http://api.example/query/down.html", web.getStringExtra("WEBPAGE_URL"));

    // The saved list replaces the three rows rather than adding to them: one entry gives exactly
    // one child.
    save("{\"title\":\"新\",\"target\":\"https://new.example/\"}");
    assertEquals(1, list.getChildCount());
    assertEquals("新", open(0).getStringExtra("WEBPAGE_TITLE"));
  }

  @Test public void emptyBrokenOrOtherTargetsOpenNothing() {
    // One entry of each kind: an empty object with no target, a blank target, two intent: URIs and
    // a mailto link; the loop below expects each click to start nothing.
    save("{},{\"target\":\" \"},{\"target\":\"intent:#Intent;component=pkg/x\"},"
        + "{\"target\":\"intent:#Intent;i.n=x;end\"},{\"target\":\"mailto:a@b.example\"}");
    for (int i = 0; i < 5; i++) {
      assertNull(open(i));
    }
  }
}
