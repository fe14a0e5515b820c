/*
 * Checks that the labels and icons of InsuranceMainActivity's two tabs follow the pager's current
 * page, whether the page changes through a tab click or by setting the pager directly. assertTabs
 * takes the two tabs in order and compares each one's text color and its icon's drawable constant
 * state with the selected or unselected resources.
 */
package com.lormevio.insurance;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Job 2: the main screen's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabStylesFollowThePage() {
        ActivityController<InsuranceMainActivity> c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        InsuranceMainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.insurance_pager);
        assertTabs(a, 0);
        // Clicking the discovery tab must move the pager to page 1 and restyle both tabs.
        a.findViewById(R.id.discovery_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTabs(a, 1);
        // Setting the pager directly must restyle the tabs as well, not only a click.
        pager.setCurrentItem(0);
        assertTabs(a, 0);
        c.pause().stop().destroy();
    }

    private static void assertTabs(InsuranceMainActivity a, int selected) {
        int[] texts = {R.id.car_insurance_text, R.id.discovery_text};
        int[] images = {R.id.car_insurance_img, R.id.discovery_img};
        // icons[i][0] is tab i's unselected icon and icons[i][1] its selected one, picked by on ?
        // 1 : 0.
        int[][] icons = {{R.drawable.tab_carinsurance_unselect, R.drawable.tab_carinsurance_select},
                {R.drawable.tab_discovery_unselect, R.drawable.tab_discovery_select}};
        View tabs = a.findViewById(R.id.insurance_pager_titles);
        for (int i = 0; i < 2; i++) {
            boolean on = i == selected;
            assertEquals(ContextCompat.getColor(a, on ? R.color.text_tab_selected_color : R.color.text_tab_unselected_color),
                    ((TextView) tabs.findViewById(texts[i])).getCurrentTextColor());
            // Compared by constant state because each getDrawable call returns a new Drawable,
            // while drawables loaded from the same resource share one constant state.
            assertEquals(ContextCompat.getDrawable(a, icons[i][on ? 1 : 0]).getConstantState(),
                    ((ImageView) tabs.findViewById(images[i])).getDrawable().getConstantState());
        }
    }
}
