/*
 * Customises the IM kit's message service. It logs incoming messages, tracks the long connection's
 * login state in preferences, picks notification text, suppresses some notices and routes
 * notification taps to screens. System pushes, sent from "PUSH@SYS", are always shown as new
 * notifications. They are routed by a server-supplied router URL or by their "type" field, while
 * other messages are routed by message type. Ids are pulled out of article or event URLs by plain
 * substring search.
 */
package com.talbetix.imdemo;

import android.content.Intent;
import android.text.TextUtils;

import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.activity.MailActivity;
import com.lorletor.user.activity.ReloginActivity;
import com.lorletor.user.common.bean.JumpBean;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.msgcenter.MsgCenterActivity;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.service.IMMessageService;
import com.ixrelor.imkit.util.TTJSONUtil;

public class IMService extends IMMessageService {
    private final String pushType = "classpush";

    @Override
    public void onMessage(MessageItem msg) {
        if (msg != null && msg.getContent() != null) {
            Logger.log("onMessage", msg.getContent());
        }
    }

    // 监听长连接的登录、注销状态

    @Override
    public void onStatusChanged(String status) {
        Logger.log("onStatusChanged", status);

        // The stored flag makes the relogin screen open only once per logged-in period. It is
        // cleared before the activity starts, so a repeated "LoginOut" does nothing until
        // "LoginIn" sets it again.
        if ("LoginOut".equals(status)) {
            if (PrefsUtils.getBoolean("login_status", false)) {
                PrefsUtils.putBoolean("login_status", false);
                Intent intent = new Intent(getApplicationContext(), ReloginActivity.class);
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(intent);
            }
        } else if ("LoginIn".equals(status)) {
            PrefsUtils.putBoolean("login_status", true);
        }
    }

    /**
     * 返回通知中显示的内容
     */
    @Override
    public String getNotifyContent(MessageItem msg) {
        // News messages get the announcement label when their article URL has a ggId, and the
        // health-education label otherwise. Messages whose content type equals pushType get the
        // health-class label. Event messages get that label only when their url has a classId. A
        // URL ending in "classId=" yields "", which still counts as found. Everything else falls
        // back to the kit's default text.
        String type1 = JsonUtil.getString(msg.getContent(), "type");
        if (msg.getType().equals("News")) {// 健康宣教、医院公告
            ArticlesEntity article = TTJSONUtil.convertJsonToCommonObj(msg.getContent(), ArticlesEntity.class);
            String ggId = extractGgId(article.getUrl());
            if (ggId != null) {
                return "[公告]";
            } else {
                return "[健康宣教]";
            }
        } else if (pushType.equals(type1)) {
            return "[健康课堂]";
        }else if (msg.getType().equals("Event")) {
          String content =  JsonUtil.getString(msg.getContent(), "url");
            if (content != null && extractClassId(content) != null) {
                return "[健康课堂]";
            }
        }
        return super.getNotifyContent(msg);
    }

