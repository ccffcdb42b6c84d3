/*
 * Builds outgoing chat messages (text, group text with mentions, audio and image) and hands each
 * one to IMMessageManager for sending, then returns the built item to the caller. Every builder
 * starts from setupSendMessageItem, which stamps the sender from IMUtil's current uid and the
 * recipient chat id; the caller then sets the type and payload. The audio and image paths send
 * only when the file exists on disk; otherwise the single-send methods return null and the list
 * method drops that entry. Images are first decoded through MessageUtil and saved again to
 * external storage, and that saved copy is what gets sent.
 */
package com.talbetix.imdemo.msgsend;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息管理类
 */
public class MsgSendManage {

    /**
     * Sent messages and image paths read the current uid and nickname from IMUtil each time.
     */
    private MsgSendManage() {
    }

    /**
     * Created lazily by getInstance and holds no other state.
     */
    private static MsgSendManage instance;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static MsgSendManage getInstance() {
        if (instance == null) {
            instance = new MsgSendManage();
        }
        return instance;
    }

    /**
     * 设置需要发送的消息
     *
     * @param chatId  conversationId
     */
    private MessageItem setupSendMessageItem(String chatId) {
        // A fresh item is built for each send, and the sender uid is read at call time, so a later
        // change of login is picked up.
        MessageItem messageItem = new MessageItem();
        messageItem.setFromLoginName(IMUtil.getInstance().getUid());
        messageItem.setToLoginName(chatId);
        return messageItem;
    }

    /**
     * 发送文本信息
     * @param msgStr 内容
     * @param chatId conversationId
     */
    public MessageItem sendTextMsg(String msgStr, String chatId) {
        MessageItem messageItem = setupSendMessageItem(chatId);
        messageItem.setContent(msgStr);
        messageItem.setType("Text");
        IMMessageManager.getInstance().sendMsg(messageItem);
        return messageItem;
    }

    /**
     * 发送群聊文本信息
     * @param msgStr 内容
     * @param chatId conversationId
     * @param atPersons  @人的信息
     */
    public MessageItem sendGroupTextMsg(String msgStr, String chatId, List<String> atPersons) {
        MessageItem messageItem = setupSendMessageItem(chatId);
        messageItem.setContent(msgStr);
        messageItem.setType("Text");
        // The mention list goes into the info entity, which is then serialized to JSON into the
        // info string, so the sent item's info field carries the mentions.
        MessageInfoEntity mInfoEntity = messageItem.getInfoEntity();
        mInfoEntity.setAtUsers(atPersons);
        String infoStr = TTJSONUtil.convertObjToJson(mInfoEntity);
        messageItem.setInfo(infoStr);
        IMMessageManager.getInstance().sendMsg(messageItem);
        return messageItem;
    }

    /**
     * 重发消息
     * @param messageItem 待重发消息
     */
    public MessageItem resendMsg(MessageItem messageItem) {
        // The same item is passed on without being rebuilt here, so its type, content and ids stay
        // as the caller left them.
        IMMessageManager.getInstance().resendMsg(messageItem);
        return messageItem;
    }

    /**
     * 发送音频信息
     *
     * @param fileName 音频地址
     * @param timeText 音频长度
     * @param chatId   conversationId
     */
    public MessageItem sendAudioMsg(String fileName, String timeText, String chatId) {
        // This stays null when the audio file is missing, so callers must check the result for
        // null.
        MessageItem messageItem = null;
        File file = new File(fileName);
        boolean exist = file.exists();
        if (exist) {
            messageItem = setupSendMessageItem(chatId);
            messageItem.setType("Audio");
            messageItem.setFileName(fileName);
            messageItem.setTimeText(timeText);
            IMMessageManager.getInstance().sendMsg(messageItem);

        }
        return messageItem;
    }

    /**
     * 发送图片信息
     *
     * @param url    图片路径
     * @param chatId conversationId
     */
    public MessageItem sendPhotoMsg(String url, String chatId) {
        MessageItem messageItem = null;
        // MessageUtil decodes the bitmap with a 500 by 500 target, and the decoded width and
        // height become the thumbnail size below.
        Bitmap bitmap = MessageUtil.decodeSampledBitmap(url, 500, 500);
        // The copy goes into a folder named by the current nickname, with the current milliseconds
        // as the name, for example ".../send/<nick>/12345.jpg".
        String fileName = Environment.getExternalStorageDirectory() + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/"
                + System.currentTimeMillis() + ".jpg";

        MessageUtil.saveBitmap(bitmap, fileName);

        File file = new File(fileName);
        // The existence check is the only test of whether saveBitmap succeeded; if it fails,
        // nothing is sent and null is returned.
        boolean exist = file.exists();

        if (exist) {
            messageItem = setupSendMessageItem(chatId);
            messageItem.setFileName(fileName);
            messageItem.setType("Image");
            AttachMsgContent imgContent = new AttachMsgContent();
            imgContent.setFileName(fileName);
            imgContent.setThumbnailWidth(bitmap.getWidth());
            imgContent.setThumbnailHeight(bitmap.getHeight());
            // The content is the string form of an AttachMsgContent that holds the saved file name
            // and the thumbnail dimensions.
            messageItem.setContent(imgContent.toString());
            IMMessageManager.getInstance().sendMsg(messageItem);

        }
        return messageItem;
    }

    /**
     * 一次发送多张图片的逻辑
     */
    public List<MessageItem> sendPhotoListMsg(List<String> urlList, String chatId) {
        List<MessageItem> msgList = new ArrayList<>();

        // Each url is decoded, saved and wrapped the same way as in sendPhotoMsg; failed saves are
        // dropped, so the result can be shorter than urlList or even empty.
        for (String url : urlList) {
            Bitmap bitmap = MessageUtil.decodeSampledBitmap(url, 500, 500);
            String fileName = Environment.getExternalStorageDirectory() + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/"
                    + System.currentTimeMillis() + ".jpg";
            MessageUtil.saveBitmap(bitmap, fileName);
            File file = new File(fileName);
            boolean exist = file.exists();
            if (exist) {
                MessageItem messageItem = setupSendMessageItem(chatId);
                messageItem.setFileName(fileName);
                messageItem.setType("Image");
                AttachMsgContent imgContent = new AttachMsgContent();
                imgContent.setFileName(fileName);
                imgContent.setThumbnailWidth(bitmap.getWidth());
                imgContent.setThumbnailHeight(bitmap.getHeight());
                messageItem.setContent(imgContent.toString());
                msgList.add(messageItem);
            }
        }

        // The whole list goes out in one batch call after the loop, even when it is empty.
        IMMessageManager.getInstance().sendMsg(msgList);

        return msgList;
    }
}
