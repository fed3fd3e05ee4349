/*
 * Robolectric tests of CalculatorActivity. Each test adds rows through the options menu, types
 * prices and ticks refund options, presses calculate, and then compares each row's result and the
 * overall total against the formatted string resources.
 */
package com.jalrenix.fo4book;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenix.fo4book.activity.CalculatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void netPriceOfTwoRowsWithRefunds() {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // The plus item adds one row to the one the screen starts with, which makes two.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.btn_plus));
        LinearLayout rows = activity.findViewById(R.id.listLayout);
        assertEquals(2, rows.getChildCount());

        View first = rows.getChildAt(0);
        ((EditText) first.findViewById(R.id.bp)).setText("1000000");
        // The price field reformats itself with thousands separators as digits are set.
        assertEquals("1,000,000", ((EditText) first.findViewById(R.id.bp)).getText().toString());
        ((CheckBox) first.findViewById(R.id.pcroom)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.topclass)).setChecked(true);
        ((EditText) first.findViewById(R.id.coupon)).setText("10");
        View second = rows.getChildAt(1);
        ((EditText) second.findViewById(R.id.bp)).setText("250000");

        activity.findViewById(R.id.btn_cal).performClick();

        // fee 400,000; refunds 30% + 20% + 10% of it: 1,000,000 - 400,000 + 240,000 = 840,000.
        assertEquals(activity.getString(R.string.calculator12, "840,000"), ((TextView) first.findViewById(R.id.rowResult)).getText().toString());
        // fee 100,000, no refunds: 150,000.
        assertEquals(activity.getString(R.string.calculator12, "150,000"), ((TextView) second.findViewById(R.id.rowResult)).getText().toString());
        // The total is the sum of the row results: 840,000 + 150,000 = 990,000.
        assertEquals(activity.getString(R.string.calculator15, "990,000"), ((TextView) activity.findViewById(R.id.totalResult)).getText().toString());

        // A price in the billions keeps every won of its coupon refund: fee 493,827,156, coupon
        // 49,382,715.
        ((EditText) second.findViewById(R.id.bp)).setText("1234567891");
        ((EditText) second.findViewById(R.id.coupon)).setText("10");
        activity.findViewById(R.id.btn_cal).performClick();
        // 1,234,567,891 - 493,827,156 + 49,382,715 = 790,123,450; only the coupon refund applies,
        // because this row's checkboxes were never ticked.
        assertEquals(activity.getString(R.string.calculator12, "790,123,450"), ((TextView) second.findViewById(R.id.rowResult)).getText().toString());
    }

    @Test
    public void emptyRowCountsAsZero() {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // With no price typed, the total comes out as "0" instead of failing on the empty field.
        activity.findViewById(R.id.btn_cal).performClick();
        assertEquals(activity.getString(R.string.calculator15, "0"), ((TextView) activity.findViewById(R.id.totalResult)).getText().toString());
    }
}
