/*
 * Estimates what a seller keeps from one or more listed prices, one row of inputs per price. Each
 * row holds a price field, PC room and top class checkboxes and a coupon percentage. The calculate
 * button runs calculateTotal, which writes each row's result and the sum of all rows. Menu items
 * check one kind of box on every row or add a row, up to 50.
 */
package com.jalrenix.fo4book.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.helper.NumberFormatWatcher;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import org.jsoup.helper.StringUtil;

public class CalculatorActivity extends BaseActivity {
    Toolbar toolbar;
    LinearLayout rowsLayout;
    TextView totalResult;
    FloatingActionButton calculateButton;

    /**
     * Only ever checks boxes, never unchecks them, and leaves the other kind of box alone, so
     * choosing "PC" and then "TOP" leaves both checked on every row.
     */
    private void selectPlatform(String platform) {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            LinearLayout singleRow = (LinearLayout) rowsLayout.getChildAt(i);
            CheckBox pcRoom = singleRow.findViewById(R.id.pcroom);
            CheckBox topClass = singleRow.findViewById(R.id.topclass);
            if ("PC".equals(platform)) pcRoom.setChecked(true);
            else if ("TOP".equals(platform)) topClass.setChecked(true);
        }
    }

    /**
     * Recomputes every row from its current inputs on each call. Nothing is stored between calls,
     * so rows added later are included next time.
     */
    private void calculateTotal() {
        long totalPrice = 0;
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            LinearLayout singleRow = (LinearLayout) rowsLayout.getChildAt(i);
            EditText bp = singleRow.findViewById(R.id.bp);
            CheckBox pcRoom = singleRow.findViewById(R.id.pcroom);
            CheckBox topClass = singleRow.findViewById(R.id.topclass);
            EditText coupon = singleRow.findViewById(R.id.coupon);
            TextView rowResult = singleRow.findViewById(R.id.rowResult);

            // Commas are removed before parsing, so input such as 1,234,567 reads as 1234567, and
            // a blank field counts as 0.
            String dp = bp.getText().toString().replaceAll(",", "");
            if (StringUtil.isBlank(dp)) dp = "0";
            long base = Long.parseLong(dp);
            // A 40% fee, partly refunded by PC room, top class and coupon percentages
            long fee = (long)(base * 0.4);
            long pcRoomDep = pcRoom.isChecked() ? (long)(fee * 0.3) : 0;
            long topClassDep = topClass.isChecked() ? (long)(fee * 0.2) : 0;
            String pp = coupon.getText().toString();
            if (StringUtil.isBlank(pp)) pp = "0";
            // With base 1,000,000, both boxes and a 10 percent coupon: fee 400,000, refunds
            // 120,000 + 80,000 + 40,000, so price = 840,000. Each part is truncated to a whole
            // number separately.
            long price = base - fee + pcRoomDep + topClassDep + (long)(fee * (Double.parseDouble(pp) / 100));

            // Caps the result at the listed price. Both boxes and a 100 percent coupon would give
            // 1,200,000 for a base of 1,000,000, which is cut back to 1,000,000.
            if (price > base) price = base;

            rowResult.setText(getString(R.string.calculator12, String.format("%,d", price)));
            totalPrice += price;
        }
        totalResult.setText(getString(R.string.calculator15, String.format("%,d", totalPrice)));
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.calculator00));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rowsLayout = findViewById(R.id.listLayout);
        totalResult = findViewById(R.id.totalResult);
        calculateButton = findViewById(R.id.btn_cal);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateTotal();
            }
        });

        // Only the row already in the layout gets its watcher here; rows added from the menu
        // attach their own when they are created.
        View singleRow = rowsLayout.getChildAt(0);
        EditText bp = singleRow.findViewById(R.id.bp);
        NumberFormatWatcher numberFormatWatcher = new NumberFormatWatcher(bp);
        bp.addTextChangedListener(numberFormatWatcher);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        initAds2();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calculator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.pcChk:
                selectPlatform("PC");
                return true;
            case R.id.topChk:
                selectPlatform("TOP");
                return true;
            case R.id.btn_plus:
                // Keeps the list at 50 rows at most; past that, a short notice is shown and no row
                // is added.
                if (rowsLayout.getChildCount() >= 50) {
                    PlayerViewUtil.showToastFor(getString(R.string.calculator20, "50"), 500);
                } else {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_calculator, null);
                    EditText bpText = linearLayout.findViewById(R.id.bp);
                    NumberFormatWatcher numberFormatWatcher = new NumberFormatWatcher(bpText);
                    bpText.addTextChangedListener(numberFormatWatcher);
                    rowsLayout.addView(linearLayout);
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
