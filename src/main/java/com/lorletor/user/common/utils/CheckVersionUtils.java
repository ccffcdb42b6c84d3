/*
 * Runs the app-update flow in one object: version query, comparison, a choice dialog, download,
 * then install. `checkVersion` asks the server through `VersionHttpUtils`. `parseJson` compares
 * the major and minor numbers and then opens one of two dialogs: a forced one or an optional one.
 * The update button of either dialog starts the download with the shared progress dialog and, on
 * success, launches the package installer. Every "no update" outcome, including parse, network and
 * install failures on the optional path, funnels into the abstract `notUpdate`, which subclasses
 * implement.
 */
package com.lorletor.user.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.http.VersionHttpUtils;
import com.lorletor.user.model.Version;

import java.io.File;

/**
 * 检测版本更新工具类
 */
public abstract class CheckVersionUtils {
    /**
     * Static, so each new instance or `showDlg` call replaces it; downloads always use whichever
     * dialog was built last.
     */
    private static ProgressDialog progressDialog;//下载dlg
    private Activity context;

    /**
     * Builds the download dialog up front, so it exists before any update button can start a
     * download.
     */
    public CheckVersionUtils(Activity context) {
        this.context = context;
        showDlg(context, "正在下载，请稍后...");
    }

    /**
     * Entry point: a successful reply goes to `parseJson`, and any failure ends in `notUpdate`.
     */
    public void checkVersion() {
        HttpListener listener = new HttpListener(context) {
            @Override
            public void OnSucess(String result, String retCode, String retMessage) {
                // Only `retCode` "SUCCESS" is parsed. Any other code is treated like a network
                // failure.
                if ("SUCCESS".equals(retCode)) {
                    parseJson(result);
                } else {
                    notUpdate();
                }
            }

            @Override
            public void OnFail(String retCode, String retMessage) {
                notUpdate();
            }
        };
        // Suppresses the listener's loading dialog, so the check runs silently.
        listener.setIsShowDlg(false);
        VersionHttpUtils.getVersionInfo(listener, AppConfig.channelId);
    }

    /**
     * 解析json数据
     *
     * @param result
     */
    private void parseJson(String result) {
        try {
            Version version = JsonParser.parseObject(result, Version.class);

            String versionName = AppUtils.getVersionName();
            String upgradeVersion = version.upgradeVersion;

            if (TextUtils.isEmpty(versionName) ||
                    TextUtils.isEmpty(upgradeVersion)) {
                notUpdate();
                return;
            }

            // The dot is escaped because `split` takes a regex, in which a bare "." matches any
            // character.
            String[] local = versionName.split("\\.");
            String[] online = upgradeVersion.split("\\.");

            // At least a major and a minor part are required. For example, "3" alone results in
            // `notUpdate`.
            if (local.length < 2 || online.length < 2) {
                notUpdate();
                return;
            }

            //需强制更新
            if (Integer.parseInt(local[0]) < Integer.parseInt(online[0])) {
                // A higher online major number forces the update, for example local 1.9 against
                // online 2.0. Equal majors with a higher online minor, such as 2.3 against 2.5,
                // offer an optional update. Only the first two parts are compared, so 2.5.1
                // against 2.5.9 results in `notUpdate`.
                showForceUpdateDialog(version);
            }
            //可不更新
            else if (Integer.parseInt(local[0]) == Integer.parseInt(online[0])
                    && Integer.parseInt(local[1]) < Integer.parseInt(online[1])) {
                showUpdateDialog(version);
            } else {
                notUpdate();
            }

        } catch (Exception e) {
            // Non-numeric parts such as "2.a" throw `NumberFormatException`, and a failed parse
            // can leave `version` null. Both land here and become `notUpdate`.
            e.printStackTrace();
            notUpdate();
        }
    }

    private void showForceUpdateDialog(final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so the only exits are updating or closing the app.
        builder.setCancelable(false);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage("" + version.verCon);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dowloadNewVersion(version, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes the activities tracked by both base classes, which closes the app's
                // screens.
                BaseActivity.killAll();
                BaseFragmentActivity.killAll();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Horizontal and determinate so it can show 0–100 percent, and non-cancelable so the user
     * cannot dismiss it mid-download.
     */
    public static void showDlg(Context context, String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设进度条风格
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
    }

    private void showUpdateDialog(final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage("" + version.verCon);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dowloadNewVersion(version, false);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                laterUpdate();
                dialog.dismiss();
            }
        });
        // Dismissing with back or an outside tap counts the same as "later".
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                laterUpdate();
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * `isForceUpdate` selects the failure handling. A forced update shows a toast and closes all
     * activities; an optional one falls back to `notUpdate`.
     */
    private void dowloadNewVersion(final Version version, final boolean isForceUpdate) {

        VersionHttpUtils.downloadNewVersion(new HttpListener() {
            @Override
            public void OnSucess(String filePath, String retCode, String
                    retMessage) {
                // An empty file path is treated the same as a failed download.
                if (TextUtils.isEmpty(filePath)) {
                    if (!isForceUpdate) {
                        notUpdate();
                    } else {
                        ToastUtil.show("亲，网络好像出现了问题");
                        BaseActivity.killAll();
                        BaseFragmentActivity.killAll();
                    }
                } else {
                    installApk(new File(filePath));
                }
            }

            @Override
            public void OnFail(String retCode, String retMessage) {
                if (!isForceUpdate) {
                    notUpdate();
                } else {
                    ToastUtil.show("亲，网络好像出现了问题");
                    BaseActivity.killAll();
                    BaseFragmentActivity.killAll();
                }
            }
        }, version.verAddr, AppUtils.getCacheDirPath(), progressDialog);
    }

    /**
     * Overridable hook for "later" or cancel; it does nothing by default.
     */
    public void laterUpdate() {
        // 弹框后再不操作
    }

    public void installApk(File file) {
        try {
            Intent intent = new Intent();
            //执行动作
            intent.setAction(Intent.ACTION_VIEW);
            //默认类别
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //从非Activity的Context启动需要新任务
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the file with the package-archive MIME type so the system installer handles
            // it. Any exception from building or starting the intent ends in `notUpdate`.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            AppUtils.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            notUpdate();
        }

    }

    /**
     * 暂不更新
     */
    protected abstract void notUpdate();

}
