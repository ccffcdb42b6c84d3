package com.lorletor.user;

import static com.lorletor.user.AppFlow.next;
import static org.junit.Assert.assertTrue;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.activity.CrashActivity;
import com.lorletor.user.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** 未捕获的异常：日志留待上传，并打开崩溃提示页 */
@RunWith(RobolectricTestRunner.class)
public class UserApplicationTest {

    @Test
    public void crashIsLoggedForUploadAndOpensCrashPage() {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        ArrayList<String> logs = PrefsUtils.get("wait_upload_crash_log", null);
        assertTrue(new File(FileUtils.getCacheDirPath(), logs.get(logs.size() - 1)).exists());
        next(CrashActivity.class);
    }
}
