/*
 * Robolectric JUnit tests that fix the outputs of four utility classes for chosen inputs,
 * including null, malformed and out-of-range values. The test methods share no state and can run
 * in any order. The Robolectric runner supplies the application that the version lookup reads.
 */
package com.solvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvino.rebuildthird.util.DataHandleUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The value rules that the screens rest on: request logging, null handling, dates, numbers, versions, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void paramsAndNulls() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("a", "1"));
        params.add(new BasicNameValuePair("b", "2"));
        // Pairs are joined in list order after a leading "?", and a null list gives an empty
        // string rather than an exception.
        assertEquals("?a=1&b=2", DataUtil.formatParams(params));
        assertEquals("", DataUtil.formatParams(null));
        // The literal text "null" is treated like a missing value.
        assertEquals("", DataUtil.dealNull("null"));
        assertEquals("", DataUtil.removeNull(null));
        assertEquals("", DataHandleUtil.handleNull(null));
        assertEquals("12", DataHandleUtil.handleNull(12));
        assertEquals(0, DataHandleUtil.handleNUllToInt(null));
        assertEquals(7, DataHandleUtil.handleNUllToInt(7));
        assertEquals(1, DataUtil.indexOf(new String[]{"x", "y"}, "y"));
        assertEquals(-1, DataUtil.indexOf(new String[]{"x"}, "z"));
    }

    @Test
    public void datesAndNumbers() {
        assertEquals("2024-03-05", DataUtil.fomartTime("2024-03-05 10:20:30"));
        // The compact eight-digit form gives the same date as the dashed timestamp.
        assertEquals("2024-03-05", DataUtil.fomartTime("20240305"));
        assertEquals("2024-03-05 10:20", DataUtil.fomartTimeMinute("2024-03-05 10:20:30"));
        // A single-digit number is padded to two digits.
        assertEquals("05", DataUtil.fomartTime(5));
        // "85" becomes "0.85", so the value is divided by 100.
        assertEquals("0.85", DataUtil.percentString("85"));
        // Text that is not a number comes back unchanged instead of failing.
        assertEquals("abc", DataUtil.formatString("abc", "0.00"));
        assertEquals("3.14", DataUtil.formatString("3.14159", "0.00"));
        // 101 gives an empty string while -50 is kept.
        assertEquals("", DataUtil.formatTemperature("101", "0"));
        assertEquals("-50", DataUtil.formatTemperature("-50", "0"));
    }

    @Test
    public void versions() {
        // Each part becomes one digit, so "2" counts as 2.0.0 and gives 200; four parts or a
        // non-digit part give 0.
        assertEquals(123, LocalUtil.convertIntVersion("1.2.3"));
        assertEquals(200, LocalUtil.convertIntVersion("2"));
        assertEquals(0, LocalUtil.convertIntVersion("1.2.3.4"));
        assertEquals(0, LocalUtil.convertIntVersion("1.x"));
        assertEquals("1.0.0", LocalUtil.getLocalVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void phoneNumbers() {
        assertTrue(RegularUtil.matchMobilePhone("13800000001"));
        // An 11-digit number starting "128" is rejected, and the 10-digit one below fails on
        // length.
        assertFalse(RegularUtil.matchMobilePhone("12800000001"));
        assertFalse(RegularUtil.matchMobilePhone("1380000000"));
        assertTrue(RegularUtil.matchTelephone("025-84561234"));
        assertFalse(RegularUtil.matchTelephone("12"));
    }
}
