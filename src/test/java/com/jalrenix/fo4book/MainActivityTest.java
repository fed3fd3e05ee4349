package com.jalrenix.fo4book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalrenix.fo4book.activity.CalculatorActivity;
import com.jalrenix.fo4book.activity.MainActivity;
import com.jalrenix.fo4book.activity.PlayerSkillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mainList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = (String) list.getAdapter().getItem(i);
            if (title.equals(activity.getString(R.string.main10)) || title.equals(activity.getString(R.string.main_calculator))) {
                list.performItemClick(null, i, i);
                Intent started = shadowOf(activity).getNextStartedActivity();
                Class<?> expected = title.equals(activity.getString(R.string.main10)) ? PlayerSkillActivity.class : CalculatorActivity.class;
                assertEquals(expected.getName(), started.getComponent().getClassName());
            }
        }
    }
}
