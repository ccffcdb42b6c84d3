/*
 * Saves, loads and deletes one cached UserInfo as an XML file in the app cache directory.
 * saveUserInfo writes a UserInfo root with one encrypted text element per field. getUserInfo walks
 * that file with a pull parser and fills a new UserInfo from the elements it recognises, and
 * removeUser deletes the file. All three build the file name the same way from
 * AppConfig.packageName: each dot becomes an underscore and "_userInfo.xml" is appended, so a name
 * "a.b" maps to "a_b_userInfo.xml". Save and load catch every exception and only print it.
 */
package com.lorletor.user.common.utils;

import android.content.Context;
import android.util.Xml;

import com.lorletor.core.common.util.CipherUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stores one UserInfo as an XML file in the app cache directory, with each field encrypted by
 * CipherUtil. The tag names are the only link between save and load. Renaming a tag on one side drops
 * that field on the next load.
 */
public class UserInfoXmlUtils {

    /**
     * 获取保存目录
     */
    private static String getPath(Context context) {
        // Android may delete files in the cache directory when storage runs low. getUserInfo then
        // finds no file and returns null, as if nothing had been saved.
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 1.写入用户info
     *
     * @param userInfo UserInfo
     */
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        // userInfo, its user and its userPermission are all dereferenced below. If any is null,
        // the NullPointerException is only printed and the file may be left empty or incomplete.
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fos = null;
        try {
            String path = getPath(context);
            File file = new File(path);//默认地址
            if (!file.exists()) {
                file.mkdirs();
            }

            // 2.创建一个文件
            String packName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
            File saveFile = new File(path, packName);
            // createNewFile just returns false when the file already exists. The FileOutputStream
            // below truncates it, so each save overwrites the previous content.
            saveFile.createNewFile();
            fos = new FileOutputStream(saveFile);

            // 3.按照API赋值
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true); // standalone true
            serializer.startTag(null, "UserInfo");

            serializer.startTag(null, "imNickName");
            // Every value goes through CipherUtil.encrypt, and getUserInfo must undo each one with
            // CipherUtil.decrypt.
            serializer.text(CipherUtil.encrypt(userInfo.imNickName));
            serializer.endTag(null, "imNickName");

            serializer.startTag(null, "imUserName");
            serializer.text(CipherUtil.encrypt(userInfo.imUserName));
            serializer.endTag(null, "imUserName");

            serializer.startTag(null, "imToken");
            serializer.text(CipherUtil.encrypt(userInfo.imToken));
            serializer.endTag(null, "imToken");

            serializer.startTag(null, "staffIcon");
            // The tag name differs from the field: user.imgUrl is stored as staffIcon, and
            // getUserInfo maps staffIcon back to imgUrl.
            serializer.text(CipherUtil.encrypt(userInfo.user.imgUrl));
            serializer.endTag(null, "staffIcon");

            serializer.startTag(null, "userName");
            serializer.text(CipherUtil.encrypt(userInfo.user.userName));
            serializer.endTag(null, "userName");

            serializer.startTag(null, "userId");
            // The int userId is written as decimal text, so 42 becomes "42", and getUserInfo turns
            // it back with Integer.parseInt.
            serializer.text(CipherUtil.encrypt("" + userInfo.user.userId));
            serializer.endTag(null, "userId");

            serializer.startTag(null, "nickName");
            serializer.text(CipherUtil.encrypt(userInfo.user.nickName));
            serializer.endTag(null, "nickName");

            serializer.startTag(null, "idCard");
            serializer.text(CipherUtil.encrypt(userInfo.user.idCard));
            serializer.endTag(null, "idCard");

            serializer.startTag(null, "birth");
            serializer.text(CipherUtil.encrypt(userInfo.user.birth));
            serializer.endTag(null, "birth");

            serializer.startTag(null, "sex");
            serializer.text(CipherUtil.encrypt(userInfo.user.sex));
            serializer.endTag(null, "sex");

            serializer.startTag(null, "mobile");
            serializer.text(CipherUtil.encrypt(userInfo.user.mobile));
            serializer.endTag(null, "mobile");

            serializer.startTag(null, "addrXiang");
            serializer.text(CipherUtil.encrypt(userInfo.user.addrXiang));
            serializer.endTag(null, "addrXiang");

            serializer.startTag(null, "homeAddr");
            serializer.text(CipherUtil.encrypt(userInfo.user.homeAddr));
            serializer.endTag(null, "homeAddr");

            serializer.startTag(null, "orgIdUser");
            // user.orgId is stored under orgIdUser, the name getUserInfo looks for when restoring
            // orgId.
            serializer.text(CipherUtil.encrypt(userInfo.user.orgId));
            serializer.endTag(null, "orgIdUser");

            serializer.startTag(null, "userHeight");
            serializer.text(CipherUtil.encrypt(userInfo.user.userHeight));
            serializer.endTag(null, "userHeight");

            serializer.startTag(null, "userWeight");
            serializer.text(CipherUtil.encrypt(userInfo.user.userWeight));
            serializer.endTag(null, "userWeight");

            serializer.startTag(null, "hasService");
            serializer.text(CipherUtil.encrypt(userInfo.hasService));
            serializer.endTag(null, "hasService");


            // These five permission values and lastRefreshTime come from userInfo.userPermission,
            // and getUserInfo writes them back into the same object's fields.
            serializer.startTag(null, "JKBG");
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.JKBG));
            serializer.endTag(null, "JKBG");

            serializer.startTag(null, "JKDA");
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.JKDA));
            serializer.endTag(null, "JKDA");

            serializer.startTag(null, "JKJH");
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.JKJH));
            serializer.endTag(null, "JKJH");

            serializer.startTag(null, "TWZX");
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.TWZX));
            serializer.endTag(null, "TWZX");

            serializer.startTag(null, "YZ");
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.YZ));
            serializer.endTag(null, "YZ");

            serializer.startTag(null, "lastRefreshTime");
            // The long is stored as its decimal text so that getUserInfo can read it back with
            // Long.parseLong.
            serializer.text(CipherUtil.encrypt(userInfo.userPermission.lastRefreshTime + ""));
            serializer.endTag(null, "lastRefreshTime");

            serializer.endTag(null, "UserInfo");
            serializer.endDocument();

            // The stream is closed again in finally; by the Closeable contract, closing an already
            // closed stream has no effect.
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载用户info
     */
    public static UserInfo getUserInfo(Context context) {
        // Stays null unless the UserInfo root element is reached, so an empty or unreadable file
        // also yields null.
        UserInfo user = null;
        XmlPullParser pullParser = Xml.newPullParser();
        FileInputStream fis = null;
        try {
            String path = getPath(context);
            // 2.创建一个文件
            String packName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
            File saveFile = new File(path, packName);
            // A missing file returns null at once; fis is still null then, so the finally block
            // has nothing to close.
            if (!saveFile.exists()) return null;
            fis = new FileInputStream(saveFile);
            pullParser.setInput(fis, "utf-8");

            // Walks every parse event until END_DOCUMENT, acting only on start tags; text and end
            // tags fall through to default.
            int type = pullParser.getEventType(); // 获取当前的事件类型一开始的事件类型就开始文档
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: // 如果等于开始标签
                        // The root tag has to come first, as saveUserInfo writes it: every field
                        // branch below writes into user, which is null until this line runs.
                        if ("UserInfo".equals(pullParser.getName())) {
                            user = new UserInfo();
                        } else if ("staffIcon".equals(pullParser.getName())) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() call at the bottom of the loop moves past the
                            // element.
                            user.user.imgUrl = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("userName".equals(pullParser.getName())) {
                            user.user.userName = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("nickName".equals(pullParser.getName())) {
                            user.user.nickName = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("idCard".equals(pullParser.getName())) {
                            user.user.idCard = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("mobile".equals(pullParser.getName())) {
                            user.user.mobile = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("addrXiang".equals(pullParser.getName())) {
                            user.user.addrXiang = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("birth".equals(pullParser.getName())) {
                            user.user.birth = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("sex".equals(pullParser.getName())) {
                            user.user.sex = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("orgIdUser".equals(pullParser.getName())) {
                            user.user.orgId = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("userId".equals(pullParser.getName())) {
                            String userIdText = CipherUtil.decrypt(pullParser.nextText());
                            // Unlike lastRefreshTime, a bad number here is not caught locally. The
                            // NumberFormatException jumps to the outer catch and parsing stops.
                            // The result keeps only the fields written before userId: imNickName,
                            // imUserName, imToken, staffIcon and userName.
                            user.user.userId = Integer.parseInt(userIdText);
                        } else if ("homeAddr".equals(pullParser.getName())) {
                            user.user.homeAddr = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("userHeight".equals(pullParser.getName())) {
                            user.user.userHeight = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("imToken".equals(pullParser.getName())) {
                            user.imToken = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("imUserName".equals(pullParser.getName())) {
                            user.imUserName = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("imNickName".equals(pullParser.getName())) {
                            user.imNickName = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("userWeight".equals(pullParser.getName())) {
                            user.user.userWeight = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("hasService".equals(pullParser.getName())) {
                            user.hasService = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("lastRefreshTime".equals(pullParser.getName())) {
                            String string = CipherUtil.decrypt(pullParser.nextText());
                            // -1 when the stored value is missing or not a number
                            try {
                                user.userPermission.lastRefreshTime = Long.parseLong(string);
                            } catch (NumberFormatException e) {
                                user.userPermission.lastRefreshTime = -1L;
                            }
                        } else if ("TWZX".equals(pullParser.getName())) {
                            user.userPermission.TWZX = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("JKJH".equals(pullParser.getName())) {
                            user.userPermission.JKJH = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("JKDA".equals(pullParser.getName())) {
                            user.userPermission.JKDA = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("YZ".equals(pullParser.getName())) {
                            user.userPermission.YZ = CipherUtil.decrypt(pullParser.nextText());
                        } else if ("JKBG".equals(pullParser.getName())) {
                            // A start tag that matches no branch is ignored, and its content is
                            // passed over by the following next() calls.
                            user.userPermission.JKBG = CipherUtil.decrypt(pullParser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                type = pullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return user;
    }

    /**
     * Takes no Context: the cache directory comes from AppUtils.getAppContext(), and the file name
     * is derived exactly as in the save and load methods. A missing file is not an error.
     */
    public static void removeUser() {
        String packName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
        File saveFile = new File(new File(getPath(AppUtils.getAppContext())), packName);
        if (saveFile.exists()) saveFile.delete();
    }


}
