/*
 * Builds outgoing chat messages and hands them to IMMessageManager to send, returning each built
 * item so the caller can show it. Every message gets the current uid as sender and the given name
 * as receiver. Text can carry a list of mentioned users in its info JSON, and audio is sent only
 * if its file exists. Pictures are first scaled and saved as JPEG under external storage, and only
 * those whose saved file exists are sent; several pictures go out in one batch call.
 */
package com.talbetix.imdemo.helper;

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
 * 消息发送工具类
 */
public class MessageSender
{
    private static MessageSender instance = null;

    private String nickName;
    private String uid;

    /**
     * Nick name is read once, when the singleton is created (it names the folder of sent pictures);
     * the sender is the uid logged in when a message is made.
     */
    private MessageSender()
    {
        nickName = IMUtil.getInstance().getNickName();
        uid = IMUtil.getInstance().getUid();
    }

    public static synchronized MessageSender getInstance()
    {
        if (instance == null)
        {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * The sender uid is read at each call, not taken from the field cached in the constructor.
     */
    private MessageItem createItem(String toLoginName)
    {
        MessageItem item = new MessageItem();
        item.setFromLoginName(IMUtil.getInstance().getUid());
        item.setToLoginName(toLoginName);
        return item;
    }

    public MessageItem sendText(String text, String toname)
    {
        MessageItem item = createItem(toname);
        item.setContent(text);
        item.setType("Text");
        IMMessageManager.getInstance().sendMsg(item);
        return item;
    }

    public MessageItem sendTextWithAt(String text, String toname, List<String> list)
    {
        MessageItem item = createItem(toname);
        item.setContent(text);
        item.setType("Text");
        // The mention list is written into the item's info entity, which is stored back as a JSON
        // string in the info field.
        MessageInfoEntity entity = item.getInfoEntity();
        entity.setAtUsers(list);
        String info = TTJSONUtil.convertObjToJson(entity);
        item.setInfo(info);
        IMMessageManager.getInstance().sendMsg(item);
        return item;
    }

    /**
     * Passes the same item, unchanged, to the manager's resend path.
     */
    public MessageItem resend(MessageItem item)
    {
        IMMessageManager.getInstance().resendMsg(item);
        return item;
    }

    public MessageItem sendAudio(String path, String timeText, String toname)
    {
        // Stays null, and nothing is sent, when the audio file is missing.
        MessageItem item = null;
        File file = new File(path);
        if (file.exists())
        {
            item = createItem(toname);
            item.setType("Audio");
            item.setFileName(path);
            item.setTimeText(timeText);
            IMMessageManager.getInstance().sendMsg(item);
        }
        return item;
    }

    public MessageItem sendImage(String path, String toname)
    {
        MessageItem item = null;

        // Decodes the picture with a 500 by 500 request. It is then saved under external storage
        // in a folder named by the nick name read when the singleton was created, with the current
        // millisecond time as the file name.
        Bitmap bitmap = MessageUtil.decodeSampledBitmap(path, 500, 500);
        String fileName = Environment.getExternalStorageDirectory() + "/launchr/send/" + nickName + "/" + System.currentTimeMillis() + ".jpg";
        MessageUtil.saveBitmap(bitmap, fileName);
        File file = new File(fileName);
        // If the save leaves no file, the method returns null and sends nothing.
        if (file.exists())
        {
            item = createItem(toname);
            item.setFileName(fileName);
            item.setType("Image");
            AttachMsgContent msgContent = new AttachMsgContent();
            msgContent.setFileName(fileName);
            // The thumbnail size comes from the decoded bitmap, not from the source picture.
            msgContent.setThumbnailWidth(bitmap.getWidth());
            msgContent.setThumbnailHeight(bitmap.getHeight());
            item.setContent(msgContent.toString());
            IMMessageManager.getInstance().sendMsg(item);
        }
        return item;
    }

    public List<MessageItem> sendImages(List<String> imgs, String toname)
    {
        List<MessageItem> list = new ArrayList<>();
        // Each path is handled as in sendImage, and pictures that fail to save are skipped, so the
        // result can be shorter than the input.
        for (String path : imgs)
        {
            Bitmap bitmap = MessageUtil.decodeSampledBitmap(path, 500, 500);
            String fileName = Environment.getExternalStorageDirectory() + "/launchr/send/" + nickName + "/" + System.currentTimeMillis() + ".jpg";
            MessageUtil.saveBitmap(bitmap, fileName);
            File file = new File(fileName);
            if (file.exists())
            {
                MessageItem item = createItem(toname);
                item.setFileName(fileName);
                item.setType("Image");
                AttachMsgContent msgContent = new AttachMsgContent();
                msgContent.setFileName(fileName);
                msgContent.setThumbnailWidth(bitmap.getWidth());
                msgContent.setThumbnailHeight(bitmap.getHeight());
                item.setContent(msgContent.toString());
                list.add(item);
            }
        }
        // All saved pictures go to the manager in one call rather than one call per picture.
        IMMessageManager.getInstance().sendMsg(list);
        return list;
    }

}
