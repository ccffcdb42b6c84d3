/*
 * Shows a read-only window of a group chat's history that belongs to one service record, limited
 * to messages whose ids fall between the record's begin and cancel times in milliseconds. Each
 * page is requested from the IM server with the lastMsgId cursor, filtered to that window, saved
 * through IMMessageManager, read back from MessageDao and prepended to the adapter list.
 * Pull-to-refresh requests the next page from the moved cursor. HealthApi separately loads the
 * user's service team into a horizontal list and an avatar strip. The activity registers as the IM
 * message listener in init and unregisters in onDestroy, and only delivery callbacks are acted on.
 */
package com.lorletor.user.msgcenter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.jujk.famousteam.adapter.TeamDocAdapter;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.mine.bean.AdRecord;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.chat.ChatAdapter;
import com.talbetix.imdemo.chat.ChatRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnIMMessageListener {

    @ViewId(R.id.rv_chat)
    private ChatRecyclerView rvChat;
    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.layout_no_result)
    private LinearLayout layoutNoResult;

    private String currentUserId;
    private String groupId;
    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;
    private TeamDetail teamDetail;
    private Animation listInAnim;
    private Animation listOutAnim;
    protected ChatAdapter chatAdapter;
    private String sessionKey;

    @ViewId(R.id.msgCenter_tvTitle)
    private TextView mTvTitle;

    @ViewId(R.id.msgCenter_tvTotalCount)
    private TextView mTvTotalCount;

    @ViewId(R.id.rv_chatDocs)
    private RecyclerView rvTeamStaffs;

    @ViewId(R.id.msgCenter_ivTopAvatarOne)
    private CircleImageView mIvTopAvatarOne;

    @ViewId(R.id.msgCenter_ivTopAvatarTwo)
    private CircleImageView mIvTopAvatarTwo;

    @ViewId(R.id.msgCenter_ivTopAvatarThree)
    private CircleImageView mIvTopAvatarThree;

    @ViewId(R.id.msgCenter_ivClose)
    private ImageView mIvClose;

    @ViewId(R.id.msgCenter_ivCloseList)
    private ImageView mIvCloseList;

    @ViewId(R.id.msgCenter_llAvatarLayout)
    private LinearLayout mLlAvatarLayout;

    protected int pageSize = 20;
    /**
     * Page size used both for the server request and for the local MessageDao read-back.
     */
    protected final int pageLimit = 20;
    private TeamDocAdapter teamStaffAdapter;
    /**
     * beginTime and cancelTime are the record's bounds converted to milliseconds; -1 means no
     * record bound. A cancelTime of 0 or less makes the upper bound the current time.
     */
    protected long beginTime = -1;
    protected long cancelTime = -1;
    /**
     * Cursor sent with each history request. It starts at the record's cancel time or -1, and
     * after each non-empty page it becomes the id of the page's last kept message minus 1.
     */
    protected long lastMsgId = -1;

    /**
     * Backs chatAdapter; older pages are inserted at index 0.
     */
    private List<MessageItem> messages = new ArrayList<>();

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_chat_record;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void init() {

        // This horizontal manager is given to the team list rvTeamStaffs, not to the chat list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvChat.setAdapter(chatAdapter = new ChatAdapter(messages));
        // messages is still empty here, so this scrolls to position 0.
        rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));
        chatAdapter.setIsGroup();

        rvTeamStaffs.setLayoutManager(linearLayoutManager);
        imageLoader = ImageLoader.getInstance();
        avatarOptions = LoaderOption.getOptions(R.drawable.user_icon);
        mIvClose.setOnClickListener(this);
        mIvCloseList.setOnClickListener(this);
        mLlAvatarLayout.setOnClickListener(this);
        listInAnim = AnimationUtils.loadAnimation(this, R.anim.doc_list_in);
        listOutAnim = AnimationUtils.loadAnimation(this, R.anim.doc_list_out);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Registration is paired with removeOnIMMessageListener in onDestroy.
        IMMessageManager.getInstance().setOnIMMessageListener(this);
    }

    @Override
    protected void initData() {
        AdRecord adRecord = (AdRecord) getIntent().getSerializableExtra("record");
        if (adRecord != null) {
            groupId = adRecord.imGroupId;
            // Record times are in seconds and are multiplied by 1000 to compare with message ids;
            // 1500 becomes 1,500,000.
            beginTime = adRecord.beginTime * 1000L;
            cancelTime = adRecord.cancelTime * 1000L;
            // When the record has a cancel time, the first request starts from the end of its
            // window, for example cancelTime 1500 gives cursor 1,500,000. Otherwise the cursor
            // stays -1.
            lastMsgId = adRecord.cancelTime != 0L ? adRecord.cancelTime * 1000L : -1;

            // Only status 2 loads the team and shows the avatar strip. Other statuses hide it and
            // leave the team list empty.
            if (adRecord.status == 2) {
                loadTeamDetail();
                mLlAvatarLayout.setVisibility(View.VISIBLE);
            } else {
                mLlAvatarLayout.setVisibility(View.GONE);
            }
        } else {
            // Without a record, beginTime and cancelTime stay -1, so every id of at least -1 up to
            // the current time passes the history filter.
            lastMsgId = -1;
            groupId = getIntent().getStringExtra("groupId");
            mTvTitle.setText(getIntent().getStringExtra("nickName"));
            loadTeamDetail();
            mLlAvatarLayout.setVisibility(View.GONE);
        }

        // currentUserId must be set before loadHistory, because it is sent with the history
        // request.
        currentUserId = userId;

        loadHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msgCenter_ivClose:
                finish();
                // The exit animation is applied right after finish so it replaces the default
                // transition.
                overridePendingTransition(
                        R.anim.chat_activity_normal,                          // This is the no-op animation.
                        R.anim.chat_activity_close);   // This is the Activity exit animation.
                break;
            case R.id.msgCenter_llAvatarLayout:
                // Tapping the avatar strip swaps it for the full team list and its close button.
                // ivCloseList reverses the swap with the out animation.
                mLlAvatarLayout.setVisibility(View.GONE);
                mIvCloseList.setVisibility(View.VISIBLE);
                rvTeamStaffs.setVisibility(View.VISIBLE);
                rvTeamStaffs.startAnimation(listInAnim);
                break;
            case R.id.msgCenter_ivCloseList:
                mIvCloseList.setVisibility(View.GONE);
                mLlAvatarLayout.setVisibility(View.VISIBLE);
                rvTeamStaffs.startAnimation(listOutAnim);
                rvTeamStaffs.setVisibility(View.GONE);
                break;
            case R.id.btn_orderService:
                Navigator.openShopMall(thisContext);
                break;
        }
    }

    /**
     * 加载团队信息
     */
    private void loadTeamDetail() {
        // Requests the team for the current userId. Only a "SUCCESS" status is processed; a
        // failure shows the error message as a toast.
        HealthApi.getUserServiceTeamByUserId(new ResponseCallback() {
            @Override
            public void OnSucess(final String response, String status, String msg) {
                if ("SUCCESS".equals(status)) {
                    teamDetail = JsonUtil.fromJson(response, new TypeReference<TeamDetail>() {
                    });

                    if (teamDetail == null || teamDetail.teamDocs == null) {
                        return;
                    }

                    final ArrayList<TeamDetail.TeamDoc> docs = teamDetail.teamDocs;
                    final int len = docs.size();

                    // Moves the doc whose staffId equals teamStaffId to the front. [A, B, C] with
                    // C matching: at i = 2 C is removed and inserted at 0, giving [C, A, B].
                    for (int i = 0; i < len; i++) {
                        if (teamDetail.teamStaffId.equals(docs.get(i).staffId)) {
                            docs.add(0, docs.remove(i));
                        }
                    }

                    // The adapter is created once. The row click handler looks up staffId in the
                    // docs list from that first load, and later loads only replace the adapter
                    // data.
                    if (teamStaffAdapter == null) {
                        teamStaffAdapter = new TeamDocAdapter(thisContext, docs, teamDetail, false);
                        rvTeamStaffs.setAdapter(teamStaffAdapter);
                        teamStaffAdapter.setSelectionListener(new SelectionListener() {
                            @Override
                            public void onSelect(int position) {
                                Navigator.openDoctorDetail(thisContext, docs.get(position).staffId);
                            }
                        });
                    } else {
                        teamStaffAdapter.setData(teamDetail.teamDocs);
                    }

                    // Shows the doc count taken before any reordering; the reordering does not
                    // change the size.
                    mTvTotalCount.setText(len + "");

                    final CircleImageView[] views = {mIvTopAvatarOne, mIvTopAvatarTwo, mIvTopAvatarThree};

                    // Three or more docs fill all three avatars. With 2 docs, views 0 and 1 get
                    // images and view 2 is hidden.
                    if (docs.size() >= 3) {
                        for (int i = 0; i < views.length; i++) {
                            loadAvatar(views[i], docs.get(i).imgUrl);
                            views[i].setVisibility(View.VISIBLE);
                        }
                    } else {
                        for (int i = 0; i < docs.size(); i++) {
                            loadAvatar(views[i], docs.get(i).imgUrl);
                        }
                        for (int i = len; i < 3; i++) {
                            views[i].setVisibility(View.GONE);
                        }

                    }
                }
            }

            @Override
            public void OnFail(String error, String errorMsg) {
                ToastUtil.show(errorMsg);
            }

        }, userId);
    }

    private void loadHistory() {
        IMNewApi.getInstance().getHistoryMessage(new OnResponseListener() {
            @Override
            public void onResponse(Object response, String errMsg, boolean isSuccess) {
                // The refresh spinner is stopped on every response, including failed or empty
                // ones.
                hideRefresh();
                HistoryMessagePOJO historyMessagePOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(), HistoryMessagePOJO.class);
                if (historyMessagePOJO != null && historyMessagePOJO.isResultSuccess()) {
                    if (historyMessagePOJO.getMsg().isEmpty()) {
                        updateEmptyView();
                    } else {
                        List<MessageItem> msgList = new ArrayList<>();

                        for (MessageItem messageItem : historyMessagePOJO.getMsg()) {
                            Log.i("time", messageItem.getMsgId() + "---" + beginTime + "--" + cancelTime);
                            // Keeps ids in [beginTime, upper bound]. With beginTime 1,000,000 and
                            // cancelTime 2,000,000, id 1,500,000 is kept and id 2,500,000 is
                            // dropped.
                            if (messageItem.getMsgId() >= beginTime) {
                                if (messageItem.getMsgId() <= (cancelTime <= 0 ? System.currentTimeMillis() : cancelTime)) {
                                    msgList.add(messageItem);
                                    Log.i("time", "time---in");
                                    continue;
                                }
                            }

                            Log.i("time", "time---out");
                        }

                        // When every message is filtered out, lastMsgId is left unchanged, so the
                        // next refresh asks for the same page again.
                        if (msgList.isEmpty()) {
                            updateEmptyView();
                            return;
                        }
                        // The first kept id marks where the local read-back starts.
                        long startMsgId = msgList.get(0).getMsgId();

                        lastMsgId = msgList.get(msgList.size() - 1).getMsgId() - 1;

                        // Rows come from the local store after saving: up to pageLimit messages
                        // read from startMsgId + 1 in the DAO's descending-index query, not the
                        // filtered list itself.
                        IMMessageManager.getInstance().saveHistoryMessage(msgList);
                        List<MessageItem> messageItems = MessageDao.getInstance().getMessageByIndexForDesc(groupId, startMsgId + 1, pageLimit);
                        int size = messageItems.size();
                        messages.addAll(0, messageItems);
                        chatAdapter.notifyDataSetChanged();
                        LinearLayoutManager manager = (LinearLayoutManager) rvChat.getLayoutManager();
                        int lastPos = manager.findLastVisibleItemPosition();
                        // On a first load with nothing visible, the list jumps to the end of the
                        // new block. Otherwise it shifts by the number of inserted rows; lastPos 5
                        // with 20 new rows scrolls to 23.
                        if (lastPos < 0) {
                            rvChat.scrollToPosition(Math.max(size - 1, 0));
                        } else {
                            rvChat.scrollToPosition(lastPos + size - 2);
                        }
                        updateEmptyView();
                    }
                } else {
                    updateEmptyView();
                }
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        }, currentUserId, groupId, pageLimit, lastMsgId);
    }

    /**
     * 加载图像
     */
    private void loadAvatar(final ImageView view, String url) {
        // An empty or invalid URL shows the default user icon instead of going to the image
        // loader.
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            view.setImageResource(R.drawable.user_icon);
        } else {
            imageLoader.displayImage(url, view, avatarOptions);
        }
    }

    public void hideRefresh() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void updateEmptyView() {
        // The no-result layout depends only on what is already in messages, not on the last
        // response, so an empty later page does not show it once rows exist.
        if (messages == null || messages.size() < 1) {
            layoutNoResult.setVisibility(View.VISIBLE);
        } else {
            layoutNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        loadHistory();
    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onSession(List<SessionItem> session) {

    }

    @Override
    public void onMessage(MessageItem messageItem) {

    }

    /**
     * A callbackType of 1 matches the row by client message id; any other value matches by server
     * message id. The row is redrawn 500 ms later on the list's handler.
     */
    @Override
    public void onMessageCallBack(MessageItem messageItem, int callbackType) {
        final int position;
        if (callbackType == 1) {
            position = indexOfClientMessage(messageItem);
        } else {
            position = indexOfMessage(messageItem);
        }
        if (position >= 0) {
            rvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyItemChanged(position);
                }
            }, 500);
        }
    }

    /**
     * Searches newest-first from the end of the list. When nothing matches or messageItem is null
     * it returns the last index, so the last row is redrawn; an empty list gives -1, which the
     * caller skips.
     */
    private int indexOfMessage(MessageItem messageItem) {
        int position = messages.size() - 1;
        if (messageItem != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMsgId() == messageItem.getMsgId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same search as indexOfMessage but compares client ids, with the same fallback to the last
     * index.
     */
    private int indexOfClientMessage(MessageItem messageItem) {
        int position = messages.size() - 1;
        if (messageItem != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getClientMsgId() == messageItem.getClientMsgId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }


    @Override
    public void onDestroy() {
        // Audio playback is stopped and the IM listener removed before the base class tears down,
        // so no callbacks reach this screen after it is destroyed.
        AudioRecordPlayUtil.getInstance(null, thisContext).stopPlaying();
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
        super.onDestroy();
    }
}
