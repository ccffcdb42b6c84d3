/*
 * Application subclass that sets up shared helpers at startup and tracks activities that must be
 * closed together. onCreate publishes the static instance, initialises the config, toast,
 * preference and image-loader helpers, and registers one receiver for several app broadcasts. It
 * also installs a crash handler that saves the stack trace to a file, queues the file name in
 * preferences, opens the crash page and then passes the crash to the previous handler.
 * finishAllActivities finishes every tracked activity that is still running and empties the list.
 */
package com.lorletor.user;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.ixrelor.imkit.application.IMKitApplication;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.FileUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.BackgroundBroadcastReceiver;
import com.lorletor.user.helper.BroadcastActions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化各模块，并记录下单流程中打开的页面
 */
public class UserApplication extends IMKitApplication {

    private static UserApplication instance;

    /**
     * 下单、支付流程中的页面，支付完成后一起关闭
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static UserApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so getInstance and getContext already return this object
        // while the parent's startup runs.
        instance = this;
        super.onCreate();
        AppConfig.initContext(this);
        AppUtils.setContext(this);
        ToastUtil.init(this);
        PrefsUtils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 崩溃日志上传、购买服务后刷新、签到/生日/身份证对话框
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.CRASH_WAIT_UPLOAD);
        filter.addAction(BroadcastActions.BUY_SERVICE_SUCCESS);
        filter.addAction(BroadcastActions.SIGN_DIALOG);
        filter.addAction(BroadcastActions.BIRTHDAY_SCORE_GIFT);
        filter.addAction(BroadcastActions.ADD_IDCARD_DIALOG);
        // Registered on the application context, so the receiver is not tied to any activity's
        // lifetime.
        registerReceiver(new BackgroundBroadcastReceiver(), filter);

        // 未捕获的异常：保存日志待上传，打开崩溃提示页，再交给系统处理
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler was captured before being replaced so it still receives the crash.
        // It can be null, hence the check before passing the crash on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                saveCrashLog(ex);
                Navigator.openCrash(UserApplication.this);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private void saveCrashLog(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        // The millisecond timestamp keeps file names distinct between crashes.
        String fileName = "crash_" + System.currentTimeMillis() + ".log";
        FileUtils.writeToFile(fileName, writer.toString());
        // The pending list is read, extended and written back whole. A null result on the first
        // crash starts a new list.
        ArrayList<String> logs = PrefsUtils.get("wait_upload_crash_log", null);
        if (logs == null) {
            logs = new ArrayList<String>();
        }
        logs.add(fileName);
        PrefsUtils.put("wait_upload_crash_log", logs);
    }

    /**
     * 上传文件的服务器地址，后接文件路径
     */
    public String getUploadBaseUrl() {
        return ApiConfig.serverScheme + ApiConfig.serverHost;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 页面关闭时 (BaseActivity.onDestroy) 从下单流程的列表中去掉，不等到支付完成
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // Activities already finishing are skipped. finish only schedules destruction, so
        // removeActivity from onDestroy runs after this loop; clearing the list here empties it at
        // once.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
