/*
 * Downloads the file attached to a received message in the background and, on success, stores the
 * local path on the message, saves the message and notifies listeners through MessageCallBack.
 * doInBackground builds the address from the IM HTTP host, "/launchr" and the content's file URL,
 * streams the file into launchr/receive on external storage, and returns the path or null.
 * onPostExecute then receives that value on the main thread. A static set of message ids is shared
 * by all tasks and guarded by synchronizing on itself, so the same message is never downloaded
 * twice at once.
 */
package com.ixrelor.imkit.updown;

import android.os.AsyncTask;
import android.os.Environment;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.Command;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.util.IMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载收到的附件(语音)到外部存储 launchr/receive 下, 成功后记入消息的 fileName 并通知上层
 */
public class DownLoadAttachTask extends AsyncTask<Object, Integer, String> {

    // 正在下载的消息, 同一条消息不重复下载
    private static final Set<Long> downloading = new HashSet<Long>();

    private MessageItem item;

    public DownLoadAttachTask(MessageItem item) {
        this.item = item;
    }

    @Override
    protected String doInBackground(Object... params) {
        AttachMsgContent content = item.getContentEntity(AttachMsgContent.class);
        if (content == null || content.getFileUrl() == null) return null;
        synchronized (downloading) {
            // add returns false when the id is already present, so a second task for the same
            // message returns null at once. From here on, the finally block removes the id on
            // every exit, including the non-200 return.
            if (!downloading.add(item.getMsgId())) return null;
        }
        try {
            URL url = new URL(IMUtil.getInstance().getIMHTTPIP() + "/launchr" + content.getFileUrl());
            File dir = new File(Environment.getExternalStorageDirectory(), "launchr/receive");
            dir.mkdirs();
            // Prefixing the message id keeps two messages whose URLs end in the same name from
            // overwriting each other. For example, id 42 with a path ending in /a.amr gives
            // 42_a.amr.
            File file = new File(dir, item.getMsgId() + "_" + new File(url.getPath()).getName());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // A non-200 status returns null before the file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                InputStream in = connection.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8 * 1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return file.getPath();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            TLog.e("download failed: " + e).save();
            return null;
        } finally {
            synchronized (downloading) {
                downloading.remove(item.getMsgId());
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // 失败时不通知: 上层刷新时会再次下载
        if (path != null) {
            item.setFileName(path);
            item.save();
            MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_DOWNLOAD_FINISH);
        }
    }
}
