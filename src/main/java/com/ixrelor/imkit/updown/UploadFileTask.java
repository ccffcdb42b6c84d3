/*
 * Uploads the file of a file-bearing message on a background thread, then rewrites the message
 * content from the server's reply and hands the message on for sending. doInBackground posts a
 * length header, the file description and the raw bytes to the upload path from IMUtil, reporting
 * percentage progress; any failure returns null. On the main thread, onProgressUpdate and
 * onPostExecute update the MessageItem's progress and send state and notify
 * IMMessageStatusManager, so listeners see progress, success or failure. A successful reply leads
 * IMMessageManager to send the message, while a failed one saves the item as failed.
 */
package com.ixrelor.imkit.updown;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.entity.AttachDetail;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.manager.IMMessageStatusManager;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UploadFileTask extends AsyncTask<Object, Integer, String> {
    private File file;
    private MessageItem item;

    /**
     * The constructor marks the item with send action 0 at once; onPostExecute later sets 1 on
     * success or -1 on failure.
     */
    public UploadFileTask(MessageItem item) {
        this.item = item;
        item.setActionSend(0);
    }

    /**
     * Builds the description sent ahead of the file: its name, offset 0, status 1, and the current
     * user's token, id and app name from IMUtil. It reads the file field, so it is only valid once
     * doInBackground has set it.
     */
    private AttachDetail getFileDetail() {
        AttachDetail ad = new AttachDetail();
        ad.setFileName(file.getName());
        ad.setFileStatus(1);
        ad.setSrcOffset(0);
        ad.setUserToken(IMUtil.getInstance().getToken());
        ad.setUserName(IMUtil.getInstance().getUid());
        ad.setAppName(IMUtil.getInstance().getAppName());

        return ad;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        // The item's file name is used as a path. When the file is missing, no request is made and
        // a Toast is posted, and the null result then leads onPostExecute to mark the item failed.
        file = new File(item.getFileName());
        if (file.exists()) {
            HttpURLConnection urlCon = null;
            OutputStream out = null;
            FileInputStream fin = null;
            InputStream is = null;
            try {

                URL url = new URL(IMUtil.getInstance().getUploadPath());
                // An https address yields an HttpsURLConnection with default TLS settings; either
                // way the same POST follows.
                if (url.toString().startsWith("https")) {
                    HttpsURLConnection uconn = (HttpsURLConnection) url
                            .openConnection();
                    urlCon = uconn;

                } else {
                    urlCon = (HttpURLConnection) url.openConnection();
                }

                urlCon.setRequestMethod("POST");
                urlCon.setRequestProperty("accept", "application/json;charset=UTF-8");
                urlCon.setRequestProperty("content-type", "application/json;charset=UTF-8");
                urlCon.setDoOutput(true);
                out = urlCon.getOutputStream();
                // length-prefixed file description, followed by the raw file bytes
                out.write(getWrappedBuffer(getFileDetail().toString()));
                fin = new FileInputStream(file);
                // available() on a local file gives its size, which is the base for the
                // percentage. For a 16384-byte file, the first 8192-byte chunk reports 50 and the
                // second reports 100. For an empty file, no chunk is read, so no progress is
                // published.
                long total = fin.available();
                byte[] buf = new byte[1024 * 8];
                int readLen = 0;
                int writeTotal = 0;
                while ((readLen = fin.read(buf)) != -1) {
                    out.write(buf, 0, readLen);
                    writeTotal += readLen;
                    Thread.sleep(1);
                    publishProgress((int) ((writeTotal / (float) total) * 100));
                }
                fin.close();
                out.flush();
                out.close();
                // A status of 400 or above reads the error body instead, so a server error reply
                // is still parsed in onPostExecute. If there is no error stream, Scanner throws
                // and the catch-all turns the result into null.
                if (urlCon.getResponseCode() >= 400) {
                    is = urlCon.getErrorStream();
                } else {
                    is = urlCon.getInputStream();
                }


                // The \A delimiter makes next() return the whole reply as one string; an empty
                // reply throws NoSuchElementException, which the catch-all also turns into null.
                Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                result = s.next();

                Log.i("result", result + "");

                is.close();
            } catch (MalformedURLException e) {
                result = null;
            } catch (IOException e) {
                result = null;
            } catch (Exception e) {
                // Every exception ends in a null result, so onPostExecute treats network errors,
                // bad addresses and an interrupted sleep alike as a failed upload.
                result = null;
            } finally {
                // Streams are closed again here to cover early exits; closeQuietly ignores nulls
                // and close errors, and the connection is released on every path.
                closeQuietly(fin);
                closeQuietly(out);
                closeQuietly(is);
                if (urlCon != null) {
                    urlCon.disconnect();
                }
            }
        } else {
            // a Toast must be shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMKitApplication.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread with the latest percentage, from 0 to 100, which is stored on
        // the item before listeners are told.
        item.setUploadProgress(values[0]);
        IMMessageStatusManager.getInstance().notifyFileUploadProgress(item);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result, or the literal text null, means there is no usable reply. Unlike a reply
        // the server marks unsuccessful, this path also sets the item's sent state to -1.
        if (result != null && !result.equals("null")) {
            AttachDetail ad = TTJSONUtil.convertJsonToCommonObj(result, AttachDetail.class);
            if (ad != null && ad.isResultSuccess()) {
                // The new content depends on the message type. Audio gets the URL and a length
                // parsed from the item's time text, which must be an integer string. Image keeps
                // its existing JSON fields and adds the URL, size and thumbnail data, and file
                // gets name, size and URL. Other types keep their content unchanged.
                if (item.getType().equals("Audio")) {
                    AttachMsgContent content = new AttachMsgContent();
                    content.setFileUrl(ad.getFileUrl());
                    content.setAudioLength(Integer.parseInt(item.getTimeText()));
                    item.setContent(content.toString());
                } else if (item.getType().equals("Image")) {
                    AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);
                    content.setFileUrl(ad.getFileUrl());
                    content.setFileSize(ad.getFileSize());
                    content.setThumbnail(ad.getThumbnail());
                    content.setThumbnailWidth(ad.getThumbnailWidth());
                    content.setThumbnailHeight(ad.getThumbnailHeight());
                    item.setContent(content.toString());
                } else if (item.getType().equals("File")) {
                    AttachMsgContent content = new AttachMsgContent();
                    content.setFileName(ad.getFileName());
                    content.setFileSize(ad.getFileSize());
                    content.setFileUrl(ad.getFileUrl());
                    item.setContent(content.toString());
                }
                // On success the item is marked with action 1, listeners are told, and the message
                // itself is sent; unlike the failure paths, no save happens here.
                item.setActionSend(1);
                IMMessageStatusManager.getInstance().notifyFileUpLoadSuccess(item);
                IMMessageManager.getInstance().sendMsg(item);
            } else {
                if (ad != null) {
                    // The server's message is only logged, and the item is saved as failed so its
                    // state persists.
                    Log.e("UploadFileTask", ad.getMessage());
                }
                item.setActionSend(-1);
                item.save();
                IMMessageStatusManager.getInstance().notifyFileUpLoadFailed(item);
            }
        } else {
            item.setSent(-1);
            item.setActionSend(-1);
            item.save();
            IMMessageStatusManager.getInstance().notifyFileUpLoadFailed(item);
        }
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Closes a stream if present, swallowing any IOException so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Prefixes the string's bytes, in the platform default charset, with their count. A 300-byte
     * string gives a header of 0x2C, 0x01, 0, 0, followed by the 300 bytes.
     */
    public static byte[] getWrappedBuffer(String str) {
        byte[] buffer = str.getBytes();
        int size = buffer.length;
        // 4-byte little-endian length header
        byte[] result = new byte[size + 4];
        result[0] = (byte) (size & 0xff);
        result[1] = (byte) ((size >>> 8) & 0xff);
        result[2] = (byte) ((size >>> 16) & 0xff);
        result[3] = (byte) ((size >>> 24) & 0xff);
        System.arraycopy(buffer, 0, result, 4, size);
        return result;
    }
}
