/*
 * Sends the update-related requests and downloads. The version query and the update check both
 * post the channel id as typeId. The two download methods pass a URL and a save path to
 * HttpRequest.download, together with a ProgressCallback that shows progress either in a
 * ProgressDialog or in a status-bar notification. Each call creates its own HttpRequest bound to
 * the caller's ResponseCallback, so results and errors come back through that callback. The
 * progress callbacks only drive the UI, turning the current and total byte counts into a whole
 * percentage.
 */
package com.lorletor.user.common.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.downloadProgress.ProgressCallback;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.RequestParams;

/**
 * 更新相关接口请求
 */
public class UpdateRequests {

    /**
     * 获取当前客户端的版本接口
     * @param responseCallback 回调接口
     * @param type             未使用
     */
    public static void getVersion(ResponseCallback responseCallback, String type) {
        // The module and method query is appended straight onto ApiConfig.baseUrl with no
        // separator added, so baseUrl must already end where a query parameter can follow.
        String url = ApiConfig.baseUrl + "module=systemService&method=getVersion";
        RequestParams params = new RequestParams();
        // Only the channel id from AppConfig is sent; the server side keys the version lookup on
        // typeId.
        params.put("typeId", AppConfig.channelId);
        new HttpRequest(responseCallback).post(url, params.buildRequest());
    }

    /**
     * 下载安装包,进度显示在对话框中
     * @param responseCallback 回调接口
     * @param url              下载地址
     * @param path             保存路径
     * @param dialog           进度对话框
     */
    public static void downloadWithProgressDialog(ResponseCallback responseCallback, String url, String path, final ProgressDialog dialog) {
        // The dialog parameter is final so this anonymous callback can capture it and drive it
        // from the download's progress events.
        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize, boolean done) {
                // The percentage is computed in long arithmetic before the int cast, and it
                // multiplies before dividing so the result keeps its precision; for example, 512
                // of 2048 bytes gives 51200 / 2048 = 25.
                dialog.setProgress((int) (currentSize * 100 / totalSize));
            }

            @Override
            public void onStart(long currentSize, long totalSize, boolean done) {
                // The base onStart runs first, then the dialog is shown, so the dialog appears
                // when the download reports its start rather than when this method is called.
                super.onStart(currentSize, totalSize, done);
                dialog.show();
            }

            @Override
            public void onFinish(long currentSize, long totalSize, boolean done) {
                // The base onFinish runs before the dialog is dismissed, keeping the same order as
                // onStart.
                super.onFinish(currentSize, totalSize, done);
                dialog.dismiss();
            }
        };
        new HttpRequest(responseCallback).download(url, path, callback);
    }

    /**
     * 下载安装包,进度显示在通知栏中
     * @param responseCallback 回调接口
     * @param url              下载地址
     * @param path             保存路径
     */
    public static void downloadWithNotification(ResponseCallback responseCallback, String url, String path) {
        // The application context is used, so building the notification does not depend on any
        // activity being alive.
        Context context = AppUtils.getAppContext();

        // Tapping the notification opens MainActivity; with FLAG_UPDATE_CURRENT, an existing
        // matching PendingIntent for request code 0 is kept and its extras are replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RemoteViews are inflated by package name, so AppConfig.packageName has to name the
        // package that contains R.layout.layout_notify.
        RemoteViews contentView = new RemoteViews(AppConfig.packageName, R.layout.layout_notify);
        final Notification notification = new Notification();
        notification.contentIntent = pendingIntent;
        notification.contentView = contentView;
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "tickerText";

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // The notification and manager are final locals captured by this callback; onProgress
        // mutates the shared contentView in place and then re-posts it.
        ProgressCallback realCallback = new ProgressCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize, boolean done) {
                // Each progress event rewrites the bar (max 100, determinate), the percentage text
                // and the image on the same RemoteViews; 300 of 1200 bytes, for example, shows 25
                // and the text with 25%.
                notification.contentView.setProgressBar(R.id.content_view_progress, 100, (int) (currentSize * 100 / totalSize), false);
                notification.contentView.setTextViewText(R.id.content_view_text1, "当前下载进度：" + (int) (currentSize * 100 / totalSize) + "%");
                notification.contentView.setImageViewResource(R.id.content_view_image, R.drawable.ic_launcher);
                // Re-posting under the fixed id 1 replaces the existing notification instead of
                // adding a new one for every update.
                notificationManager.notify(1, notification);
            }

            @Override
            public void onStart(long currentSize, long totalSize, boolean done) {
                // The first post uses the same id 1 that every later progress update reuses.
                notificationManager.notify(1, notification);
            }

            @Override
            public void onFinish(long currentSize, long totalSize, boolean done) {
            }
        };
        new HttpRequest(responseCallback).download(url, path, realCallback);
    }

    /**
     * 检查更新接口
     * @param responseCallback 回调接口
     */
    public static void checkUpdate(ResponseCallback responseCallback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("typeId", AppConfig.channelId);
        new HttpRequest(responseCallback).post(ApiConfig.updateUrl, requestParams.buildRequest());
    }
}
