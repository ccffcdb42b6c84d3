/*
 * Checks DateUtils3.addDays on yyyy-MM-dd strings across month ends in both directions, over a
 * leap-year February and across several months, and checks that unparseable input gives an empty
 * string. The app name is asserted first to confirm that resources load.
 */
package com.lorletor.user.common.util;

import static org.junit.Assert.assertEquals;

import com.lorletor.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 加餐页按天翻页所依赖的日期加减 */
@RunWith(RobolectricTestRunner.class)
public class DateUtils3Test {

    @Test
    public void addDaysCrossesMonthsBothWaysAndRefusesBadDates() {
        assertEquals("健康管家", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals("2024-02-02", DateUtils3.addDays("2024-01-30", 3));
        assertEquals("2024-02-29", DateUtils3.addDays("2024-03-01", -1));
        assertEquals("2024-03-26", DateUtils3.addDays("2024-01-01", 85));
        assertEquals("", DateUtils3.addDays("not a date", 1));
    }
}
