package com.ixrelor.imkit.manager;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.Command;
import com.ixrelor.imkit.entity.MessageItem;

/**
 * 附件上传的进度和结果, 通过 MessageCallBack 通知上层(Command.CALLBACK_UPLOAD_*)
 */
public class IMMessageStatusManager extends BaseManager {

    private static IMMessageStatusManager instance;

    private IMMessageStatusManager() {
    }

    public static synchronized IMMessageStatusManager getInstance() {
        if (instance == null) {
            instance = new IMMessageStatusManager();
        }
        return instance;
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
    }

    public void notifyFileUploadProgress(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_UPLOAD_PROGRESS);
    }

    public void notifyFileUpLoadSuccess(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_UPLOAD_SUCCESS);
    }

    public void notifyFileUpLoadFailed(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, Command.CALLBACK_UPLOAD_FAILED);
    }
}
