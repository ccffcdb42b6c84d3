/*
 * Static helpers for the chat UI. They compute a voice-bubble width from a length and relative
 * chat timestamps, and map a message's type and cmd to an integer view type. They also fill
 * attachment metadata from the IM session and load, downsample and save bitmaps.
 * decodeSampledBitmap calls calculateInSampleSize between its two decode passes. No helper keeps
 * state between calls.
 */
package com.talbetix.imdemo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.entity.AttachDetail;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;
import com.ixrelor.imkit.util.IMUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageUtil {
    /**
     * Width in pixels grows linearly with timeLen, which is capped at 60. Example at density 2.0
     * with timeLen 10: baseLen = (int)4.5 = 4 and firstLen = (int)140.5 = 140, giving 140 + 4 × 10
     * = 180. Any timeLen above 60 gives 140 + 240 = 380. Adding 0.5 before each cast rounds the
     * density conversion.
     */
    public static int getBubbleWidth(int timeLen) {
        if (timeLen > 60) {
            timeLen = 60;
        }
        Resources res = IMKitApplication.getContext().getResources();
        final float density = res.getDisplayMetrics().density;

        int baseLen = (int) (2 * density + 0.5f);
        int firstLen = (int) (70 * density + 0.5f);
        return firstLen + baseLen * timeLen;
    }

    /**
     * Chooses the format by age. The same calendar day gives "HH:mm", and the previous day gives
     * the time after a literal Chinese "yesterday" prefix. An earlier day this year gives "MM-dd",
     * and older years give only "yyyy". The year is compared alongside day-of-year because day
     * numbers repeat every year.
     */
    public static String formatChatTime(long timeMillis) {
        Calendar createTime = Calendar.getInstance();
        createTime.setTimeInMillis(timeMillis);
        int createDay = createTime.get(Calendar.DAY_OF_YEAR);
        int createYear = createTime.get(Calendar.YEAR);
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeInMillis(System.currentTimeMillis());
        int curDay = curTime.get(Calendar.DAY_OF_YEAR);
        int curYear = curTime.get(Calendar.YEAR);
        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day through Calendar also rolls the year, so on 1 January a message from
        // 31 December of the previous year still matches the yesterday branch.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String timeStr;
        if (createDay == curDay && createYear == curYear) {

            timeStr = new SimpleDateFormat("HH:mm")
                    .format(new java.util.Date(timeMillis));

        } else if (createDay == yesterday.get(Calendar.DAY_OF_YEAR) && createYear == yesterday.get(Calendar.YEAR)) {

            timeStr = new SimpleDateFormat("昨天HH:mm")
                    .format(new java.util.Date(timeMillis));
        } else if (createYear == curYear) {

            timeStr = new SimpleDateFormat("MM-dd")
                    .format(new java.util.Date(timeMillis));
        } else {
            timeStr = new SimpleDateFormat("yyyy").format(new java.util.Date(
                    timeMillis));
        }

        return timeStr;
    }

    /**
     * Each type maps cmd 1 and cmd 0 to a pair of codes: Text gives 1 and 2, Image 3 and 4, Audio
     * 5 and 6, Event 7 and 8, and News 9 and 16. Alert is 256 whatever cmd is. Any other type or
     * cmd yields 0.
     */
    public static int getMessageType(MessageItem msg) {

        String type = msg.getType();
        int cmd = msg.getCmd();
        int messageType = 0;

        if (type.equals("Text")) {
            switch (cmd) {

                case 0x1:
                    messageType = 1;
                    break;
                case 0x0:
                    messageType = 2;
                    break;
                default:
                    break;
            }
        } else if (type.equals("Image")) {
            switch (cmd) {

                case 0x1:
                    messageType = 3;
                    break;
                case 0x0:
                    messageType = 4;
                    break;
                default:
                    break;
            }
        } else if (type.equals("Audio")) {
            switch (cmd) {

                case 0x1:
                    messageType = 5;
                    break;
                case 0x0:
                    messageType = 6;
                    break;
                default:
                    break;
            }
        } else if (type.equals("Alert")) {
            messageType = 256;
        } else if (type.equals("Event")) {
            switch (cmd) {

                case 0x1:
                    messageType = 7;
                    break;
                case 0x0:
                    messageType = 8;
                    break;
                default:
                    break;
            }
        } else if (type.equals("ReSend")) {
            // A resent message shares Event's codes only when its resend entity's type is "Event",
            // compared ignoring case. Otherwise it returns 0 regardless of cmd.
            ResendEntity re = msg.getResendEntity();
            if (re == null || re.getType() == null || !re.getType().equalsIgnoreCase("Event")) {
                messageType = 0;
                return messageType;
            }
            switch (cmd) {

                case 0x1:
                    messageType = 7;
                    break;
                case 0x0:
                    messageType = 8;
                    break;
                default:
                    break;
            }
        }else if (type.equals("News")){//健康宣教、公告
            switch (cmd) {

                case 0x1:
                    messageType = 9;
                    break;
                case 0x0:
                    messageType = 16;
                    break;
                default:
                    break;
            }
        }

        return messageType;

    }

    /**
     * 初始化附件
     *
     * @param context
     * @param path
     * @return
     */
    public static AttachDetail buildAttachDetail(Context context, String path) {
        // Takes the file name from the path's last segment and the token, uid and app name from
        // the IM session, with status 1 and a zero offset. Only the name is read from the path, so
        // the file need not exist yet.
        File file = new File(path);
        AttachDetail attachDetail = new AttachDetail();
        attachDetail.setFileName(file.getName());
        attachDetail.setFileStatus(1);
        attachDetail.setSrcOffset(0);

        String token = IMUtil.getInstance().getToken();
        attachDetail.setUserToken(token);
        String uid = IMUtil.getInstance().getUid();
        attachDetail.setUserName(uid);
        String appName = IMUtil.getInstance().getAppName();
        attachDetail.setAppName(appName);
        return attachDetail;
    }


    /**
     * Returns the smaller of the rounded height and width ratios, so neither dimension is reduced
     * by more than the smaller ratio. Example: a 4000×3000 source for a 1000×1000 request gives
     * round(3.0) = 3 and round(4.0) = 4, so 3. A source already within both limits gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }


/**
 * @param pathName
 * @param reqWidth  需求宽度
 * @param reqHeight 需求高度
 */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth,
                                             int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, which gives
        // calculateInSampleSize the source size. The second pass, with the flag cleared, decodes
        // at the chosen sample size.
        options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating parent folders as needed and replacing
     * any existing contents. Returns the result of compress, or false for a null bitmap or an I/O
     * error.
     */
    public static boolean saveBitmap(Bitmap bm, String strFilePath) {
        boolean flag = false;
        if (null != bm) {
            try {
                File file = new File(strFilePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);

                flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

}
