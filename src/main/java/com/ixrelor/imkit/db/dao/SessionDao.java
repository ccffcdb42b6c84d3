/*
 * Gives LitePal access to session rows, and every query adds userName equal to IMUtil's current
 * uid, so rows stored for other accounts are left out. Two static helpers classify a message or
 * name for the session list without touching the database. The singleton is created lazily and
 * dropped by reset(), after which getInstance() builds a fresh one.
 */
package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;

import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 会话的数据访问, 按当前登录的uid(userName)区分
 */
public class SessionDao extends BaseDao {

    private static SessionDao instance = null;

    private SessionDao() {

    }

    public static SessionDao getInstance() {
        if (instance == null) {
            instance = new SessionDao();
        }
        return instance;
    }

    /**
     * 会话列表中显示的消息内容: 文字消息为原文, 附件等为 [语音] [图片] 之类
     */
    public static String getSessionContent(MessageItem item) {
        String type = item.getType();
        // The literal comes first in each comparison, so a null type falls through to the raw
        // content instead of throwing. Text and any type not listed also return content.
        if ("Audio".equals(type)) {
            return IMConst.IM_SESSION_AUDIO;
        } else if ("Image".equals(type)) {
            return IMConst.IM_SESSION_IMAGE;
        } else if ("File".equals(type)) {
            return IMConst.IM_SESSION_FILE;
        } else if ("Event".equals(type)) {
            return IMConst.IM_SESSION_EVEVT;
        } else if ("News".equals(type)) {
            return IMConst.IM_SESSION_NEWS;
        } else if ("Video".equals(type)) {
            return IMConst.IM_SESSION_VIDEO;
        } else if ("Voip".equals(type)) {
            return IMConst.IM_SESSION_VOIP;
        }
        return item.getContent();
    }

    /**
     * 群聊(@SuperGroup)或讨论组(@ChatRoom)
     */
    public static boolean isGroupMsg(String name) {
        // This is a plain substring test: "a@ChatRoom" and "x@SuperGroupY" both count, and null
        // gives false.
        return name != null && (name.contains("@SuperGroup") || name.contains("@ChatRoom"));
    }

    public SessionItem exist(String oppositeName) {
        // Returns the first matching row, or null when this uid has no session with that peer.
        return DataSupport.where("oppositeName = ? and userName = ?", oppositeName, IMUtil.getInstance().getUid())
                .findFirst(SessionItem.class);
    }

    /**
     * 置顶的在前, 其余按最后消息时间从新到旧
     */
    public List<SessionItem> getList() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid())
                .order("stick desc, time desc").find(SessionItem.class);
    }

    public List<SessionItem> getListByTag(String tag) {
        // No ordering is applied here, unlike getList.
        return DataSupport.where("tag = ? and userName = ?", tag, IMUtil.getInstance().getUid()).find(SessionItem.class);
    }

    /**
     * 会话已读: 收到的消息都标为已读, 未读数清零
     */
    public void read(String oppositeName) {
        String uid = IMUtil.getInstance().getUid();
        ContentValues values = new ContentValues();
        values.put("isRead", 0);
        // Only received rows (cmd "1") from that peer change. In this schema isRead 0 means read,
        // so the user's own sent messages keep their value.
        DataSupport.updateAll(MessageItem.class, values, "fromLoginName = ? and userName = ? and cmd = ?", oppositeName, uid, "1");
        ContentValues session = new ContentValues();
        session.put("unread", 0);
        // The session's unread counter is cleared in the same call, so the list badge agrees with
        // the messages just marked.
        DataSupport.updateAll(SessionItem.class, session, "oppositeName = ? and userName = ?", oppositeName, uid);
    }

    public void delete(String oppositeName) {
        DataSupport.deleteAll(SessionItem.class, "oppositeName = ? and userName = ?", oppositeName, IMUtil.getInstance().getUid());
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {
        // Clearing the singleton makes the next getInstance() build a new object.
        instance = null;
    }
}
