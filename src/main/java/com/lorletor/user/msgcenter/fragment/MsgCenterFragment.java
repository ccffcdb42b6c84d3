/*
 * Lists the IM sessions tagged "DOCTOR_USER_GROUP" in a RecyclerView. Tapping a row opens a chat
 * or a record view, and a swipe menu deletes a session. Session lists arrive through
 * imListener.onSession, which initListeners calls once directly with IMMessageManager's current
 * sessions; after registration the manager calls it too. Each call rebuilds sessionItems, puts
 * sessions whose extension has canChat 1 at the top and makes those top rows unswipeable. The
 * adapter, the click handlers and onSession share sessionItems, so touch positions index it
 * directly.
 */
package com.lorletor.user.msgcenter.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.model.PatientExtension;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.IMService;
import com.talbetix.imdemo.MessageUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterFragment extends BaseFragment {

    @ViewId(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    /**
     * Backing list for the adapter and the touch callbacks; onSession clears and refills this same
     * instance, so position lookups follow the order currently shown.
     */
    private List<SessionItem> sessionItems = new ArrayList<>();

    /**
     * Created in initListeners before the first onSession call, which needs it for
     * setUnSwipeableRows; it is attached to recyclerView only between onResume and onPause.
     */
    private RecyclerTouchListener touchListener;

    /**
     * Renders each SessionItem into item_msg_session and keeps the list reference it was given, so
     * removals on sessionItems by the swipe handler show up after notifyItemRemoved.
     */
    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {
        private List<SessionItem> sessions;

        public SessionAdapter(List<SessionItem> sessions) {
            this.sessions = sessions;
        }

        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup itemLayout, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(itemLayout.getContext());
            View view = layoutInflater.inflate(R.layout.item_msg_session, itemLayout, false);
            return new SessionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SessionViewHolder sessionViewHolder, int i) {
            
            SessionItem sessionItem = sessions.get(i);
            sessionViewHolder.nameView.setText(sessionItem.getNickName());
            int unread = sessionItem.getUnread();
            // Counts above 99 collapse to "...", e.g. 120 shows "..." while 7 shows "7".
            String unreadStr = unread > 99 ? "..." : unread + "";
            sessionViewHolder.unreadView.setText(unreadStr);
            // A zero count hides the badge with INVISIBLE, which keeps its layout space so the row
            // does not shift.
            sessionViewHolder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
            sessionViewHolder.timeView.setText(MessageUtil.formatChatTime(sessionItem.getTime()));
            Context context = sessionViewHolder.itemView.getContext();
            bindLastMessage(sessionViewHolder, sessionItem, context);
            bindExpiredState(sessionViewHolder, sessionItem);

        }

        private void bindExpiredState(SessionViewHolder sessionViewHolder, SessionItem sessionItem) {
            // A null parse result or any canChat other than 1 counts as expired; only canChat 1
            // gets the classify-based icon, where classify 5 picks img_single and every other
            // value img_main.
            PatientExtension patientExtension = JSON.parseObject(sessionItem.getExtension(), PatientExtension.class);
            if(patientExtension == null || patientExtension.getCanChat() != 1){
                sessionViewHolder.expiredIcon.setVisibility(View.VISIBLE);
                sessionViewHolder.statusIcon.setImageResource(R.drawable.img_expired);
            }else {
                sessionViewHolder.expiredIcon.setVisibility(View.INVISIBLE);
                if (patientExtension.getClassify() == 5) {
                    sessionViewHolder.statusIcon.setImageResource(R.drawable.img_single);
                } else {
                    sessionViewHolder.statusIcon.setImageResource(R.drawable.img_main);
                }
            }
        }

        private void bindLastMessage(SessionViewHolder sessionViewHolder, SessionItem sessionItem, Context context) {
            String content = sessionItem.getContent();

            // Event messages show the "msgTitle" field read from the last message's JSON content
            // rather than the session's content text.
            if (sessionItem.getLastMsgType().equals("Event")) {
                String title = JsonUtil.getString(sessionItem.getLastMsg().getContent(), "msgTitle");
                sessionViewHolder.contentView.setText(title);
            } else if (sessionItem.getLastMsgType().equals("News")) {
                // News messages show one of two fixed labels, the first when IMService.extractGgId
                // returns a non-null id for the article URL and the second otherwise.
                ArticlesEntity json = TTJSONUtil.convertJsonToCommonObj(sessionItem.getLastMsg().getContent(), ArticlesEntity.class);
                String s = IMService.extractGgId(json.getUrl());
                String str;
                if (s != null) {
                    str = "[公告]";
                } else {
                    str = "[健康课堂]";
                }
                sessionViewHolder.contentView.setText(str);
            } else {
                // Other types show the session content with emoji codes replaced by EmojiParser,
                // then expression images added by ParseEmojiMsgUtil at size 20.
                SpannableString str = new SpannableString(EmojiParser.getInstance(context).parseEmoji(content));
                SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, str, 20);
                sessionViewHolder.contentView.setText(spannableString);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return sessions == null ? 0 : sessions.size();
        }

        class SessionViewHolder extends RecyclerView.ViewHolder {
            ImageView statusIcon;
            TextView nameView;
            TextView contentView;
            TextView unreadView;
            TextView timeView;
            ImageView expiredIcon;

            public SessionViewHolder(View view) {
                super(view);
                statusIcon = (ImageView) view.findViewById(R.id.iv_status);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                contentView = (TextView) view.findViewById(R.id.tv_content);
                unreadView = (TextView) view.findViewById(R.id.tv_unread_num);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                expiredIcon = (ImageView) view.findViewById(R.id.iv_expired);
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initView() {
        titleBar.setTitle("消息");
        titleBar.hideLeftButton();

        defaultPageView.setActionStyle(2);
        // Empty state that onSession shows when no matching session remains; its action button
        // triggers onAction below.
        defaultPageView.setFirstEmptyPage(com.lorletor.user.R.drawable.e1, "订购服务套餐后，将可以随时与专家团队进行图文和语音交流", "", "订购套餐");
        defaultPageView.setActionListener(new DefaultPageActionListener() {
            @Override
            public void onAction() {
                // The cast requires the hosting activity to be MainActivity, which is then
                // switched to its service tab.
                MainActivity activity = (MainActivity) getActivity();
                activity.selectServiceTab();
            }
        });

    }

    @Override
    protected void initListeners() {

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 处理会话列表条目点击、侧滑删除
        touchListener = new RecyclerTouchListener(getActivity(), recyclerView);

        // Registers imListener for later updates; the next two lines feed in the sessions the
        // manager already holds, so the list fills without waiting for a new update.
        IMMessageManager.getInstance().setOnIMMessageListener(imListener);
        List<SessionItem> lastSessions = IMMessageManager.getInstance().getSession();
        imListener.onSession(lastSessions);
        touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // Positions map straight into sessionItems because the adapter renders that list
                // in the same order.
                SessionItem sessionItem = sessionItems.get(position);
                PatientExtension patientExtension = JSON.parseObject(sessionItem.getExtension(), PatientExtension.class);
                // Only canChat 1 opens the live message screen; any other value, including a
                // missing extension, opens the group chat record and marks that session's messages
                // read.
                if (patientExtension != null && patientExtension.getCanChat() == 1) {
                    Navigator.openMsgCenter(context, sessionItem.getOppositeName());
                } else {
                    Navigator.openGroupChatRecord(context, sessionItem.getOppositeName(), sessionItem.getNickName());
                    IMMessageManager.getInstance().readMessageAndUpdateSession(sessionItem.getOppositeName());
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });
        touchListener.setSwipeOptionViews(R.id.tv_del)
                .setSwipeable(R.id.rel_content, R.id.ll_menu, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        SessionItem sessionItem = sessionItems.get(position);
                        PatientExtension patientExtension = JSON.parseObject(sessionItem.getExtension(), PatientExtension.class);
                        // Only sessions that cannot chat are deleted; chattable ones occupy the
                        // first tm rows, which onSession makes unswipeable.
                        if(patientExtension == null || patientExtension.getCanChat() != 1) {
                            // Removing from the shared list before notifyItemRemoved keeps the
                            // adapter count consistent; deleted rows always sit after the
                            // chattable block, so the unswipeable indices 0..tm-1 stay valid
                            // without being reset.
                            sessionItems.remove(position);
                            SessionAdapter adapter = (SessionAdapter) recyclerView.getAdapter();
                            adapter.notifyItemRemoved(position);
                            // Deletes the stored session keyed by its opposite name; the first
                            // argument is passed as null.
                            IMNewApi.getInstance().deleteOneSession(null, sessionItem.getOppositeName());
                        }
                    }
                });
    }

    /**
     * Only onSession does work; the status and message callbacks are left empty.
     */
    OnIMMessageListener imListener = new OnIMMessageListener() {
        @Override
        public void onStatusChanged(String s) {

        }

        @Override
        public void onMessage(MessageItem messageItem) {

        }

        @Override
        public void onMessageCallBack(MessageItem messageItem, int i) {

        }

        @Override
        public void onSession(List<SessionItem> sessionItemList) {
            // Each call rebuilds the list from scratch, so a session absent from the new list
            // disappears from the screen.
            sessionItems.clear();
            int tm = 0;
            for (SessionItem sessionItem : sessionItemList) {
                // Sessions with any other tag, including a null tag, are skipped; calling equals
                // on the constant avoids a null check.
                if(!"DOCTOR_USER_GROUP".equals(sessionItem.getTag())) {
                    continue;
                }
                PatientExtension patientExtension = JSON.parseObject(sessionItem.getExtension(), PatientExtension.class);
                // tm counts chattable sessions and is also their insertion point, so they stay
                // above the rest in arrival order: for A(chat), B(no), C(chat), A goes to 0 (tm
                // 1), B is appended at 1, C goes to 1 (tm 2), giving [A, C, B].
                if (patientExtension != null && patientExtension.getCanChat() == 1) {
                    sessionItems.add(tm++, sessionItem);
                } else {
                    sessionItems.add(sessionItem);
                }
            }

            if (sessionItems.isEmpty()) {
                defaultPageView.showFirstEmptyPage();
            } else {
                defaultPageView.showContent();
            }

            // Holds indices 0..tm-1, e.g. tm 2 gives {0, 1}, exactly the chattable rows at the
            // top.
            Integer[] unClickRows = new Integer[tm];
            for (int i = 0; i < unClickRows.length; i++) {
                unClickRows[i] = i;
            }
            touchListener.setUnSwipeableRows(unClickRows);
            // A new adapter is set on every update instead of notifying the old one, so the whole
            // list rebinds.
            recyclerView.setAdapter(new SessionAdapter(sessionItems));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause so each resume adds the listener once and gestures
        // are handled only while the fragment is visible.
        recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_center;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        if (imListener != null) {
            // Unregistering stops IMMessageManager from calling onSession into this fragment's
            // views after it is destroyed.
            IMMessageManager.getInstance().removeOnIMMessageListener(imListener);
        }
        super.onDestroy();
    }
}
