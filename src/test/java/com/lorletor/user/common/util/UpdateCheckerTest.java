/*
 * Checks UpdateChecker against a version row published in the server's versions table. check
 * replaces the table with a single row for the app's channel and resets Robolectric's dialog
 * tracking. It then runs the checker on a bare activity and pumps the main looper until
 * onCheckPassed sets the outcome, an alert dialog appears, or 10 seconds pass. A newer version
 * must prompt, and an equal or older one must pass.
 */
package com.lorletor.user.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.Store;
import com.lorletor.user.Backend;
import com.lorletor.user.common.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 启动时的版本检查: 只有服务器发布的版本比当前版本(2.12)新时才提示更新 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private String check(String upgradeVersion) throws InterruptedException {
        Store store = Backend.get().store();
        store.table("versions").clear();
        ObjectNode version = Store.JSON.createObjectNode();
        version.put("clientTypeId", AppConfig.channelId);
        version.put("upgradeVersion", upgradeVersion);
        version.put("verCon", "新版本");
        store.table("versions").add(version);
        // The reset keeps a dialog from the previous call from being counted as a prompt in this
        // one.
        ShadowAlertDialog.reset();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous subclass write the result, because the local
        // variable itself must stay effectively final.
        final String[] outcome = {null};
        new UpdateChecker(activity) {
            @Override
            protected void onCheckPassed() {
                outcome[0] = "passed";
            }
        }.check();
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread, and the sleep gives the background
            // request time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A dialog takes precedence over the callback, and the result is null if the wait timed
        // out.
        return ShadowAlertDialog.getLatestAlertDialog() != null ? "prompt" : outcome[0];
    }

    @After
    public void unpublish() {
        Backend.get().store().table("versions").clear();
    }

    @Test
    public void promptsOnlyForANewerVersion() throws Exception {
        assertEquals("prompt", check("3.0"));
        assertEquals("prompt", check("2.13"));
        assertEquals("passed", check("2.12"));
        // The older major version must pass even though its second part is larger than the current
        // one.
        assertEquals("passed", check("1.15"));
    }
}
