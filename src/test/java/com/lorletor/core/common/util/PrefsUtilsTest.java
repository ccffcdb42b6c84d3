/*
 * Checks the preference helper end to end: a boolean, a string, a list and a map are saved and
 * read back, and removed keys fall back to the caller's default. The key-only overloads work after
 * init with the application, while the string calls pass the context each time.
 */
package com.lorletor.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** 偏好设置按原类型存取, 对象序列化后存取, 删除后回到默认值 */
@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void savedValuesRoundTrip() {
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        PrefsUtils.putBoolean("isFirstUseApp", false);
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "username", "13800000000");
        PrefsUtils.put("wait_upload_crash_log", new ArrayList<>(Arrays.asList("crash1.log", "crash2.log")));
        HashMap<String, Boolean> map = new HashMap<>();
        map.put("2024-05-01", true);
        PrefsUtils.put("signDialog", map);

        assertFalse(PrefsUtils.getBoolean("isFirstUseApp", true));
        assertEquals("13800000000", PrefsUtils.get(RuntimeEnvironment.getApplication(), "username", ""));
        // Casting null to Object picks the overload that hands the stored object back as the
        // caller's type.
        ArrayList<String> logs = PrefsUtils.get("wait_upload_crash_log", (Object) null);
        assertEquals(Arrays.asList("crash1.log", "crash2.log"), logs);
        HashMap<String, Boolean> read = PrefsUtils.get("signDialog", (Object) null);
        assertTrue(read.get("2024-05-01"));

        // One call removes both keys, as the default values read below show.
        PrefsUtils.remove("username", "wait_upload_crash_log");
        assertEquals("", PrefsUtils.get(RuntimeEnvironment.getApplication(), "username", ""));
        assertNull(PrefsUtils.get("wait_upload_crash_log", (Object) null));
    }
}
