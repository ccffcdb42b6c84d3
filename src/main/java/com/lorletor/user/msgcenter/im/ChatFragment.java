/*
 * Chat screen for one conversation, backed by one list, `messages`, that ChatAdapter renders in
 * index order. History pages come from IMNewApi and are stored via IMMessageManager. The rows
 * actually added to the top of the list are read back from MessageDao. Outgoing items built by
 * MessageSender and incoming items from OnIMMessageListener are appended at the end. Status
 * updates from onMessageCallBack patch rows in place, and ChatViewNotifyCenter requests resends,
 * edits and @-mentions. checkVipStatus asks the server whether chatting is allowed and swaps the
 * input bar for a hint panel when it is not.
 */
package com.lorletor.user.msgcenter.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.msgcenter.im.photo.BitmapDecoder;
import com.lorletor.user.msgcenter.im.photo.ImageItem;
import com.lorletor.user.msgcenter.im.view.MsgSenderView;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.helper.MessageSender;
import com.talbetix.imdemo.chat.ChatAdapter;
import com.talbetix.imdemo.chat.ChatRecyclerView;
import com.talbetix.imdemo.chat.ChatViewNotifyCenter;
import com.talbetix.imdemo.chat.PopupWindowListViewMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MsgSenderView.MsgSendListener, OnIMMessageListener, ChatAdapter.OnItemMenuListener, ChatViewNotifyCenter.OnChatViewNeedNotify, PopupWindowListViewMenu.OnClickMenuListener {
    /**
     * Request codes for startActivityForResult; REQUEST_PICTURE and REQUEST_ALBUM are handled in
     * this class's onActivityResult, REQUEST_AT_PERSON in ChatGroupFragment.
     */
    public static final int REQUEST_PICTURE = 1002;
    public static final int REQUEST_ALBUM = 1003;
    public static final int REQUEST_AT_PERSON = 1004;

    private static final int MENU_COPY = 0x10;
    private static final int MENU_TRANSMIT = 0x11;
    private static final int MENU_WITHDRAW = 0x12;

    /**
     * Created on the first long-press in onItemMenu and reused afterwards; onClickCopy and
     * onWithdraw dismiss it.
     */
    private PopupWindowListViewMenu popupMenu;

    @ViewId(R.id.iv_record)
    private ImageView ivRecord;

    @ViewId(R.id.msgSenderView)
    protected MsgSenderView msgSenderView;

    @ViewId(R.id.rv_chat)
    private ChatRecyclerView rvChat;

    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewId(R.id.rl_notVip)
    private RelativeLayout rlNotVip;

    @ViewId(R.id.tv_hint)
    private TextView tvHint;

    @ViewId(R.id.btn_orderService)
    private Button btnOrderService;

    @ViewId(R.id.tv_service)
    private TextView tvService;

    protected ChatAdapter chatAdapter;

    protected int pageSize = 20;

    /**
     * Used both as the page size of each server history request and as the base row limit for
     * reading that page back from MessageDao.
     */
    protected final int historyPageSize = 40;

    /**
     * Older-page cursor passed by onRefresh; handleHistoryResponse sets it to one below the id of
     * the page's last item, so a page ending at id 5000 makes the next request use 4999.
     */
    protected long lastMsgId = -1;

    /**
     * Reused buffer of read-receipt parameter maps; markMessagesRead clears it before each pass.
     */
    private List<Map> pendingReadParams = new ArrayList<Map>();

    /**
     * Backs ChatAdapter directly, so every add or remove here must be followed by a notify call
     * with the same index; older pages go to index 0, new messages to the end.
     */
    private List<MessageItem> messages = new ArrayList<MessageItem>();

    protected SessionItem sessionItem;

    protected EditText chatInputEditText; // 输入框

    protected String oppositeName; // 对方的loginName

    protected List<GroupInfo.Member> atMembers = new ArrayList<GroupInfo.Member>();

    /**
     * Set by sendPhoto or from the REQUEST_PICTURE result; onActivityResult sends it on RESULT_OK
     * and then always resets it to "".
     */
    private String picturePath = "";

    protected String loginUid;

    /**
     * Last status from checkIMSession; 1 means chatting is allowed, and onClick uses 0 to choose
     * dialing over opening the shop.
     */
    private int sessionStatus;

    @Override
    protected void initViews() {
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Fires when the root view's bottom edge moves up by more than 100 pixels
                    // (oldBottom 1800, bottom 1200 gives 600), and keeps the newest message in
                    // view.
                    if ((oldBottom - bottom) > 100 && null != rvChat && null != messages) {
                        rvChat.stopScroll();
                        rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
                    }
                }
            });
        }

        tvService.setVisibility(View.GONE);

        // Any exception during setup, including missing arguments, is only printed, leaving the
        // screen without an adapter or listeners.
        try {
            sessionItem = getArguments().getParcelable("SessionItem");
            if (sessionItem != null) {
                oppositeName = sessionItem.getOppositeName();
                loginUid = IMUtil.getInstance().getUid();
                IMMessageManager.getInstance().setOnIMMessageListener(this);
                // A cursor of -1 asks for the newest page; the response is handled by
                // historyResponseListener.
                IMNewApi.getInstance().getHistoryMessage(historyResponseListener, loginUid, oppositeName, historyPageSize, -1);
                IMMessageManager.getInstance().readMessageAndUpdateSession(sessionItem.getOppositeName());

                // The adapter wraps the same list object, so the list may still be empty here and
                // Math.max keeps the scroll target at 0.
                rvChat.setAdapter(chatAdapter = new ChatAdapter(messages));
                rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));
                chatAdapter.setOnItemMenuListener(this);
                swipeRefreshLayout.setOnRefreshListener(this);

                rvChat.setOnScrollStopListener(new ChatRecyclerView.OnScrollStopListener() {
                    @Override
                    public void onScrollStop(int firstVisibleIndex, int lastVisibleIndex) {
                        // Each scroll stop rescans the whole list; the visible index range is not
                        // used.
                        markMessagesRead(messages);
                    }
                });
                rvChat.setMsgReaded();
                msgSenderView.setOnMsgSendListener(this);

                // Operation 1 resends the item, 2 edits it and 3 inserts an @-mention; items not
                // found by client id are ignored.
                ChatViewNotifyCenter.setOnChatViewNeedNotify(new ChatViewNotifyCenter.OnChatViewNeedNotify() {
                    @Override
                    public void notify(final MessageItem item, int operationType) {
                            // findMessageIndexByClientId returns -1 when nothing matches, so this
                            // check passes only for a match.
                            int index = findMessageIndexByClientId(item);
                            if (index >= 0) {
                                if (operationType == 1) {
                                    // 重发：移除旧消息后重新发送
                                    messages.remove(index);
                                    // The removal is announced at the old index before the resent
                                    // item is appended at the end, so the item moves to the
                                    // bottom.
                                    chatAdapter.notifyItemRemoved(index);
                                    MessageItem m = MessageSender.getInstance().resend(item);
                                    appendMessage(m);
                                } else if (operationType == 2) {
                                    onMessageEdited(item);
                                } else if (operationType == 3) {
                                    onAtMessage(item);
                                }
                        }

                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for operation 2; empty here and not overridden in ChatGroupFragment.
     */
    protected void onMessageEdited(MessageItem item) {

    }

    protected void onAtMessage(MessageItem messageItem) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_orderService:
                // Only reached when the button is shown, i.e. for any status other than 1; status
                // 0 dials a fixed number, every other status opens the shop.
                if (sessionStatus == 0) {
                    Navigator.dialPhone(context, "4000000000");
                } else {
                    Navigator.openShopMall(context);
                }
                break;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }

    @Override
    protected void checkVipStatus() {
        ivRecord.setVisibility(View.GONE);
        // Only a "SUCCESS" code changes the UI; other codes and OnFail leave the current
        // visibility as it was.
        ServiceApi.checkIMSession(new ResponseCallback() {
                               @Override
                               public void OnSucess(String content, String code, String message) {
                                   String buttonText = null;
                                   if ("SUCCESS".equals(code)) {
                                       String hintText = null;
                                       sessionStatus = JsonUtil.getInt(content, "sessionStatus");
                                       // Statuses 0 to 6 each map to a hint text and a button
                                       // label; any other value leaves both null while the panel
                                       // is still shown.
                                       switch (sessionStatus) {
                                           case 0:
                                               hintText = "数据异常，请联系客服";
                                               break;
                                           case 1:
                                               hintText = "可聊天";
                                               break;
                                           case 2:
                                               hintText = "套餐到期";
                                               break;
                                           case 3:
                                               hintText = "套餐退订";
                                               break;
                                           case 4:
                                               hintText = "套餐不包含图文资讯";
                                               break;
                                           case 5:
                                               hintText = "单次咨询服务到期";
                                               break;
                                           case 6:
                                               hintText = "员工无权限";
                                               break;
                                       }

                                       switch (sessionStatus) {
                                           case 0:
                                               buttonText = "联系客服";
                                               break;
                                           case 1:
                                               buttonText = "";
                                               break;
                                           case 2:
                                               buttonText = "续费服务";
                                               break;

                                           case 3:
                                               buttonText = "购买服务";
                                               break;

                                           case 4:
                                               buttonText = "升级服务";
                                               break;

                                           case 5:
                                               buttonText = "续费服务";
                                               break;
                                           case 6:
                                               buttonText = "";
                                               break;
                                       }

                                      // Status 1 shows the input bar; every other status hides it
                                      // and shows the hint panel with its button.
                                      if (sessionStatus == 1) {
                                           rlNotVip.setVisibility(View.GONE);
                                           msgSenderView.setVisibility(View.VISIBLE);
                                        } else {
                                           btnOrderService.setOnClickListener(ChatFragment.this);
                                           rlNotVip.setVisibility(View.VISIBLE);
                                           tvHint.setText(hintText);
                                           btnOrderService.setText(buttonText);
                                           msgSenderView.setVisibility(View.GONE);
                                       }
                                   }
                               }

                               @Override
                               public void OnFail(String message, String responseJson) {

                               }
                           },
                oppositeName
        );
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onStatusChanged(String status) {
        markMessagesRead(messages);
    }

    @Override
    public void onSession(List<SessionItem> list) {
    }

    @Override
    public void onMessage(MessageItem message) {
        if (message != null) {
            String from = message.getFromLoginName();
            String to = message.getToLoginName();
            // Keeps only messages where the other party is sender or receiver; the msgId lookup
            // stops an item that is already listed from being appended twice.
            if (oppositeName.equals(from) || oppositeName.equals(to)) {
                int index = findMessageIndexById(message);
                if (index < 0) {
                    appendMessage(message);
                }
            }
        }
    }

    @Override
    public void onMessageCallBack(final MessageItem message, final int type) {
        // Types 0 and 1 match by client id because type 1 is the step that gives the local item
        // its server msgId; later types match by that server id.
        int index = (type <= 1 ? findMessageIndexByClientId(message) : findMessageIndexById(message));
        if (index >= 0 && index < messages.size()) {
            final MessageItem item = messages.get(index);
            Log.d("callBack", item.getContent() + " type = " + type + " " + message.getMsgId());
            // Type 1 copies the sent state and msgId, 2 the type and content, 10 the content, 3
            // sets a bookmark, 5 marks it read; any other type changes nothing but still refreshes
            // the row.
            if (type == 1) {
                item.setSent(message.getSent());
                item.setMsgId(message.getMsgId());
                item.setSent(message.getSent());
            } else if (type == 2) {
                item.setType(message.getType());
                item.setContent(message.getContent());
            } else if (type == 10){
                item.setContent(message.getContent());
            } else if (type == 3) {
                item.setBookMark(1);
            } else if (type == 5) {
                item.setIsRead(0);
            }
            final int position = index;
            // The row refresh runs 500 ms later on the RecyclerView; index is copied into a final
            // local so the Runnable can capture it.
            rvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyItemChanged(position);
                }
            }, 500);
        }
    }

    @Override
    public void sendText(String text) {
        // The returned local item is shown at once; its sent state and server id arrive later
        // through onMessageCallBack type 1.
        MessageItem item = MessageSender.getInstance().sendText(text, oppositeName);
        appendMessage(item);
    }

    @Override
    public void sendVoice(String pathName, String voiceData) {
        MessageItem item = MessageSender.getInstance().sendAudio(pathName, voiceData, oppositeName);
        appendMessage(item);
    }

    @Override
    public void onRecordingChanged(boolean recording) {
        AudioRecordPlayUtil.getInstance(null, getActivity()).stopPlaying();
        ivRecord.setVisibility(recording ? View.VISIBLE : View.GONE);
        if (recording) {
            ivRecord.setBackgroundResource(R.drawable.anim_playing_sound);
            // The cast works only if anim_playing_sound is an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivRecord.getBackground();
            animationDrawable.start();
        }
    }

    @Override
    public void sendPhoto(String filePath) {
        // Only stores the path; the picture is sent from onActivityResult once the result is
        // RESULT_OK.
        this.picturePath = filePath;
    }

    @Override
    public void onAtInput() {
    }

    /**
     * Null input is ignored. If no adapter exists yet, one is created over the list; otherwise the
     * insert at the new last index is announced. The view then scrolls to that row.
     */
    protected void appendMessage(MessageItem message) {
        if (message != null) {
            messages.add(message);
            int index = messages.size() - 1;
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(messages);
                rvChat.setAdapter(chatAdapter);
            } else {
                chatAdapter.notifyItemInserted(index);
            }
            rvChat.smoothScrollToPosition(Math.max(index, 0));
        }
    }

    private int findMessageIndexById(MessageItem message) {
        if (message != null) {
            // Scans from the newest end and returns the first match found there, or -1.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMsgId() == message.getMsgId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Like findMessageIndexById, this returns -1 when nothing matches or message is null.
     */
    private int findMessageIndexByClientId(MessageItem message) {
        int index = -1;
        if (message != null) {
            // Scans from the newest end as well, so a repeated client id resolves to the latest
            // entry.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getClientMsgId() == message.getClientMsgId()) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_PICTURE the "loadFromPicturePath" extra is used only when no path was
        // stored; REQUEST_ALBUM sends whatever is in BitmapDecoder.imageItems.
        switch (requestCode) {
            case REQUEST_PICTURE:
                if (getActivity().RESULT_OK == resultCode) {
                    if (TextUtils.isEmpty(picturePath) && data != null) {
                        picturePath = data.getStringExtra("loadFromPicturePath");
                    }
                }
                break;

            case REQUEST_ALBUM:
                if (getActivity().RESULT_OK == resultCode && BitmapDecoder.imageItems.size() > 0) {
                    sendSelectedImages();
                }
                break;
        }

        // Runs for every request code, so any OK result with a stored path sends that picture once
        // before the reset.
        if (getActivity().RESULT_OK == resultCode && !TextUtils.isEmpty(picturePath)) {
            sendPicture(picturePath);
        }
        picturePath = "";
    }

    /**
     * Reads the shared static BitmapDecoder.imageItems and appends each returned item in the order
     * MessageSender gives them.
     */
    private synchronized void sendSelectedImages() {
        List<String> imagePaths = new ArrayList<>();
        for (ImageItem item : BitmapDecoder.imageItems) {
            imagePaths.add(item.getImagePath());
        }

        List<MessageItem> items = MessageSender.getInstance().sendImages(imagePaths, oppositeName);
        for (MessageItem m : items) {
            appendMessage(m);
        }
    }

    private void sendPicture(String localPath) {
        MessageItem item = MessageSender.getInstance().sendImage(localPath, oppositeName);
        appendMessage(item);
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private OnResponseListener historyResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(Object resp, String taskCode, boolean isSuccess) {
            // isSuccess is ignored; handleHistoryResponse checks success itself, and the refresh
            // spinner stops after every matching response.
            if (taskCode.equals("task_historymessage")) {
                handleHistoryResponse(resp);
                stopRefreshing();
            }
        }

        @Override
        public boolean isDisable() {
            return false;
        }
    };

    private void handleHistoryResponse(Object resp) {
        // The server page is saved to local storage first; the rows shown are then read back from
        // MessageDao rather than taken from historyList.
        HistoryMessagePOJO pojo = TTJSONUtil.convertJsonToCommonObj(resp.toString(), HistoryMessagePOJO.class);
        if (pojo != null && pojo.isResultSuccess()) {
            List<MessageItem> historyList = pojo.getMsg();
            if (!historyList.isEmpty()) {
                long firstId = historyList.get(0).getMsgId();
                // Example: a page whose last item has id 5000 sets the cursor to 4999 for the next
                // onRefresh.
                lastMsgId = historyList.get(historyList.size() - 1).getMsgId() - 1;
                IMMessageManager.getInstance().saveHistoryMessage(historyList);
                if (messages == null) {
                    messages = new ArrayList<MessageItem>();
                }
                // 统计开头的 ReSend 消息数量
                int rc = 0;
                // Counts leading "ReSend" entries and takes firstId from the first other entry; if
                // every entry is "ReSend", firstId stays at the first item's id.
                for (int i = 0; i < historyList.size(); i++) {
                    if (!historyList.get(i).getType().equals("ReSend")) {
                        firstId = historyList.get(i).getMsgId();
                        break;
                    }
                    rc++;
                }
                int firstSize = 0;
                // An empty list means first load, which reads from index 0; later pages read from
                // firstId + 1. With 3 leading ReSend entries the limit is 40 - 3 = 37.
                if (messages.size() == 0) {
                    List<MessageItem> gl = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, 0, historyPageSize - rc);
                    firstSize = gl.size();
                    messages.addAll(0, gl);
                } else {
                    List<MessageItem> gl = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, firstId + 1, historyPageSize - rc);
                    firstSize = gl.size();
                    messages.addAll(0, gl);
                }
                chatAdapter.notifyDataSetChanged();
                // With nothing visible, scrolls to the last row of the inserted block. Otherwise
                // shifts the last visible position by the inserted count minus 2, so position 10
                // with 40 new rows becomes 48.
                int firstVisibleIndex = ((LinearLayoutManager) rvChat.getLayoutManager()).findLastVisibleItemPosition();
                if (firstVisibleIndex < 0) {
                    rvChat.scrollToPosition(Math.max(firstSize - 1, 0));
                } else {
                    rvChat.scrollToPosition(firstVisibleIndex + firstSize - 2);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // With an empty list no request is made and the spinner stops at once.
        if (messages.isEmpty()) {
            stopRefreshing();
        } else {
            IMNewApi.getInstance().getHistoryMessage(historyResponseListener, loginUid, oppositeName, historyPageSize, lastMsgId);
            ActionStats.collectEvent("2","聊天_刷新列表");
        }
    }

    protected Map buildReadParams(MessageItem item) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("msgId", item.getMsgId());
        params.setParameter("from", item.getInfoEntity().getUserName());
        return params.getMap();
    }

    //收到了对方来的未读消息
    private boolean isUnreadTextMessage(MessageItem item) {
        // isRead 0 means read, so any non-zero value counts as unread; only cmd 1 items of type
        // "Text" qualify.
        return (item.getIsRead() != 0 && item.getCmd() == 1 && item.getType().equals("Text"));
    }

    //把未读的文本消息标记为已读，并通知服务端
    private void markMessagesRead(List<MessageItem> list) {
        // Runs only in the foreground with a non-empty list; each matching item is marked read
        // locally before one readSession call carries all receipts, with no listener for the
        // result.
        if (list.size() != 0 && IMUtil.isAppOnForeground()) {
            pendingReadParams.clear();
            for (MessageItem item : list) {
                if (isUnreadTextMessage(item)) {
                    pendingReadParams.add(buildReadParams(item));
                    item.setIsRead(0);
                }
            }
            if (pendingReadParams.size() > 0) {
                IMNewApi.getInstance().readSession(null, oppositeName, pendingReadParams);
            }
        }
    }

    @Override
    public void onDestroy() {
        AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
        // Unregisters the listeners set in initViews so this fragment stops receiving IM callbacks
        // after destruction.
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
        ChatViewNotifyCenter.removeListener();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
        super.onPause();
    }

    @Override
    public void notify(MessageItem messageItem, int operationType) {
    }

    @Override
    public boolean onItemMenu(View anchor, int pos, MessageItem item) {
        // No menu for items with sent -1 and cmd 0; otherwise it opens for "Text" items or for
        // non-cmd-1 items whose msgId lies within 2 minutes of IMUtil.getIMTime.
        if (!(item.getSent() == -1 && item.getCmd() == 0)) {
            // Example: a 90,000 difference gives 90000 / 1000 / 60 = 1, which is below 2, so the
            // menu opens.
            if ((item.getType().equals("Text") || (item.getCmd() != 1 && (IMUtil.getIMTime() - item.getMsgId()) / 1000 / 60 < 2))) {
                if (popupMenu == null) {
                    popupMenu = new PopupWindowListViewMenu(getActivity());
                }
                popupMenu.setOnClickMenuListener(this);
                popupMenu.setMessageItem(item);
                popupMenu.show(anchor);
                ActionStats.collectEvent("2", "聊天_长按弹框");
            }
        }
        // Always consumes the long-press, even when no menu is shown.
        return true;
    }

    @Override
    public void onClickCopy(MessageItem item) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("chat text message", item.getContent());
        clipboard.setPrimaryClip(clip);
        popupMenu.dismiss();
        ActionStats.collectEvent("1","聊天_长按弹框_复制");
    }

    @Override
    public void onClickTransmit(MessageItem item) {
    }

    @Override
    public void onWithdraw(MessageItem item) {
        String currNickName = IMUtil.getInstance().getNickName();
        // The withdrawal is sent through resendMessage with a notice built from the current user's
        // nickname in place of the content.
        String content = currNickName + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, item, content);
        popupMenu.dismiss();
        ActionStats.collectEvent("1", "聊天_长按弹框_撤回");
    }
}
