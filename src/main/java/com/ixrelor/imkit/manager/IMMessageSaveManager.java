package com.ixrelor.imkit.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.CmdType;
import com.ixrelor.imkit.consts.Command;
import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.consts.IMMessage;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.db.dao.UnfinishedSessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.entity.UnfinishedSession;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.pojo.UnReadSessionPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

/**
 * 消息和会话的存储: 收到/发出/回执/重发/命令消息写入数据库, 更新会话, 再通知上层(MessageCallBack)和通知栏.
 * 会话的昵称和 extension 取自对方的资料(/api/session), 本地没有时去取.
 * Cmd 消息的 content 为 {"cmd":"Read|Mark|CancelMark|Open|MultiOpen|Remove|Relation|Modified","sessionName":..,"msgId":..,"modified":..}
 */
public class IMMessageSaveManager extends BaseManager {

    private static IMMessageSaveManager instance;

    private IMMessageSaveManager() {
    }

    public static synchronized IMMessageSaveManager getInstance() {
        if (instance == null) {
            instance = new IMMessageSaveManager();
        }
        return instance;
    }

    @Override
    public void doOnStart() {
        MessageDao.getInstance().doOnStart();
        SessionDao.getInstance().doOnStart();
        // 上次进程中没有得到回执的消息都算发送失败
        MessageDao.getInstance().setAllSendingMsgFailed();
    }

    @Override
    public void reset() {
        MessageDao.getInstance().reset();
        SessionDao.getInstance().reset();
        GroupInfoDao.getInstance().reset();
        KeyValueDao.getInstance().reset();
        RelationDao.getInstance().reset();
        UnfinishedSessionDao.getInstance().reset();
    }

    /**
     * 未读会话拉取完之后刷新会话列表
     */
    public void initData() {
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    /**
     * 保存未读会话: 最后一条消息, 未读数和标签
     */
    public synchronized void updateSessinList(UnReadSessionPOJO unReadSessionPOJO, long minScore) {
        List<Session> sessions = unReadSessionPOJO.getSessions();
        if (sessions == null) return;
        for (Session session : sessions) {
            SessionItem item = getSession(session.getSessionName());
            MessageItem msg = session.getMsg();
            if (msg != null) {
                saveHistoryMessage(msg);
                setLastMessage(item, msg);
            } else {
                item.setTime(session.getScore());
            }
            item.setUnread(session.getUnread());
            if (session.getTag() != null) {
                item.setTag(session.getTag());
            }
            item.save();
        }
        MessageDao.getInstance().setSessionTag(sessions);
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    /**
     * 继续拉取 score 在 (minScore, maxScore] 之间的会话, 每页满100个时往下翻页
     */
    public void getLeftSession(final long maxScore, final long minScore) {
        UnfinishedSessionDao.getInstance().add(maxScore, minScore);
        IMNewApi.getInstance().getUnReadSession(new OnResponseListener() {
            @Override
            public void onResponse(Object response, String tag, boolean isFromCache) {
                UnReadSessionPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), UnReadSessionPOJO.class);
                if (pojo != null && pojo.isResultSuccess()) {
                    updateSessinList(pojo, minScore);
                    UnfinishedSessionDao.getInstance().delete(maxScore, minScore);
                    List<Session> sessions = pojo.getSessions();
                    if (sessions != null && sessions.size() >= IMConst.UNREAD_SESSION_SIZE) {
                        getLeftSession(sessions.get(sessions.size() - 1).getScore(), minScore);
                    }
                }
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        }, maxScore, minScore);
    }

    /**
     * 补拉以前没有拉完的会话区间
     */
    public void getUnfinishedSession() {
        for (UnfinishedSession session : UnfinishedSessionDao.getInstance().getList()) {
            UnfinishedSessionDao.getInstance().delete(session.getMaxScore(), session.getMinScore());
            getLeftSession(session.getMaxScore(), session.getMinScore());
        }
    }

    public void updateRelationInfo(FriendLoadPOJO loadPOJO) {
        if (loadPOJO == null || loadPOJO.getData() == null) return;
        RelationDao.getInstance().updateRelation(loadPOJO);
        GroupInfoDao.getInstance().updateRelation(loadPOJO);
        // 下次只拉取此后变化的好友
        KeyValueDao.getInstance().put("key_friend_modify", IMUtil.getInstance().getMaxMsgId());
    }

    /**
     * 回执: 消息已送达
     */
    public void updateReceiveMsg(MessageItem item) {
        MessageDao.getInstance().updateReceipt(item);
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_SEND_STATUS);
    }

