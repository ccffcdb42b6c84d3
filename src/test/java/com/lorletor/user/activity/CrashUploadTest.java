/*
 * Crashes the app through its default handler, opens the crash page that follows and taps upload
 * now; the test then waits until the pending log list is empty and checks that the log file itself
 * was deleted.
 */
package com.lorletor.user.activity;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertFalse;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.common.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * 崩溃后的提示页：立即上传保存的崩溃日志，传完即删
 */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    @Test
    public void uploadKeptCrashLog() {
        Backend.get();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        ArrayList<String> kept = PrefsUtils.get("wait_upload_crash_log", null);
        // The file path is resolved before uploading, since the list entry is gone afterwards.
        File log = new File(FileUtils.getCacheDirPath(), kept.get(kept.size() - 1));
        CrashActivity crash = next(CrashActivity.class);
        crash.findViewById(R.id.activityCrash_tv_righnow).performClick();
        waitFor(() -> ((ArrayList<?>) PrefsUtils.get("wait_upload_crash_log", null)).isEmpty());
        assertFalse(log.exists());
    }
}
