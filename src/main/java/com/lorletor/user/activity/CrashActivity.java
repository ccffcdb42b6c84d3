/*
 * Shows a dialog-styled screen that offers to upload pending crash logs now or later. "Later" only
 * closes the screen. "Right now" starts one asynchronous upload for each file name stored under
 * "wait_upload_crash_log", then closes without waiting. Each successful upload deletes its cache
 * file and saves the list without that name. A failed upload leaves its name in the saved list.
 */
package com.lorletor.user.activity;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.http.FileUploader;
import com.lorletor.core.common.http.UploadCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.FileUtils;
import com.lorletor.user.common.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 崩溃信息处理
 */
public class CrashActivity extends BaseActivity {

    @ViewId(R.id.activityCrash_tv_later)
    private TextView tvLater;
    @ViewId(R.id.activityCrash_tv_righnow)
    private TextView tvRighNow;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activityCrash_tv_later) {
            finish();
        } else if (v.getId() == R.id.activityCrash_tv_righnow) {
            uploadCrashLogs();
            // Runs as soon as the uploads have been started, so the screen closes before any
            // upload callback fires.
            finish();
        }
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_crash;
    }

    @Override
    protected void init() {
        // Stops a tap outside the dialog from closing it, so only the two buttons dismiss the
        // screen.
        setFinishOnTouchOutside(false);
        tvLater.setOnClickListener(this);
        tvRighNow.setOnClickListener(this);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    /**
     * 立即上传崩溃记录
     */
    private void uploadCrashLogs() {
        final ArrayList<String> logs = PrefsUtils.get("wait_upload_crash_log", null);
        if (logs == null || logs.isEmpty()) {
            return;
        }
        // Loops over a copy because each success callback removes a name from logs, and changing a
        // list while iterating it would throw ConcurrentModificationException.
        ArrayList<String> tempList = new ArrayList<String>();
        for (String fileName : logs) {
            tempList.add(fileName);
        }
        for (final String fileName : tempList) {
            // Stored names are relative to the cache directory.
            final File file = new File(FileUtils.getCacheDirPath(), fileName);
            new FileUploader(new UploadCallback() {
                @Override
                public void OnSucess(String url, String response, String ID) {
                    if (file.exists()) {
                        file.delete();
                    }
                    logs.remove(fileName);
                    // Saves the shrunk list after every success. For example, with three pending
                    // names and one failure, the saved list ends up holding only the failed name.
                    PrefsUtils.put("wait_upload_crash_log", logs);
                }

                @Override
                public void OnFail(String url, String ID) {
                }
            }).upload(UrlUtils.UPLOAD_FILE + "&type=crashlog", file);
        }
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        setTheme(R.style.MyDialog);
    }

}
