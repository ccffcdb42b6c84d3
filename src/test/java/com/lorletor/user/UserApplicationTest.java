/*
 * Checks what the application sets up at start, which Robolectric runs before each test: the
 * default crash handler and the receiver for the add-ID-card broadcast.
 */
package com.lorletor.user;

import static com.lorletor.user.AppFlow.next;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.activity.CrashActivity;
import com.lorletor.user.activity.login_reg.AddIdCardActivity;
import com.lorletor.user.common.util.FileUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.BroadcastActions;
import com.lorletor.user.model.User;
import com.lorletor.user.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** 应用启动时接好的：崩溃处理、后台广播 */
@RunWith(RobolectricTestRunner.class)
public class UserApplicationTest {

    @Test
    public void crashIsLoggedForUploadAndOpensCrashPage() {
        // Calling the handler directly simulates a crash without killing the test thread; it
        // should save a log in the cache directory, append its name to the upload list and open
        // the crash page.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        ArrayList<String> logs = PrefsUtils.get("wait_upload_crash_log", null);
        // The newest log is the last name in the list.
        assertTrue(new File(FileUtils.getCacheDirPath(), logs.get(logs.size() - 1)).exists());
        next(CrashActivity.class);
    }

    @Test
    public void addIdCardBroadcastOpensTheFormForAUserWithoutOne() {
        UserInfo userInfo = new UserInfo();
        userInfo.user = new User();
        userInfo.user.userId = 7;
        // The user has an id but no ID card, the case the broadcast acts on.
        UserInfoManager.setUserInfo(userInfo);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastActions.ADD_IDCARD_DIALOG));
        next(AddIdCardActivity.class);
    }
}
