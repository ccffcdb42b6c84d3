/*
 * Checks the server for a newer app version and runs the update flow. check() requests version
 * info, handleVersionResponse compares it to the installed version name, and the result is a
 * forced dialog, an optional dialog, or a call to the subclass hook onCheckPassed. Accepting
 * downloads the package with a progress dialog and starts the system installer; a failed forced
 * update closes every base activity. Subclasses implement onCheckPassed and may override
 * onCheckFailed, which runs when the user declines an optional update.
 */
package com.lorletor.user.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.api.UpdateRequests;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.model.Version;

import java.io.File;

public abstract class UpdateChecker
{
    /**
     * Static slot filled by initProgressDialog; the constructor moves it into downloadDialog and
     * clears it, so each instance keeps its own dialog.
     */
    private static ProgressDialog progressDialog;

    private ProgressDialog downloadDialog;

    private Activity activity;

    public UpdateChecker(Activity activity)
    {
        this.activity = activity;
        // Must run before the copy on the next line, which takes the dialog it just built.
        initProgressDialog(activity, "正在下载，请稍后...");
        downloadDialog = progressDialog;
        progressDialog = null;
    }

    public void check()
    {

        ResponseCallback responseCallback = new ResponseCallback(activity)
        {

            @Override
            public void OnSucess(String data, String flag, String code)
            {
                // Any flag other than SUCCESS counts as no update, so the app continues through
                // onCheckPassed.
                if ("SUCCESS".equals(flag))
                {
                    handleVersionResponse(data);
                }
                else
                {
                    onCheckPassed();
                }
            }

            @Override
            public void OnFail(String error, String errorCode)
            {
                onCheckPassed();
            }
        };
        // The version request runs without the callback's loading dialog.
        responseCallback.setIsShowDlg(false);
        UpdateRequests.getVersion(responseCallback, AppConfig.channelId);
    }

    private void handleVersionResponse(String data)
    {
        try
        {
            Version version = JsonParser.parseObject(data, Version.class);
            String curVersion = AppUtils.getVersionName();
            String upgradeVersion = version.upgradeVersion;
            if (!TextUtils.isEmpty(curVersion) && !TextUtils.isEmpty(upgradeVersion))
            {
                String[] cur = curVersion.split("\\.");
                String[] update = upgradeVersion.split("\\.");
                // Only the first two dot-separated parts are compared as integers: "2.3.1" against
                // "3.0" forces an update, "2.3" against "2.5" offers one, and "2.3.0" against
                // "2.3.9" passes.
                if (cur.length >= 2 && update.length >= 2)
                {
                    if (Integer.parseInt(cur[0]) < Integer.parseInt(update[0]))
                    {
                        // 需要强制升级
                        showForceUpdateDialog(version);
                    }
                    else if (Integer.parseInt(cur[0]) == Integer.parseInt(update[0])
                            && Integer.parseInt(cur[1]) < Integer.parseInt(update[1]))
                    {
                        // 有更新，提醒用户
                        showOptionalUpdateDialog(version);
                    }
                    else
                    {
                        onCheckPassed();
                    }
                }
                else
                {
                    onCheckPassed();
                }
            }
            else
            {
                onCheckPassed();
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as a non-numeric version part, is treated as no update.
            e.printStackTrace();
            onCheckPassed();
        }
    }

    private void showForceUpdateDialog(final Version version)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the only ways out are updating or quitting the app.
        builder.setCancelable(false);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage(version.verCon + "");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                downloadUpdate(version, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Both activity families are closed, which ends the visible app.
                BaseActivity.killAll();
                BaseFragmentActivity.killAll();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void initProgressDialog(Context context, String message)
    {
        // A horizontal, determinate bar that can't be cancelled, so the download blocks the screen
        // until the callback runs.
        progressDialog = new ProgressDialog(context);        //定义一下进度条
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);        //进度条为水平
        progressDialog.setMessage(message);        //进度条消息
        progressDialog.setCancelable(false);        //进度条不可取消
        progressDialog.setIndeterminate(false);
    }

    /**
     * 显示软件更新对话框
     */
    private void showOptionalUpdateDialog(final Version version)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage(version.verCon + "");
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                downloadUpdate(version, false);
                dialog.dismiss();
            }
        });
        // 稍后更新
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onCheckFailed();
                dialog.dismiss();
            }
        });
        // Dismissing with back counts as declining, the same as the "以后再说" button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                onCheckFailed();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void downloadUpdate(final Version version, final boolean forceDownload)
    {
        UpdateRequests.downloadWithProgressDialog(new ResponseCallback()
        {
            // The first argument is used as the downloaded file's path; an empty one means there
            // is nothing to install.
            public void OnSucess(String url, String filePath, String errorMsg)
            {
                if (TextUtils.isEmpty(url) == true)
                {
                    // An optional update just lets the app continue; a forced one closes the app
                    // because it can't run without the update.
                    if (!forceDownload)
                    {
                        onCheckPassed();
                    }
                    else
                    {
                        ToastUtil.show("亲，网络好像出现了问题");
                        BaseActivity.killAll();
                        BaseFragmentActivity.killAll();
                    }
                }
                else
                {
                    installApk(new File(url));
                }
            }

            @Override
            public void OnFail(String error, String errorCode)
            {
                if (!forceDownload)
                {
                    onCheckPassed();
                }
                else
                {
                    ToastUtil.show("亲，网络好像出现了问题");
                    BaseActivity.killAll();
                    BaseFragmentActivity.killAll();
                }
            }
        }, version.verAddr, AppUtils.getCacheDirPath(), downloadDialog);
    }

    public void onCheckFailed()
    {

    }

    public void installApk(File file)
    {
        try
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                Uri fileUri = FileProvider.getUriForFile(activity, "com.lorletor.user.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(fileUri, AppUtils.getAppContext().getContentResolver().getType(fileUri));
                AppUtils.getAppContext().startActivity(intent);
            }
            else
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Needed because the activity is started from the application context, not from an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                AppUtils.getAppContext().startActivity(intent);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            // A failed install start lets the app continue as if no update were needed.
            onCheckPassed();
        }
    }

    protected abstract void onCheckPassed();
}