    /**
     * 重写此方法用于跳转到对应的页面处理自定义消息
     */
    @Override
    public void onNotifyClick(MessageItem msg) {
        if (msg != null && msg.getContent() != null) {
            Logger.log("onNotifyClick", msg.getContent());
        }

        if (msg == null) {
            return;
        }


        // System pushes use routerUrl when it is present, handing it to JumpBean. Otherwise they
        // are routed by their "type" field, and a missing or empty type does nothing.
        if (msg.getFromLoginName() != null && "PUSH@SYS".equals(msg.getFromLoginName())) {
            String content = msg.getContent();
            String url = JsonUtil.getString(content, "routerUrl");
            if (url == null || "".equals(url)) {// 当routerUrl不存在时
                String type = JsonUtil.getString(content, "type");
                if (!TextUtils.isEmpty(type)) {
                    // This first switch only folds every unknown type into "default", so the
                    // second switch dispatches on a known set of values.
                    switch (type) {
                        case "contentPush":// 健康宣教
                            type = "contentPush";
                            break;
                        case "medicine":// 用药提醒
                            type = "medicine";
                            break;
                        case "review":// 检查提醒
                            type = "review";
                            break;
                        case "classpush":// 健康课堂
                            type = "classpush";
                            break;
                        default:
                            type = "default";
                            break;
                    }

                    switch (type) {
                        // Medicine and review reminders both open the mail screen without passing
                        // any id.
                        case "medicine":
                        case "review":
                            Intent intent = new Intent(getApplicationContext(), MailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case "contentPush":// 健康宣教
                            String contentId = JsonUtil.getString(content, "contentId");

                            Navigator.openEduDetailById(getApplicationContext(), contentId);
                            break;
                        case "classpush":
                            String classId = JsonUtil.getString(content, "classId");
                            Navigator.openHealthClassDetail(this, classId);
                            break;
                        default:
                            break;
                    }
                }
            } else {// 具体信息的跳转由服务器提供的路由地址携带
                JumpBean bean = new JumpBean();
                bean.analysis(url);
                bean.jump(getApplicationContext());
            }
        } else {
            // Chat-type messages, Event included, open the conversation with the sender when there
            // is one, and the main screen otherwise. For News, a notesId in the article URL opens
            // the article itself. Failing that, a classId opens the health class, and with neither
            // the tap does nothing.
            switch (msg.getType()) {
                case "Text":
                case "Audio":
                case "Image":
                case "Alert":
                case "Event":// 自定义消息按普通消息处理
                    if (!TextUtils.isEmpty(msg.getFromLoginName())) {
                        Intent intent = new Intent(getApplicationContext(), MsgCenterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("oppositeName", msg.getFromLoginName());
                        startActivity(intent);
                    } else {
                        Navigator.openMainActivity(getApplicationContext());
                    }
                    break;
                case "News":// 健康宣教、医院公告
                    ArticlesEntity article = TTJSONUtil.convertJsonToCommonObj(msg.getContent(), ArticlesEntity.class);
                    String notesId = extractNotesId(article.getUrl());
                    if (notesId != null) {
                        Navigator.openEduArticle(getApplicationContext(), article);
                        break;
                    }

                    String classId = extractClassId(article.getUrl());
                    if (classId != null) {
                        Navigator.openHealthClassDetail(getApplicationContext(), extractClassId(article.getUrl()));
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean isNewNotify(MessageItem msg) {


        // System pushes always count as new notifications; everything else defers to the kit.
        if (msg != null && msg.getFromLoginName() != null && "PUSH@SYS".equals(msg.getFromLoginName())) {
            return true;
        }
        return super.isNewNotify(msg);
    }

    @Override
    public boolean sendNotice(MessageItem msg) {
        // Alert messages whose content mentions group changes return false, so no notice is shown
        // for them.
        if (msg.getType().equals("Alert")) {// 此处为特殊处理,不需提示修改群信息这部分消息
            if (msg.getContent().contains("修改群") || msg.getContent().contains("群组")) {
                return false;
            }
        }
        return super.sendNotice(msg);
    }

    // 取出url中classId=之后到下一个&之前的部分
    private String extractClassId(String str) {
        String subStr = "classId=";
        String classId = null;
        if (str.contains(subStr)) {
            int idIndex = str.indexOf(subStr);
            classId = str.substring(idIndex + subStr.length()).split("&")[0];
            return classId;
        }
        return null;
    }

    /**
     * Unlike extractClassId, this keeps everything after the key, so "notesId=7&a=1" yields
     * "7&a=1".
     */
    private String extractNotesId(String str) {
        String subStr = "notesId=";
        String classId = null;
        if (str.contains(subStr)) {
            int idIndex = str.indexOf(subStr);
            classId = str.substring(idIndex + subStr.length());
            return classId;
        }
        return null;
    }

    /**
     * Same rule as extractNotesId, applied to "ggId=": everything after the first match is
     * returned.
     */
    public static String extractGgId(String str) {
        String subStr = "ggId=";
        String classId = null;
        if (str.contains(subStr)) {
            int idIndex = str.indexOf(subStr);
            classId = str.substring(idIndex + subStr.length());
            return classId;
        }
        return null;
    }
}
