/*
 * Adds CarInsuranceResultFragment to a running InsuranceMainActivity, once with a CalcResult in
 * its arguments and once with none. It checks the total, the pie slice count, what the resubmit
 * and detail buttons do, and the error toast when no result is given. add commits with commitNow
 * into android.R.id.content, so the fragment's view exists as soon as add returns.
 */
package com.lormevio.insurance;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the result fragment inside the main screen, which is its CalcController. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Test
    public void showsItsResultAndRestartsOrOpensDetails() {
        ActivityController<InsuranceMainActivity> c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        InsuranceMainActivity a = c.get();
        shadowOf(a).clearNextStartedActivities(); // the location permission request
        CarInsuranceResultFragment.CalcResult result = new CarInsuranceResultFragment.CalcResult();
        // Two values give two pie slices and a total of 950 + 3050 = 4000, shown with the currency
        // suffix.
        result.setValues(new double[]{950, 3050});
        Bundle args = new Bundle();
        args.putSerializable("PARAM_CAR_INSURANCE_CALC_RESULT_DATA", result);
        View v = add(a, args);
        // A result was supplied, so no error toast has been shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        // 300 ms of looper time lets the delayed display work finish before the total text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("4000元", ((TextView) v.findViewById(R.id.insurance_pie_total_text)).getText().toString());
        // The pie keeps its slices in a private field named slices, read here by reflection.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(v.findViewById(R.id.insurance_pie), "slices")).size());

        ViewPager pager = a.findViewById(R.id.insurance_pager);
        // Moving to page 1 first makes the resubmit button's return to page 0 a visible change.
        pager.setCurrentItem(1);
        v.findViewById(R.id.car_insurance_resubmit_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
        v.findViewById(R.id.car_insurance_detail_btn).performClick();
        assertEquals(CarInsuranceConfigActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Null arguments carry no result, so the fragment shows the error toast instead.
        add(a, null);
        assertEquals("页面错误，没有获取到计算结果", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    private static View add(InsuranceMainActivity a, Bundle args) {
        CarInsuranceResultFragment f = new CarInsuranceResultFragment();
        f.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }
}
