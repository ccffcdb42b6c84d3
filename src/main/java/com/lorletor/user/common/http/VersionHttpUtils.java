/*
 * Checks for and downloads app updates over the shared `NetManager` HTTP client. `getVersionInfo`
 * posts the channel id to the version endpoint and passes the raw reply to the caller's
 * `HttpListener`. The two download methods fetch the same kind of file into a given directory, and
 * differ only in how they show progress. `downloadNewVersion` drives a caller-owned
 * `ProgressDialog`. `downloadNotify` posts and keeps updating a single custom-layout system
 * notification.
 */
package com.lorletor.user.common.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lorletor.core.common.downloadProgress.UIProgressListener;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.utils.UrlUtils;

/**
 * 检测版本更新Http工具类
 */
public class VersionHttpUtils {

    /**
     * Builds the request from `UrlUtils.BASEURL` plus fixed module and method query parameters,
     * with `AppConfig.channelId` as the only posted field, `typeId`.
     */
    public static void getVersionInfo(HttpListener listener, String callType) {
        String url = UrlUtils.BASEURL + "module=systemService&method=getVersion";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("typeId", AppConfig.channelId);
        // The `NetManager` is bound to the listener, so the success or failure callbacks of that
        // listener receive the server reply.
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * The progress dialog is shown by `onUIStart` and dismissed by `onUIFinish`, so the caller
     * only has to create and configure it beforehand.
     */
    public static void downloadNewVersion(HttpListener listener, final String verAddr, String destDir, final ProgressDialog progressDialog) {

        UIProgressListener uiProgressResponseListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesRead, long contentLength, boolean done) {
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25 percent. A `contentLength` of 0 makes this long division throw
                // `ArithmeticException`.
                progressDialog.setProgress((int) (bytesRead * 100 / contentLength));
            }

            @Override
            public void onUIStart(long bytesRead, long contentLength, boolean done) {
                // The superclass hook runs first, then the dialog appears, so the dialog is
                // visible before the first progress update.
                super.onUIStart(bytesRead, contentLength, done);
                progressDialog.show();
            }

            @Override
            public void onUIFinish(long bytesRead, long contentLength, boolean done) {
                super.onUIFinish(bytesRead, contentLength, done);
                progressDialog.dismiss();
            }
        };

        new NetManager(listener).download(verAddr, destDir, uiProgressResponseListener);
    }

    /**
     * Uses the application context, so this needs no `Activity`. Tapping the notification opens
     * `MainActivity`.
     */
    public static void downloadNotify(HttpListener listener, final String verAddr, String destDir) {
        Context mContext = AppUtils.getAppContext();
        Intent intent = new Intent(mContext, MainActivity.class);

        // Request code 0 with `FLAG_UPDATE_CURRENT` reuses any matching existing `PendingIntent`
        // and replaces its extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(AppConfig.packageName, R.layout.layout_notify);

        // Declared final so the anonymous progress listener below can capture it and keep mutating
        // the same instance.
        final Notification notification = new Notification();
        notification.contentIntent = pendingIntent;
        notification.contentView = contentView;
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "tickerText";
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        UIProgressListener uiProgressResponseListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesRead, long contentLength, boolean done) {
                // The bar is determinate with max 100, and uses the same percent formula as the
                // dialog path. For example, 300 of 1200 bytes gives 25.
                notification.contentView.setProgressBar(R.id.content_view_progress, 100, (int) ((100 * bytesRead) / contentLength), false);
                notification.contentView.setTextViewText(R.id.content_view_text1, "当前下载进度：" + (int) ((100 * bytesRead) / contentLength) + "%");
                notification.contentView.setImageViewResource(R.id.content_view_image, R.drawable.ic_launcher);
                // Notification id 1 is reused on every update, so each call replaces the one
                // notification rather than stacking new ones.
                notificationManager.notify(1, notification);
            }

            @Override
            public void onUIStart(long bytesRead, long contentLength, boolean done) {
                // Posts the notification once before any progress arrives, so it appears as soon
                // as the download starts.
                notificationManager.notify(1, notification);
            }

            @Override
            public void onUIFinish(long bytesRead, long contentLength, boolean done) {
                //下载完成时不做处理
            }
        };

        // The notification is not removed or changed in `onUIFinish`, so it stays at its last
        // progress value after completion.
        new NetManager(listener).download(verAddr, destDir, uiProgressResponseListener);
    }
}
