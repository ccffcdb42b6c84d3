/*
 * Stores one UserInfo as an XML file in the app cache directory, reads it back, and deletes it.
 * The file name comes from AppConfig.packageName with each dot replaced by an underscore plus
 * "_userInfo.xml", so "a.b.c" becomes "a_b_c_userInfo.xml". All three methods build this name
 * separately, so they must stay in step. Saving writes each field as a child element of a UserInfo
 * root, with the text passed through TextCodec.encode. Loading walks the pull-parser events,
 * creates the object at the root tag and fills fields by tag name through TextCodec.decode. Errors
 * are printed, never thrown.
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.util.Xml;

import com.lorletor.core.common.codec.TextCodec;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UserInfoFileStore {

    /**
     * Every path used here hangs off this directory. Android may clear cache files on its own, so
     * a later load can find no file and return null.
     */
    private static String getCacheDirPath(Context context) {

        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 存储userInfo信息
     */
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        FileOutputStream outputStream = null;
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            String dirPath = getCacheDirPath(context);
            File file = new File(dirPath);
            // The result of mkdirs is ignored; if the directory still cannot be made, the file
            // steps below throw and the catch block handles it.
            if (!file.exists()) {
                // 如果文件夹不存在，先创建文件夹
                file.mkdirs();
            }
            String fileName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
            // 如果文件夹存在，在文件夹下创建文件
            file = new File(dirPath, fileName);
            // createNewFile simply returns false when the file already exists. The
            // FileOutputStream opened next truncates it, so each save replaces the whole previous
            // content.
            file.createNewFile();
            outputStream = new FileOutputStream(file);

            // This output encoding must match the "utf-8" that loadUserInfo passes to its parser.
            xmlSerializer.setOutput(outputStream, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            // The root must come before every field tag, because the loader only creates its
            // UserInfo object when it reaches this tag.
            xmlSerializer.startTag(null, "UserInfo");



            xmlSerializer.startTag(null, "staffIcon");
            // Each value is encoded before it is written, and the loader decodes the same tag.
            // userInfo, userInfo.user and userInfo.userPermission are dereferenced directly; if
            // one is null, the exception lands in the catch below and leaves a partly written
            // file.
            xmlSerializer.text(TextCodec.encode(userInfo.user.imgUrl));
            xmlSerializer.endTag(null, "staffIcon");

            xmlSerializer.startTag(null, "userName");
            xmlSerializer.text(TextCodec.encode(userInfo.user.userName));
            xmlSerializer.endTag(null, "userName");



            xmlSerializer.startTag(null, "userId");
            // userId is an int turned into text, e.g. 42 becomes "42". The loader turns it back
            // with Integer.parseInt.
            xmlSerializer.text(TextCodec.encode(userInfo.user.userId + ""));
            xmlSerializer.endTag(null, "userId");

            xmlSerializer.startTag(null, "nickName");
            xmlSerializer.text(TextCodec.encode(userInfo.user.nickName));
            xmlSerializer.endTag(null, "nickName");
            xmlSerializer.startTag(null, "idCard");
            xmlSerializer.text(TextCodec.encode(userInfo.user.idCard));
            xmlSerializer.endTag(null, "idCard");
            xmlSerializer.startTag(null, "birth");
            xmlSerializer.text(TextCodec.encode(userInfo.user.birth));
            xmlSerializer.endTag(null, "birth");

            xmlSerializer.startTag(null, "sex");
            xmlSerializer.text(TextCodec.encode(userInfo.user.sex));
            xmlSerializer.endTag(null, "sex");

            xmlSerializer.startTag(null, "mobile");
            xmlSerializer.text(TextCodec.encode(userInfo.user.mobile));
            xmlSerializer.endTag(null, "mobile");

            xmlSerializer.startTag(null, "addrXiang");
            xmlSerializer.text(TextCodec.encode(userInfo.user.addrXiang));
            xmlSerializer.endTag(null, "addrXiang");

            xmlSerializer.startTag(null, "homeAddr");
            xmlSerializer.text(TextCodec.encode(userInfo.user.homeAddr));
            xmlSerializer.endTag(null, "homeAddr");

            // The tag name orgIdUser differs from the field name orgId; the loader matches on the
            // tag name, so both sides must keep it.
            xmlSerializer.startTag(null, "orgIdUser");
            xmlSerializer.text(TextCodec.encode(userInfo.user.orgId));
            xmlSerializer.endTag(null, "orgIdUser");

            xmlSerializer.startTag(null, "userHeight");
            xmlSerializer.text(TextCodec.encode(userInfo.user.userHeight));
            xmlSerializer.endTag(null, "userHeight");

            xmlSerializer.startTag(null, "userWeight");
            xmlSerializer.text(TextCodec.encode(userInfo.user.userWeight));
            xmlSerializer.endTag(null, "userWeight");

            xmlSerializer.startTag(null, "blocId");
            xmlSerializer.text(TextCodec.encode(userInfo.user.blocId));
            xmlSerializer.endTag(null, "blocId");

            xmlSerializer.startTag(null, "blocName");
            xmlSerializer.text(TextCodec.encode(userInfo.user.blocName));
            xmlSerializer.endTag(null, "blocName");

            xmlSerializer.startTag(null, "authenticationType");
            xmlSerializer.text(TextCodec.encode(userInfo.user.authenticationType));
            xmlSerializer.endTag(null, "authenticationType");
            // From here on, values come from userInfo itself or from userPermission, not from
            // userInfo.user.
            xmlSerializer.startTag(null, "hasDispatchService");
            xmlSerializer.text(TextCodec.encode(userInfo.hasDispatchService));
            xmlSerializer.endTag(null, "hasDispatchService");
            xmlSerializer.startTag(null, "hasService");
            xmlSerializer.text(TextCodec.encode(userInfo.hasService));
            xmlSerializer.endTag(null, "hasService");
            xmlSerializer.startTag(null, "teamId");
            xmlSerializer.text(TextCodec.encode(userInfo.teamId));
            xmlSerializer.endTag(null, "teamId");
            //权限信息
            xmlSerializer.startTag(null, "JKBG");
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.JKBG));
            xmlSerializer.endTag(null, "JKBG");

            xmlSerializer.startTag(null, "JKDA");
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.JKDA));
            xmlSerializer.endTag(null, "JKDA");

            xmlSerializer.startTag(null, "JKJH");
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.JKJH));
            xmlSerializer.endTag(null, "JKJH");

            xmlSerializer.startTag(null, "TWZX");
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.TWZX));
            xmlSerializer.endTag(null, "TWZX");

            xmlSerializer.startTag(null, "YZ");
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.YZ));
            xmlSerializer.endTag(null, "YZ");

            xmlSerializer.startTag(null, "lastRefreshTime");
            // The long is written as decimal text. If it later fails to parse, the loader
            // substitutes -1.
            xmlSerializer.text(TextCodec.encode(userInfo.userPermission.lastRefreshTime+""));
            xmlSerializer.endTag(null, "lastRefreshTime");

            xmlSerializer.endTag(null, "UserInfo");

            // endDocument closes any open tags and flushes the serializer into the stream, so it
            // must run before the stream is closed.
            xmlSerializer.endDocument();
            outputStream.close();

        } catch (Exception e) {
            // Any failure, whether I/O or a null field, is only printed. The caller gets no
            // signal, and the file may hold a partial document.
            e.printStackTrace();
        } finally {
            // This close covers the error path. On success the stream was already closed above,
            // and closing a FileOutputStream twice has no effect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件中存储的UserInfo
     */
    public static UserInfo loadUserInfo(Context context) {
        UserInfo userInfo = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        FileInputStream inputStream = null;
        try {
            String dirPath = getCacheDirPath(context);
            // This must produce the same name that saveUserInfo writes to.
            String fileName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
            File file = new File(dirPath, fileName);
            // With no stored file the method returns null, and callers must allow for that.
            if (!file.exists()) {
                return userInfo;
            }
            inputStream = new FileInputStream(file);
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // The loop advances with next() at the bottom of each pass and stops at END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("UserInfo".equals(xmlPullParser.getName())) {
                            // Every later branch writes into this instance. A field tag appearing
                            // before the root would hit a null userInfo, and the catch below would
                            // then return null.
                            userInfo = new UserInfo();
                        } else if ("staffIcon".equals(xmlPullParser.getName())) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's END_TAG, so the next() call at the bottom moves on to the
                            // following element.
                            userInfo.user.imgUrl = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("userName".equals(xmlPullParser.getName())) {
                            userInfo.user.userName = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("nickName".equals(xmlPullParser.getName())) {
                            userInfo.user.nickName = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("idCard".equals(xmlPullParser.getName())) {
                            userInfo.user.idCard = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("mobile".equals(xmlPullParser.getName())) {
                            userInfo.user.mobile = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("addrXiang".equals(xmlPullParser.getName())) {
                            userInfo.user.addrXiang = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("birth".equals(xmlPullParser.getName())) {
                            userInfo.user.birth = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("sex".equals(xmlPullParser.getName())) {
                            userInfo.user.sex = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("orgIdUser".equals(xmlPullParser.getName())) {
                            userInfo.user.orgId = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("userId".equals(xmlPullParser.getName())) {
                            // A non-numeric value makes parseInt throw into the outer catch. That
                            // ends parsing, and the method returns the fields filled so far.
                            userInfo.user.userId = Integer.parseInt(TextCodec.decode(xmlPullParser.nextText()));
                        } else if ("homeAddr".equals(xmlPullParser.getName())) {
                            userInfo.user.homeAddr = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("userHeight".equals(xmlPullParser.getName())) {
                            userInfo.user.userHeight = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("blocId".equals(xmlPullParser.getName())) {
                            userInfo.user.blocId = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("blocName".equals(xmlPullParser.getName())) {
                            userInfo.user.blocName = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("userWeight".equals(xmlPullParser.getName())) {
                            userInfo.user.userWeight = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("hasService".equals(xmlPullParser.getName())) {
                            userInfo.hasService = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("hasDispatchService".equals(xmlPullParser.getName())) {
                            userInfo.hasDispatchService = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("teamId".equals(xmlPullParser.getName())) {
                            userInfo.teamId = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("lastRefreshTime".equals(xmlPullParser.getName())) {
                            String refreshTime = TextCodec.decode(xmlPullParser.nextText());
                            // Unlike userId, a bad value here is caught locally, so parsing goes
                            // on. For example, "abc" stores -1 instead of aborting.
                            long parsedTime = -1L;
                            try {
                                parsedTime = Long.parseLong(refreshTime);
                            } catch (NumberFormatException e) {
                                // 无法解析时使用默认值 -1
                            }
                            userInfo.userPermission.lastRefreshTime = parsedTime;
                        } else if ("authenticationType".equals(xmlPullParser.getName())) {
                            userInfo.user.authenticationType = TextCodec.decode(xmlPullParser.nextText());
                            //  --------------------------  权限信息 Start -------------------------------------
                        } else if ("TWZX".equals(xmlPullParser.getName())) {
                            userInfo.userPermission.TWZX = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("JKJH".equals(xmlPullParser.getName())) {
                            userInfo.userPermission.JKJH = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("JKDA".equals(xmlPullParser.getName())) {
                            userInfo.userPermission.JKDA = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("YZ".equals(xmlPullParser.getName())) {
                            userInfo.userPermission.YZ = TextCodec.decode(xmlPullParser.nextText());
                        } else if ("JKBG".equals(xmlPullParser.getName())) {
                            userInfo.userPermission.JKBG = TextCodec.decode(xmlPullParser.nextText());
                        }
                        //  --------------------------  权限信息 End ---------------------------------------


                        break;
                    // End tags carry nothing to store; each field's text has already been consumed
                    // by nextText.
                    case XmlPullParser.END_TAG:

                        break;
                }
                eventType = xmlPullParser.next();
            }
            // On success this returns the filled object, and the finally block still closes the
            // stream.
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only after an exception. It returns whatever was built by then, or null
        // if the root tag was never read.
        return userInfo;
    }

    /**
     * 清除存储的信息
     */
    public static void deleteUserInfo() {
        String fileName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
        // The context comes from AppUtils.getAppContext rather than a parameter, but the directory
        // and name are derived as in save and load.
        File file = new File(new File(getCacheDirPath(AppUtils.getAppContext())), fileName);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete leaves the old file for the next
            // load.
            file.delete();
        }
    }

}
