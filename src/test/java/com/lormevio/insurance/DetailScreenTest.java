/*
 * Tests CarInsuranceConfigActivity reached as a user would: open() types 150000 on
 * InsuranceMainActivity, clicks the detail button and builds the detail activity from the intent
 * that click started. One test checks the ten row prices, the seven payout options of one group
 * and how choosing another amount reprices rows. It also checks a tip dialog, collapsing an option
 * group, and the resubmit button's return to the main screen with a new total. The other test
 * checks that unchecking an item that another checked item depends on is refused. Both controllers
 * are fields so tearDown can end them after each test.
 */
package com.lormevio.insurance;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.ui.FNRadioGroup;
import com.lormevio.update.InsuranceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the premium detail screen, opened from the calculator after typing 150000. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    private ActivityController<InsuranceMainActivity> main;
    private ActivityController<CarInsuranceConfigActivity> detail;

    /**
     * main is paused and stopped before the detail activity is set up, in the order a real switch
     * of activities takes. Every test must call this first, since tearDown uses both fields.
     */
    private CarInsuranceConfigActivity open() {
        main = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        shadowOf(main.get()).clearNextStartedActivities(); // the location permission request
        ((EditText) main.get().findViewById(R.id.car_insurance_price_edit)).setText("150000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        main.get().findViewById(R.id.car_insurance_detail_btn).performClick();
        main.pause().stop();
        detail = Robolectric.buildActivity(CarInsuranceConfigActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return detail.get();
    }

    private static String text(CarInsuranceConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        // main was left stopped, by open() or by the test, so only destroy remains for it.
        detail.pause().stop().destroy();
        main.destroy();
    }

    @Test
    public void rowsOptionsTipsGroupsAndRecalculate() {
        CarInsuranceConfigActivity a = open();
        int[] rows = {R.id.insurance_jqx_text, R.id.insurance_dsfzrx_text, R.id.insurance_clssx_text,
                R.id.insurance_qcdqx_text, R.id.insurance_blddpsx_text, R.id.insurance_zrssx_text,
                R.id.insurance_bjmpx_text, R.id.insurance_wgzrx_text, R.id.insurance_csryzrx_text, R.id.insurance_cshhx_text};
        // Unchecked rows show a price too. 2091 is CLSSX 459 + 1632 and 855 is QCDQX 120 + 735,
        // from the calculator's sum.
        String[] prices = {"950", "785", "2091", "855", "375", "225", "575", "157", "50", "400"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(prices[i], text(a, rows[i]));
        }
        FNRadioGroup group = a.findViewById(R.id.insurance_dsfzrx_peifu_group);
        String[] amounts = {"5万", "10万", "15万", "20万", "30万", "50万", "100万"};
        assertEquals(amounts.length, group.getChildCount());
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], ((TextView) group.getChildAt(i)).getText().toString());
            assertEquals(i == 0, ((Checkable) group.getChildAt(i)).isChecked());
        }
        assertEquals("5万", text(a, R.id.insurance_dsfzrx_peifu_group_head_text));

        // Picking 15万 unchecks 5万 and reprices DSFZRX, and the BJMPX and WGZRX rows change with
        // it.
        group.getChildAt(2).performClick();
        assertEquals(false, ((Checkable) group.getChildAt(0)).isChecked());
        assertEquals("15万", text(a, R.id.insurance_dsfzrx_peifu_group_head_text));
        assertEquals("1240", text(a, R.id.insurance_dsfzrx_text));
        assertEquals("666", text(a, R.id.insurance_bjmpx_text));
        assertEquals("248", text(a, R.id.insurance_wgzrx_text));

        a.findViewById(R.id.insurance_clssx_icon).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(a.getString(R.string.car_insurance_clssx_tip),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.dismiss();

        // Each click on the head toggles its options between GONE and VISIBLE.
        View head = a.findViewById(R.id.insurance_cshhx_peifu_group_head_layout);
        View options = a.findViewById(R.id.insurance_cshhx_peifu_group);
        head.performClick();
        assertEquals(View.GONE, options.getVisibility());
        head.performClick();
        assertEquals(View.VISIBLE, options.getVisibility());

        a.findViewById(R.id.car_insurance_resubmit_btn).performClick();
        assertEquals(InsuranceMainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not act on the started intent, so main is restarted and resumed by
        // hand, then the looper runs 400 ms before the total is read.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // 950 + 1240 + 2091 + 855 + 248
        assertEquals("5384元", ((TextView) main.get().findViewById(R.id.insurance_pie_total_text)).getText().toString());
        // Stopped again so that tearDown's destroy follows a stop.
        main.pause().stop();
    }

    @Test
    public void refusedUncheckShowsItsMessageAndStaysChecked() {
        CarInsuranceConfigActivity a = open();
        // ZRSSX is one of the rows not checked by default, so one click checks it.
        a.findViewById(R.id.insurance_zrssx_layout).performClick();
        assertTrue(((Checkable) a.findViewById(R.id.insurance_zrssx_check)).isChecked());
        a.findViewById(R.id.insurance_clssx_layout).performClick();
        assertEquals("自燃损失险需要车辆损失险，请先取消自燃损失险", ShadowToast.getTextOfLatestToast());
        assertTrue(((Checkable) a.findViewById(R.id.insurance_clssx_check)).isChecked());
        // The refusal holds in the InsuranceConfig singleton too, not only in the check box.
        assertTrue(InsuranceConfig.getInstance().isClssxChecked());
    }
}
