/*
 * Drives the calculator on InsuranceMainActivity through Robolectric. The detail button refuses an
 * empty or zero price with a toast and starts nothing. A price of 150000 fills the total and a
 * two-slice pie, a click on the seats layout lowers the total, and the detail button then opens
 * CarInsuranceConfigActivity. Re-initialising InsuranceConfig before building a second activity
 * acts as a new process and shows that the typed price was saved.
 */
package com.lormevio.insurance;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.update.InsuranceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the calculator tab's price, seat type, chart, total and detail button. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void priceAndSeatsDriveTheChartAndTheDetailButton() {
        ActivityController<InsuranceMainActivity> c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        InsuranceMainActivity a = c.get();
        EditText price = a.findViewById(R.id.car_insurance_price_edit);
        View detail = a.findViewById(R.id.car_insurance_detail_btn);
        // Cleared so the null check below sees only what the two detail clicks started.
        shadowOf(a).clearNextStartedActivities(); // the location permission request
        detail.performClick();
        assertEquals("请输入裸车价格", ShadowToast.getTextOfLatestToast());
        price.setText("0");
        detail.performClick();
        assertEquals("裸车价格必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        price.setText("150000");
        // Advances the main looper 400 ms so that work posted by the price change has run before
        // the total is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // JQX 950 + DSFZRX 785 + CLSSX 459 + 1632 + QCDQX 120 + 735 + WGZRX 157 (seeded rates, six seats or fewer)
        assertEquals("4838元", ((TextView) a.findViewById(R.id.insurance_pie_total_text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.insurance_pie_layout).getVisibility());
        // The chart's slices are read from its private field by reflection.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(a.findViewById(R.id.insurance_pie), "slices")).size());

        a.findViewById(R.id.car_insurance_seats_layout).performClick();
        // The new items sum to 4647.4, which the total shows without the fraction as 4647.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // more seats: DSFZRX 672, QCDQX 140 + 660, WGZRX 134.4
        assertEquals("4647元", ((TextView) a.findViewById(R.id.insurance_pie_total_text)).getText().toString());

        detail.performClick();
        assertEquals(CarInsuranceConfigActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The first activity is destroyed before a second one is built below.
        c.pause().stop().destroy();

        // A new process loads the saved choices again.
        InsuranceConfig.getInstance().init(RuntimeEnvironment.getApplication());
        c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        assertEquals("150000", ((EditText) c.get().findViewById(R.id.car_insurance_price_edit)).getText().toString());
        c.pause().stop().destroy();
    }
}
