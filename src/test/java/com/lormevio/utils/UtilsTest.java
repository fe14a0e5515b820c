/*
 * Checks the helpers for numbers and dates. Covers parsing with its fallbacks, price and amount
 * formatting, the price field's input filters with a parse, format and parse round trip, and day
 * differences across a clock change.
 */
package com.lormevio.utils;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void numberParsingAndFormatting() {
        assertNull(NumberUtils.toDouble(null));
        assertNull(NumberUtils.toDouble(""));
        assertNull(NumberUtils.toDouble("NaN"));
        assertNull(NumberUtils.toDouble("1d"));
        assertEquals(1000.0, NumberUtils.toDouble(" 1e3 "), 0);
        assertEquals(0.0, NumberUtils.parseDouble("abc"), 0);
        assertEquals(-1.5, NumberUtils.parseDouble("-1.5"), 0);
        assertEquals(123, NumberUtils.parseVersion("123"));
        // Non-integers and values past int range both give -1.
        assertEquals(-1, NumberUtils.parseVersion("1.2.3"));
        assertEquals(-1, NumberUtils.parseVersion("99999999999"));
        assertEquals(2, NumberUtils.parseIndex("2", 0));
        assertEquals(5, NumberUtils.parseIndex(null, 5));
        assertEquals(0, NumberUtils.parseIndex("x", 0));
        // 2090.5 gives 2091, so halves round up rather than to even.
        assertEquals("2091", NumberUtils.formatPrice(2090.5, 0));
        // Amounts of ten thousand and up are shown in 万, dropping trailing zeros (5万, 1.5万);
        // smaller ones stay plain.
        assertEquals("5万", NumberUtils.formatAmount(50000));
        assertEquals("1.5万", NumberUtils.formatAmount(15000));
        assertEquals("100万", NumberUtils.formatAmount(1000000));
        assertEquals("2000", NumberUtils.formatAmount(2000));
    }

    @Test
    public void priceFieldFilters() {
        // The price field as CarInsuranceFragment sets it up.
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(7)});
        edit.setText("12.34");
        // A third decimal is refused, so the text is unchanged.
        edit.getText().append("5");
        assertEquals("12.34", edit.getText().toString());
        edit.getText().insert(0, "9");
        assertEquals("912.34", edit.getText().toString());
        edit.setText("1234");
        // A point here would leave three decimals (1.234), so the insert is refused.
        edit.getText().insert(1, ".");
        assertEquals("1234", edit.getText().toString());
        // A typed price put back into the field reads back as the same price.
        for (String typed : new String[]{"1234567", "9999.99", "0.01", "12.50", "0.1"}) {
            double price = NumberUtils.parseDouble(typed);
            edit.setText(NumberUtils.formatDecimal(price, 2));
            assertEquals(typed, price, NumberUtils.parseDouble(edit.getText().toString()), 0);
        }
    }

    @Test
    public void dateDifference() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with summer time: a calendar day is still one day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(86400000L, DateUtils.getDiffMillis("yyyy-MM-dd", "2024-03-10", "2024-03-11"));
            // A later start gives a negative result: January's 31 days.
            assertEquals(-31 * 86400000L, DateUtils.getDiffMillis("yyyy-MM-dd", "2024-02-01", "2024-01-01"));
        } finally {
            // Restores the default zone so later tests see the one they started with.
            TimeZone.setDefault(zone);
        }
    }
}