    /**
     * 超时没有回执: 消息发送失败
     */
    public void updateNotReceiveMsg(MessageItem item) {
        MessageDao.getInstance().updateReceipt(item);
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_SEND_STATUS);
    }

    public void cmd(MessageItem item) {
        JSONObject json;
        try {
            json = JSON.parseObject(item.getContent());
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) return;
        CmdType type = CmdType.getCMD(json.getString("cmd"));
        if (type == null) return;
        String sessionName = json.getString("sessionName");
        MessageItem target = new MessageItem();
        target.setMsgId(json.getLongValue("msgId"));
        switch (type) {
            case READ:
                MessageDao.getInstance().readMessage(target.getMsgId(), IMMessage.IS_READ);
                MessageCallBack.getInstance().notifyMessageStatus(target, Command.CALLBACK_READ);
                break;
            case MARK:
                MessageDao.getInstance().setMark(target.getMsgId(), IMMessage.IS_MARK);
                MessageCallBack.getInstance().notifyMessageStatus(target, Command.CALLBACK_MARK);
                break;
            case CANCEL_MARK:
                MessageDao.getInstance().setMark(target.getMsgId(), IMMessage.NOT_MARK);
                MessageCallBack.getInstance().notifyMessageStatus(target, Command.CALLBACK_CANCEL_MARK);
                break;
            case OPEN:
            case MultiOpen:
                // 在别的设备上看过了这个会话
                SessionDao.getInstance().read(sessionName);
                MessageCallBack.getInstance().notifySessionListUpdate();
                break;
            case REMOVE:
                SessionDao.getInstance().delete(sessionName);
                MessageCallBack.getInstance().notifySessionListUpdate();
                break;
            case RElATION:
                FriendApi.getInstance().LoadFriendList(new OnResponseListener() {
                    @Override
                    public void onResponse(Object response, String tag, boolean isFromCache) {
                        updateRelationInfo(TTJSONUtil.convertJsonToCommonObj(response.toString(), FriendLoadPOJO.class));
                    }

                    @Override
                    public boolean isDisable() {
                        return false;
                    }
                }, KeyValueDao.getInstance().findLong("key_friend_modify"));
                break;
            case Modified:
                IMUtil.getInstance().saveModified(json.getLongValue("modified"));
                break;
        }
    }

    /**
     * 重发(撤回等): 用新内容替换原消息
     */
    public void resend(MessageItem item) {
        ResendEntity re = item.getResendEntity();
        MessageDao.getInstance().resend(item);
        if (re == null) return;
        MessageItem stored = MessageDao.getInstance().getMessageItem(re.getMsgId());
        if (stored != null) {
            MessageCallBack.getInstance().notifyMessageStatus(stored, Command.CALLBACK_RESENT_PUSH);
        }
    }

    public void voip(MessageItem item) {
        MessageDao.getInstance().voip(item);
        if (MessageDao.getInstance().exist(item)) {
            saveSession(item, 0);
            MessageCallBack.getInstance().notifyMessageReceived(item);
            MessageCallBack.getInstance().notifySessionListUpdate();
        }
    }

    public void appEventUpdate(MessageItem item) {
        MessageDao.getInstance().appEventUpdate(item);
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_UPDATE_APP_EVENT);
    }

    /**
     * 收到的普通消息(也包括自己在别的设备上发的): 存库, 更新会话, 通知上层和通知栏
     */
    public void normalMsg(MessageItem item) {
        MessageDao dao = MessageDao.getInstance();
        dao.setupMessageItem(item);
        if (dao.exist(item)) return;
        int unread = 0;
        if (item.getCmd() == 1) {
            item.setIsRead(IMMessage.UNREAD);
            item.setAtMe(isAtMe(item));
            unread = 1;
        }
        dao.saveMessage(item);
        saveSession(item, unread);
        MessageCallBack.getInstance().notifyMessageReceived(item);
        MessageCallBack.getInstance().notifySessionListUpdate();
        if (item.getCmd() == 1 && IMMessageNotifyManager.checkIsNotify(item)) {
            IMMessageNotifyManager.getInstance().sendNotice(item);
        }
    }

    /**
     * 自己发出的消息存库
     */
    public void saveSendMessge(MessageItem item) {
        MessageDao.getInstance().saveMessage(item);
        updateSession(item);
    }

    public void updateSession(MessageItem item) {
        saveSession(item, 0);
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    /**
     * 拉取到的历史消息存库(已存在的不重复存)
     */
    public void saveHistoryMessage(MessageItem item) {
        MessageDao dao = MessageDao.getInstance();
        if ("ReSend".equals(item.getType())) {
            dao.resend(item);
        } else {
            dao.setupMessageItem(item);
            if (!dao.exist(item)) {
                dao.saveMessage(item);
            }
        }
    }

    public void readMessageAndUpdateSession(String oppositeName) {
        SessionDao.getInstance().read(oppositeName);
        IMNewApi.getInstance().readSession(null, oppositeName, null);
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    public boolean isSessionRead(String oppositeName) {
        SessionItem item = SessionDao.getInstance().exist(oppositeName);
        return item == null || item.getUnread() == 0;
    }

    public void readTagAndUpdateSession(String tag) {
        for (SessionItem item : SessionDao.getInstance().getListByTag(tag)) {
            SessionDao.getInstance().read(item.getOppositeName());
        }
        IMNewApi.getInstance().readSessionTag(null, tag);
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    public void readSessionList(List<String> oppositeNames) {
        for (String name : oppositeNames) {
            SessionDao.getInstance().read(name);
        }
        IMNewApi.getInstance().readSessionList(null, oppositeNames);
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    public void removeAtMe(SessionItem sessionItem) {
        SessionItem item = SessionDao.getInstance().exist(sessionItem.getOppositeName());
        if (item != null && item.isHasAtMe()) {
            item.setHasAtMe(false);
            item.save();
            MessageCallBack.getInstance().notifySessionListUpdate();
        }
    }

    /**
     * 群消息 info.atUsers("userName@nickName") 中有自己
     */
    private boolean isAtMe(MessageItem item) {
        List<String> atUsers = item.getInfoEntity().getAtUsers();
        if (atUsers != null) {
            String uid = IMUtil.getInstance().getUid();
            for (String user : atUsers) {
                if (user.equals(uid) || user.startsWith(uid + "@")) return true;
            }
        }
        return item.isAtMe();
    }

    /**
     * 消息所在的会话: 收到的是发送方, 发出的是接收方
     */
    private synchronized void saveSession(MessageItem item, int newUnread) {
        SessionItem session = getSession(item.getCmd() == 1 ? item.getFromLoginName() : item.getToLoginName());
        setLastMessage(session, item);
        session.setUnread(session.getUnread() + newUnread);
        if (item.isAtMe()) {
            session.setHasAtMe(true);
        }
        session.save();
    }

    private void setLastMessage(SessionItem session, MessageItem item) {
        session.setContent(SessionDao.getSessionContent(item));
        session.setLastMsgType(item.getType());
        session.setTime(item.getCreateDate());
        if (item.getTag() != null) {
            session.setTag(item.getTag());
        }
    }

    /**
     * 本地的会话, 没有时新建, 并取对方的资料填入昵称和 extension
     */
    private SessionItem getSession(String oppositeName) {
        SessionItem session = SessionDao.getInstance().exist(oppositeName);
        if (session == null) {
            session = new SessionItem();
            session.setOppositeName(oppositeName);
            session.setUserName(IMUtil.getInstance().getUid());
            GroupInfo info = GroupInfoDao.getInstance().getGroupInfo(oppositeName);
            if (info != null) {
                session.setNickName(info.getNickName());
                session.setExtension(info.getExtension());
            } else {
                loadInfo(oppositeName);
            }
        }
        return session;
    }

    private void loadInfo(final String oppositeName) {
        IMNewApi.getInstance().getInfo(new OnResponseListener() {
            @Override
            public void onResponse(Object response, String tag, boolean isFromCache) {
                GroupInfoPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), GroupInfoPOJO.class);
                if (pojo == null || !pojo.isResultSuccess() || pojo.getData() == null) {
                    TLog.e("get info of " + oppositeName + " failed");
                    return;
                }
                GroupInfo info = pojo.getData();
                GroupInfoDao.getInstance().put(info);
                // 与收消息的线程轮流读改会话, 免得存回旧的未读数
                synchronized (IMMessageSaveManager.this) {
                    SessionItem session = SessionDao.getInstance().exist(oppositeName);
                    if (session == null) return;
                    session.setNickName(info.getNickName());
                    session.setExtension(info.getExtension());
                    session.save();
                }
                MessageCallBack.getInstance().notifySessionListUpdate();
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        }, oppositeName);
    }
}
