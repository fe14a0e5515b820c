package com.lormevio.insurance;

import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Job 2: the main screen's two tabs, and the styleable order the pie and refresh views read. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabStylesFollowThePage() {
        ActivityController<InsuranceMainActivity> c = Robolectric.buildActivity(InsuranceMainActivity.class).setup();
        InsuranceMainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.insurance_pager);
        assertTabs(a, 0);
        a.findViewById(R.id.discovery_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTabs(a, 1);
        pager.setCurrentItem(0);
        assertTabs(a, 0);
        c.pause().stop().destroy();
    }

    private static void assertTabs(InsuranceMainActivity a, int selected) {
        int[] texts = {R.id.car_insurance_text, R.id.discovery_text};
        int[] images = {R.id.car_insurance_img, R.id.discovery_img};
        int[][] icons = {{R.drawable.tab_carinsurance_unselect, R.drawable.tab_carinsurance_select},
                {R.drawable.tab_discovery_unselect, R.drawable.tab_discovery_select}};
        View tabs = a.findViewById(R.id.insurance_pager_titles);
        for (int i = 0; i < 2; i++) {
            boolean on = i == selected;
            assertEquals(ContextCompat.getColor(a, on ? R.color.text_tab_selected_color : R.color.text_tab_unselected_color),
                    ((TextView) tabs.findViewById(texts[i])).getCurrentTextColor());
            assertEquals(ContextCompat.getDrawable(a, icons[i][on ? 1 : 0]).getConstantState(),
                    ((ImageView) tabs.findViewById(images[i])).getDrawable().getConstantState());
        }
    }

    @Test
    public void styleableArraysKeepTheReadOrder() {
        InsuranceMainActivity a = Robolectric.buildActivity(InsuranceMainActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ringWidth, "1px").addAttribute(R.attr.pieTextSize, "2px")
                .addAttribute(R.attr.pieTextColor, "#ff000003").addAttribute(R.attr.labelOffset, "4px")
                .addAttribute(R.attr.radiusRatio, "0.5").addAttribute(R.attr.strokeRatio, "0.25")
                .addAttribute(R.attr.pieProgress, "7")
                .addAttribute(R.attr.autoLoadMore, "false").addAttribute(R.attr.loadMoreEnabled, "true").build();
        TypedArray pie = a.obtainStyledAttributes(attrs, ResourceIds.Styleable.FundFormPieView);
        assertEquals(1, pie.getDimensionPixelSize(0, 0));
        assertEquals(2, pie.getDimensionPixelSize(1, 0));
        assertEquals(0xff000003, pie.getColor(2, 0));
        assertEquals(4, pie.getDimensionPixelOffset(3, 0));
        assertEquals(0.5f, pie.getFloat(4, 0), 0);
        assertEquals(0.25f, pie.getFloat(5, 0), 0);
        assertEquals(7f, pie.getFloat(6, 0), 0);
        TypedArray more = a.obtainStyledAttributes(attrs, ResourceIds.Styleable.cxAutoLoadMoreLayout);
        assertEquals(false, more.getBoolean(0, true));
        assertEquals(true, more.getBoolean(1, false));
    }
}
