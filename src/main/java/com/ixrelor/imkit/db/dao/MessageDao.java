/*
 * Stores, updates and queries chat messages through LitePal's DataSupport. Many queries are
 * limited to the current uid from IMUtil in the userName column, and to one conversation matched
 * in both directions of fromLoginName and toLoginName. Incoming special messages go through
 * resend, voip and updateReceipt, which either normalise the item with setupMessageItem or find an
 * existing row by msgId or clientMsgId, and then save. Many paging and search methods read newest
 * first under a limit, then reverse the list so callers get it in ascending order. One shared
 * instance is created lazily and dropped by reset.
 */
package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.entity.VoipMsgContent;
import com.ixrelor.imkit.util.IMUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageDao extends BaseDao {

    /**
     * Shared instance built on first getInstance; reset sets it back to null so the next call
     * builds a fresh one.
     */
    private static MessageDao instance = null;

    private MessageDao() {

    }

    public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }

        return instance;
    }

    public synchronized void saveMessage(MessageItem messageItem) {
        messageItem.save();
    }

    //收到重发消息之后 用重发内容覆盖库中同一msgId的消息 没有则作为新消息保存
    public synchronized void resend(MessageItem messageItem) {
        // Only items of type ReSend are handled. The resend entity's msgId picks the row to
        // overwrite for the current user. If that row exists, only its clientMsgId, type and
        // content are replaced, its atMe flag is cleared, and it is saved, so the read, msgId and
        // resend flags set on the incoming item stay unsaved. If no row exists, the incoming item
        // is saved as a new message with the resent type and content, marked as a resend. When the
        // entity is null nothing is saved, although setupMessageItem has already changed the item.
        if (!messageItem.getType().equals("ReSend")) {
            return;
        }

        setupMessageItem(messageItem);
        ResendEntity re = messageItem.getResendEntity();
        if (re != null) {
            messageItem.setIsRead(0);
            messageItem.setClientMsgId(re.getClientMsgId());
            messageItem.setMsgId(re.getMsgId());
            messageItem.setResendMsg(true);
            MessageItem dbItem = getMessageItem(re.getMsgId());
            if (dbItem != null) {
                dbItem.setClientMsgId(re.getClientMsgId());
                dbItem.setType(re.getType());
                dbItem.setContent(re.getContent());
                dbItem.setAtMe(false);
                dbItem.save();
            } else {
                messageItem.setType(re.getType());
                messageItem.setContent(re.getContent());
                messageItem.save();
            }
        }
    }

    public void appEventUpdate(MessageItem messageItem) {
        ContentValues values = new ContentValues();
        values.put("content", messageItem.getContent());
        // Matches on clientMsgId alone, with no userName condition, so the new content is written
        // to every row that has that clientMsgId.
        DataSupport.updateAll(MessageItem.class, values, "clientMsgId = ?", messageItem.getClientMsgId() + "");
    }

    public void voip(MessageItem messageItem) {
        // Only Voip items are handled. A non-zero audio length takes precedence over the video
        // length. The value -1 gives the cancelled text, -2 gives the other-side-cancelled text,
        // and any other value gives a duration text. When both lengths are 0 nothing is saved.
        if (!messageItem.getType().equals("Voip")) {
            return;
        }
        setupMessageItem(messageItem);
        VoipMsgContent vmc = messageItem.getContentEntity(VoipMsgContent.class);
        int audioLength = vmc.getAudioLength();
        int videoLength = vmc.getVideoLength();
        if (audioLength != 0 || videoLength != 0) {

            if (audioLength != 0) {
                if (audioLength == -1) {
                    messageItem.setContent("已取消");
                } else if (audioLength == -2) {
                    messageItem.setContent("对方取消");
                } else {
                    String content = "通话时长 " + formatDuration(audioLength);

                    messageItem.setContent(content);
                }
            } else if (videoLength != 0) {
                if (videoLength == -1) {
                    messageItem.setContent("已取消");
                } else if (videoLength == -2) {
                    messageItem.setContent("对方取消");
                } else {
                    String content = "通话时长 " + formatDuration(videoLength);
                    messageItem.setContent(content);
                }
            }
            messageItem.save();
        }
    }

    /**
     * Splits whole seconds into minutes and seconds, two digits each, without wrapping hours: 125
     * gives 02:05 and 3725 gives 62:05.
     */
    private static String formatDuration(int seconds) {
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setupMessageItem(MessageItem messageItem) {
        // cmd is 0 when the current user sent the message and 1 otherwise. The call needs a
        // non-null fromLoginName. userName is then set to the current uid, which ties the row to
        // this account.
        if (messageItem.getFromLoginName().equals(IMUtil.getInstance().getUid())) {
            messageItem.setCmd(0);
        } else {
            messageItem.setCmd(1);
        }
        messageItem.setUserName(IMUtil.getInstance().getUid());
        messageItem.setAtMe(messageItem.isAtMe());
    }

    /**
     * 消息是否已经存在
     *
     * @param messageItem
     * @return
     */
    public boolean exist(MessageItem messageItem) {
        // A match on either msgId or clientMsgId counts, so a locally sent message that has no
        // server msgId yet is still found by its clientMsgId.
        MessageItem msgItem = DataSupport.where("((msgId = ?) "
                + "or (clientMsgId = ?)) and "
                + "(userName = ?)", messageItem.getMsgId() + "", messageItem.getClientMsgId() + "",
                IMUtil.getInstance().getUid()).findFirst(MessageItem.class);
        return msgItem != null;
    }

    public MessageItem getMessageItem(long msgId) {
        return DataSupport.where("msgId = ? and userName = ?", msgId + "", IMUtil.getInstance().getUid()).findFirst(MessageItem.class);
    }

    /**
     * 收到回执时 回执是否送达到对方
     * 0未发送 1已发送 -1发送失败
     * 跟据clientMsgId 设置联系人 和是否已送达
     *
     * @param messageItem
     */
    public void updateReceipt(MessageItem messageItem) {
        // The row is found by clientMsgId only, across all users. The msgId is copied only when
        // sent is 1, so a failed receipt keeps the stored msgId. The stored sender and receiver
        // are copied back onto the incoming item, so the caller learns which conversation the
        // receipt belongs to. If no row matches, nothing changes and the item stays as it was.
        MessageItem msg = DataSupport.where("clientMsgId = ?", messageItem.getClientMsgId() + "").findFirst(MessageItem.class);
        if (msg != null) {
            msg.setSent(messageItem.getSent());
            if (messageItem.getSent() == 1) {
                msg.setMsgId(messageItem.getMsgId());
            }
            messageItem.setFromLoginName(msg.getFromLoginName());
            messageItem.setToLoginName(msg.getToLoginName());
            msg.save();
        }
    }

    public void setAllSendingMsgFailed() {
        // Turns every row still marked unsent (0) into failed (-1), in all accounts, because the
        // update has no userName condition.
        ContentValues values = new ContentValues();
        values.put("sent", -1);
        DataSupport.updateAll(MessageItem.class, values, "sent = ?", 0 + "");
    }

    /**
     * 更新消息是否为已读
     *
     * @param msgId
     * @param isRead
     */
    public void readMessage(long msgId, int isRead) {
        ContentValues values = new ContentValues();
        values.put("isRead", isRead);
        // Matches on msgId without userName, so rows with that msgId in every account get the same
        // read flag.
        DataSupport.updateAll(MessageItem.class, values, "msgId = ?", msgId + "");

    }

    public void setSessionTag(List<Session> sessions) {
        String userName = IMUtil.getInstance().getUid();

        // Sessions with a null tag are skipped. For each other session, the tag is written onto
        // every message exchanged with that session name in either direction.
        for (Session session : sessions) {
            if (session.getTag() != null) {
                ContentValues values = new ContentValues();
                values.put("tag", session.getTag());
                String sessionName = session.getSessionName();
                DataSupport.updateAll(MessageItem.class, values, "(fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)", userName, sessionName, userName, sessionName);
            }
        }
    }

    /**
     * 跟据位置 加载最近的消息记录
     *
     * @param to
     * @param first
     * @param last
     * @return
     */

    public List<MessageItem> getMessageByIndexForDesc(final String to, int first, int last) {

        // first and last are row offsets counted from the newest message. For example, first 20
        // and last 40 skip the 20 newest rows and take the next 20; the list is then reversed so
        // the oldest of those comes first. clientMsgId breaks ties between rows that share a
        // msgId.
        String uid = IMUtil.getInstance().getUid();
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?)"
                + " or (toLoginName = ? and fromLoginName = ?)) and "
                + "(userName = ?)", uid, to, uid, to, uid).order("msgId desc ,clientMsgId desc").limit(last - first).offset(first).find(MessageItem.class);

        Collections.reverse(list);
        return list;
    }

    /**
     * 跟据id 加载之前最近的消息记录
     *
     * @param friend
     * @param msgId
     * @param limit
     * @return
     */

    public List<MessageItem> getMessageByIndexForDesc(String friend, long msgId, int limit) {
        // msgId is joined into the SQL text as a number, while the other values are bound
        // parameters.
        String uid = IMUtil.getInstance().getUid();
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?)"
                + " or (toLoginName = ? and fromLoginName = ?)) and "
                + "(userName = ?) and (msgId < " + msgId + ")", uid, friend, uid, friend, uid).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        // After reversing, the list runs from oldest to newest.
        Collections.reverse(list);

        // Only the leading run of resend messages at the oldest end is dropped; the loop stops at
        // the first normal message. The result can therefore hold fewer than limit items, and
        // resend messages later in the list stay.
        for (Iterator<MessageItem> it = list.iterator(); it.hasNext(); ) {
            MessageItem item = it.next();
            if (item.isResendMsg()) {
                it.remove();
            } else
                break;
        }

        return list;
    }

    /**
     * 跟据id 得到之后的消息
     *
     * @param friend
     * @param msgId
     * @param limit
     * @return
     */
    public List<MessageItem> getMessageLatter(String friend, long msgId, int limit) {
        // Reads ascending from msgId upwards, so the limit keeps the messages nearest after msgId,
        // and no reversal is needed.
        String uid = IMUtil.getInstance().getUid();
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?)"
                + " or (toLoginName = ? and fromLoginName = ?)) and "
                + "(userName = ?) and (msgId > " + msgId + ")", uid, friend, uid, friend, uid).order("msgId asc ,clientMsgId asc").limit(limit).find(MessageItem.class);
        return list;
    }

    public List<MessageItem> searchMsgWithPerson(String loginName, int first, int last, String type, String keyword) {
        // Content and type are always filtered. The conversation filter is added only when
        // loginName is non-empty. No userName condition is used in either case.
        String sql = "(content like ?) and ( type=?)";
        String[] conditions;
        if (!TextUtils.isEmpty(loginName)) {
            String uid = IMUtil.getInstance().getUid();
            sql += "and ((fromLoginName = ? and toLoginName = ?)"
                    + " or (toLoginName = ? and fromLoginName = ?))";
            // The first array element is the where clause and the rest are its bound values, in
            // placeholder order.
            conditions = new String[]{sql, "%" + keyword + "%", type, uid, loginName, uid, loginName};
        } else {
            conditions = new String[]{sql, "%" + keyword + "%", type};
        }
        List<MessageItem> list = DataSupport.where(conditions).order("id desc").limit(last - first).offset(first).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> getGroupMemberMsg(String groupName, String userName) {
        String sql;
        String[] conditions;
        // Own messages are those sent from the current uid to the group. For any other member,
        // rows are matched by searching the info text for that member's quoted userName entry,
        // among rows sent from the group to the current uid.
        if (userName.equals(IMUtil.getInstance().getUid())) {
            sql = "(fromLoginName = ? and toLoginName = ?)";
            conditions = new String[]{sql, userName, groupName};
        } else {
            String userStr = "\"userName\":\"" + userName + "\",";
            sql = "(info like ?)";
            // For a member other than the current user, an empty group name returns null instead
            // of an empty list.
            if (TextUtils.isEmpty(groupName)) {
                return null;
            }
            sql += "and (fromLoginName = ? and toLoginName = ?)";
            conditions = new String[]{sql, "%" + userStr + "%", groupName, IMUtil.getInstance().getUid()};
        }
        List<MessageItem> list = DataSupport.where(conditions).order("id desc").find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessage(String friend, long msgId, int limit, String keyword) {
        // If the keyword contains a quote, a semicolon or a double dash, the whole single-line
        // string becomes one space. For example, a'b turns into a space, and the like pattern then
        // matches any content containing a space.
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ")"
                + " and (userName = ?) and (content like ?)",
                uid, friend, uid, friend, uid, "%" + keyword + "%"
        ).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageToOld(String friend, long msgId, int limit, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Unlike searchMessage, there is no userName condition, and ordering is by msgId alone.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ")"
                + "and (content like ?)",
                uid, friend, uid, friend, "%" + keyword + "%"
        ).order("msgId desc").limit(limit).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageToLast(String friend, long msgId, int limit, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Ordering is descending, so the limit keeps the newest matches above msgId rather than
        // those just after it. Reversing then puts them in ascending order.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?)) and (msgId > " + msgId + ")"
                + "and (content like ?)",
                uid, friend, uid, friend, "%" + keyword + "%"
        ).order("msgId desc").limit(limit).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessage(String friend, long msgId, int limit, String type, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Same as the four-argument searchMessage, with an added exact type match.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ")"
                + " and (type = ?) and (userName = ?) and (content like ?)",
                uid, friend, uid, friend, type, uid, "%" + keyword + "%"
        ).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageAsc(String friend, int limit, String type, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Ascending by createDate with a limit, so the oldest matches are taken. The reversal then
        // returns them newest first.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?))"
                + " and (type = ?) and (content like ?)",
                uid, friend, uid, friend, type, "%" + keyword + "%")
                .order("createDate asc").limit(limit).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageDesc(String friend, int limit, String type, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Takes the newest matches by createDate and returns them in that order, newest first,
        // without reversing.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?))"
                + " and (type = ?) and (content like ?)",
                uid, friend, uid, friend, type, "%" + keyword + "%")
                .order("createDate desc")
                .limit(limit)
                .find(MessageItem.class);
        return list;
    }

    public List<MessageItem> searchMarkMsg(String friend, int first, int last) {
        String uid = IMUtil.getInstance().getUid();
        // Only bookmarked rows are read, and ReSend and Alert types are left out. The offset is
        // counted from the oldest by createDate, and each page is reversed to newest first.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?)"
                + " or (toLoginName = ? and fromLoginName = ?))"
                + " and (bookMark = 1) and (type <>  'ReSend' and type <> 'Alert')",
                uid, friend, uid, friend)
                .order("createDate asc")
                .limit(last - first).offset(first).find(MessageItem.class);

        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessage(long msgId, int limit, String type, String keyword) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        String uid = IMUtil.getInstance().getUid();
        // Searches every conversation of the current user and returns the results newest first,
        // without reversing.
        List<MessageItem> list = DataSupport.where("(userName = ?) and (msgId < " + msgId + ")"
                + " and (type = ?) and (userName = ?) and (content like ?)",
                uid, type, uid, "%" + keyword + "%"
        ).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        return list;
    }

    public List<MessageItem> searchMessage(long msgId, int limit, String type, String keyword, String tag) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        // Keeps only rows whose tag equals the given tag.
        List<MessageItem> list = DataSupport.where("(userName = ?) and (msgId < " + msgId + ")"
                + " and (type = ?) and (tag = ?) and (content like ?)",
                IMUtil.getInstance().getUid(), type, tag, "%" + keyword + "%"
        ).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        return list;
    }

    public List<MessageItem> searchDiffTagMessage(long msgId, int limit, String type, String keyword, String tag) {
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        // In SQL, tag != ? is not true for a null tag, so untagged rows are added with the
        // explicit null test.
        List<MessageItem> list = DataSupport.where("(userName = ?) and (msgId < " + msgId + ")"
                + " and (type = ?) and (tag != ? or tag is null) and (content like ?)",
                IMUtil.getInstance().getUid(), type, tag, "%" + keyword + "%"
        ).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        return list;
    }

    /**
     * 在群聊中查找@我的消息
     *
     * @param groupName
     * @return
     */
    public List<MessageItem> searchAtMeMsg(String groupName) {
        // The rows come from the group (fromLoginName) to the current uid and are reversed into
        // ascending msgId order.
        String uid = IMUtil.getInstance().getUid();
        List<MessageItem> list = DataSupport.where("(fromLoginName = ? and toLoginName = ?) "
                + " and (userName = ?) and (isAtMe = 1)",
                groupName, uid, uid
        ).order("msgId desc ,clientMsgId desc").find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    /**
     * 删除与某人的聊天记录
     *
     * @param friend
     */
    public void delHistoryMsg(String friend) {
        String uid = IMUtil.getInstance().getUid();
        // Removes rows in both directions, but only those stored under the current uid.
        DataSupport.deleteAll(MessageItem.class, "((fromLoginName = ? and toLoginName = ?) "
                + "or (toLoginName = ? and fromLoginName = ?)) "
                + "and (userName = ?)", uid, friend, uid, friend, uid);
    }

    public void setMark(long msgId, int bookMark) {
        ContentValues values = new ContentValues();
        values.put("bookMark", bookMark);
        // The bookmark value is stored as given, on the rows with this msgId for the current user.
        // searchMarkMsg reads only rows whose value is 1.
        DataSupport.updateAll(MessageItem.class, values, "msgId = ? and userName = ?", msgId + "", IMUtil.getInstance().getUid());
    }

    /**
     * No start-up work is needed for messages.
     */
    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {
        instance = null;
    }

}
