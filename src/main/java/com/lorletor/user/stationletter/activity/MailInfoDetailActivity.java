/*
 * Shows one category of messages from MessageApi.getPatientMsg as a list that grows upward. The
 * category code comes from the "type" extra of the launching intent. init maps that code to a
 * LetterAdapter.MESSAGE_TYPE and registers MsgReceiver for the "patientMsg" broadcast. initData
 * and every swipe-refresh request a page of pageSize items, passing lastTimestamp, and
 * showMessages prepends each page above the shown ones. A broadcast switches the category and
 * calls reload, whose replaceMessages drops the old list and adapter. Item taps in two categories
 * ask the server for a status first, then open a web page, a popup or another screen.
 */
package com.lorletor.user.stationletter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.adapter.satationLetter.ClassroomLetterAdapter;
import com.lorletor.user.adapter.satationLetter.HealthMsgAdapter;
import com.lorletor.user.adapter.satationLetter.LetterAdapter;
import com.lorletor.user.adapter.satationLetter.SysMsgAdapter;
import com.lorletor.user.adapter.satationLetter.TypedLetterAdapter;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.MessageApi;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.popup.DoctorCareConfirmPopup;
import com.lorletor.user.popup.DoctorCareDetailPopup;
import com.lorletor.user.stationletter.model.LetterMsg;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Registers itself as the swipe-refresh listener, and as the item click listener of the two
 * adapters that report String item data.
 */
public class MailInfoDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<String> {

    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.tv_ask_doctor)
    private TextView textView;
    /**
     * Stays null until the first successful load, when showMessages builds it from messageType;
     * replaceMessages replaces it on every reload.
     */
    private LetterAdapter adapter;

    /**
     * Holds the messages in display order, top to bottom. Its first element supplies lastTimestamp
     * for the next request.
     */
    private LinkedList<LetterMsg> messages = new LinkedList<>();

    /**
     * Sent as the page size with every getPatientMsg request.
     */
    private final int pageSize = 10;
    /**
     * Starts at 0 and is set back to 0 by reload before its request; after each load it holds the
     * createTimestamp of the top message.
     */
    private long lastTimestamp = 0;

    /**
     * Decides the title and adapter chosen in init, which item clicks do anything, and the
     * category sent to the server; MsgReceiver can overwrite it.
     */
    private String msgType;
    /**
     * Passed to the notification settings screen from onClickRight; onActivityResult and
     * MsgReceiver update it.
     */
    private int status;
    private MsgReceiver msgReceiver;
    private LetterAdapter.MESSAGE_TYPE messageType;


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void init() {

        swipeRefreshLayout.setOnRefreshListener(this);
        viewHeadBar.setRightImageView(R.drawable.ic_sz);
        msgType = getIntent().getStringExtra("type");
        status = getIntent().getIntExtra("status", 0);
        // Each known code selects the MESSAGE_TYPE that showMessages and replaceMessages later
        // switch on to pick an adapter. YSGH is the only case that makes textView visible.
        switch (msgType) {
            case "JKNZ":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.health_clock;
                break;
            case "YSGH":
                viewHeadBar.setTitle("");
                textView.setVisibility(View.VISIBLE);
                // Only the first branch attaches onClick; in the other branch the button is greyed
                // with gray_9 and gets no listener.
                if (TextUtils.equals("", userInfo.hasService)) {
                    textView.setOnClickListener(this);
                } else {
                    textView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_9));
                }
                messageType = LetterAdapter.MESSAGE_TYPE.doctor_care;
                break;
            case "WDYZ":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.invite_message;
                break;
            case "JKJH":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.health_plan;
                break;
            case "JKPG":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.health_assess;
                break;
            case "JKBG":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.health_report;
                break;
            case "XTXX":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.system_message;
                break;
            case "JKKT":
                viewHeadBar.setTitle("");
                messageType = LetterAdapter.MESSAGE_TYPE.health_classroom;
                break;

        }
        // Unregisters any earlier receiver so a second run of init leaves one registration, not
        // two.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("patientMsg");
        // From API 33 on, the flag is needed for runtime receivers; with RECEIVER_NOT_EXPORTED
        // only broadcasts from this app reach MsgReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, filter);
        }

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Configures the page that showMessages shows when no message is loaded.
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_message, "没有收到任何消息", "", "");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spinner stays on until one of the callbacks below switches it off.
        swipeRefreshLayout.setRefreshing(true);
        // lastTimestamp is still 0 here, so this is the first page; a successful response goes
        // through showMessages, which builds the adapter.
        MessageApi.getPatientMsg(new ResponseCallback() {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                showMessages(json);
            }

            @Override
            public void OnFail(String code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(msg);
            }
        }, userId, msgType, pageSize, lastTimestamp);
    }


    @Override
    public void onClick(View view) {
        // Opens the loading screen with argument 3 only when the TWZX permission is granted;
        // without it the tap does nothing.
        if (userInfo.userPermission.getTWZX()) {
            Navigator.openLoading(thisContext, 3);
            return;
        }

    }

    @Override
    protected void onClickRight() {
        super.onClickRight();
        // Hands the current status and category to the settings screen; onActivityResult reads the
        // returned status.
        Navigator.openMailNotificationForResult(this, status, msgType);
    }

    @Override
    public void onRefresh() {
        // Sends the same request as initData, but lastTimestamp now holds the top message's time;
        // the returned page is prepended.
        MessageApi.getPatientMsg(new ResponseCallback() {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                showMessages(json);
            }

            @Override
            public void OnFail(String code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(msg);
            }
        }, userId, msgType, pageSize, lastTimestamp);
    }

    /**
     * Starts the category over: lastTimestamp goes back to 0, and replaceMessages discards what
     * was shown.
     */
    public void reload() {
        lastTimestamp = 0;
        MessageApi.getPatientMsg(new ResponseCallback() {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                replaceMessages(json);
            }

            @Override
            public void OnFail(String code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(msg);
            }
        }, userId, msgType, pageSize, lastTimestamp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio playing through AudioRecordPlayUtil before the screen goes away, then
        // releases the broadcast registration.
        AudioRecordPlayUtil.getInstance(null,this).stopPlaying();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    @Override
    public void onItemClick(String data, int position) {
        // Only YSGH and JKPG items act; their adapters are the only ones given this listener. The
        // other codes are accepted and ignored.
        switch (msgType) {
            case "YSGH":
                // The int selects an action rather than a row: 2 reply, 3 record detail, 4 service
                // message, 5 survey. Any other value does nothing.
                switch (position) {
                    case 2:
                        openRecordReply(data);
                        break;
                    case 3:
                        openRecordDetail(data);
                        break;
                    case 4:
                        openServiceMessage(data);
                        break;
                    case 5:
                        openSurvey(data);
                        break;
                }
                break;
            case "JKNZ":

                break;
            case "WDYZ":

                break;
            case "JKJH":

                break;
            case "JKPG":
                openAssessment(data);
                break;
            case "JKBG":

                break;
            case "XTXX":

                break;
            case "JKKT":

                break;
        }
    }

    private void showMessages(String json) {
        // The spinner is switched off first, so it also stops when the response cannot be parsed.
        swipeRefreshLayout.setRefreshing(false);
        LinkedList<LetterMsg> letterMsgs = TTJSONUtil.convertJsonToObj(json, new TypeReference<LinkedList<LetterMsg>>() {
        });
        if (letterMsgs != null) {
            // older messages are put above the ones already shown
            Collections.reverse(letterMsgs);
            // Example: a page [c, b, a] becomes [a, b, c]; with [d, e] already shown the list
            // becomes [a, b, c, d, e], and a becomes the source of the next lastTimestamp.
            messages.addAll(0, letterMsgs);
            // Only the first successful load gets here; later pages reuse the adapter and just
            // notify it.
            if (adapter == null) {

                switch (messageType) {
                    case health_clock:
                        adapter = new HealthMsgAdapter(this, messages, messageType);
                        break;

                    case doctor_care:
                        adapter = new TypedLetterAdapter(this, messages);
                        // Only doctor_care and health_assess adapters forward taps to onItemClick.
                        adapter.setOnItemClickListener(this);
                        break;

                    case invite_message:
                        adapter = new HealthMsgAdapter(this, messages, messageType);
                        break;

                    case health_plan:
                        adapter = new HealthMsgAdapter(this, messages, messageType);

                        break;

                    case health_assess:
                        adapter = new HealthMsgAdapter(this, messages, messageType);
                        adapter.setOnItemClickListener(this);
                        break;

                    case health_report:
                        adapter = new HealthMsgAdapter(this, messages, messageType);
                        break;

                    case system_message:
                        adapter = new SysMsgAdapter(this, messages);
                        break;
                    case health_classroom:
                        adapter = new ClassroomLetterAdapter(this, messages);
                        break;
                }

                recyclerView.setAdapter(adapter);
                // On the first load the list jumps to its last row, the bottom end; an empty list
                // stays at position 0.
                recyclerView.scrollToPosition(adapter.getItemCount() > 0 ? adapter.getItemCount() - 1 : 0);

            } else {
                adapter.notifyDataSetChanged();
                // The new page takes positions 0 to size-1, so position letterMsgs.size() is the
                // row that was on top before. With 3 new rows, that is d at index 3.
                recyclerView.scrollToPosition(letterMsgs.size());

            }
            if (messages.size() > 0) {
                // Taken from the top row, so the next swipe asks for messages relative to the
                // oldest one shown.
                lastTimestamp = messages.getFirst().createTimestamp;
            }

        }
        // The empty page appears only when nothing is held at all; a failed parse keeps earlier
        // messages visible.
        if (messages != null && messages.size() >= 1) {
            defaultPageView.showContent();
        } else {
            defaultPageView.showFirstEmptyPage();

        }
    }

    /**
     * Handles a reload differently from showMessages: the list is emptied and a new adapter is
     * always built, so a category switch also swaps the adapter kind.
     */
    private void replaceMessages(String json) {
        swipeRefreshLayout.setRefreshing(false);
        LinkedList<LetterMsg> letterMsgs = TTJSONUtil.convertJsonToObj(json, new TypeReference<LinkedList<LetterMsg>>() {
        });
        if (letterMsgs != null) {
            Collections.reverse(letterMsgs);
            // The list is cleared before the new page goes in; if parsing returns null, this block
            // is skipped and the old list stays.
            messages.clear();
            messages.addAll(0, letterMsgs);

            switch (messageType) {
                case health_clock:
                    adapter = new HealthMsgAdapter(this, messages, messageType);
                    break;

                case doctor_care:
                    adapter = new TypedLetterAdapter(this, messages);
                    adapter.setOnItemClickListener(this);
                    break;

                case invite_message:
                    adapter = new HealthMsgAdapter(this, messages, messageType);
                    break;

                case health_plan:
                    adapter = new HealthMsgAdapter(this, messages, messageType);

                    break;

                case health_assess:
                    adapter = new HealthMsgAdapter(this, messages, messageType);
                    adapter.setOnItemClickListener(this);
                    break;

                case health_report:
                    adapter = new HealthMsgAdapter(this, messages, messageType);
                    break;

                case system_message:
                    adapter = new SysMsgAdapter(this, messages);
                    break;
                case health_classroom:
                    adapter = new ClassroomLetterAdapter(this, messages);
                    break;
            }
            recyclerView.setAdapter(adapter);
            // Scrolls to the newest message at the bottom, as on the first load.
            recyclerView.scrollToPosition(adapter.getItemCount() > 0 ? adapter.getItemCount() - 1 : 0);

            if (messages.size() > 0) {
                lastTimestamp = messages.getFirst().createTimestamp;
            }        }
        if (messages != null && messages.size() >= 1) {
            defaultPageView.showContent();
        } else {
            defaultPageView.showFirstEmptyPage();

        }
    }

    private void openSurvey(String data) {
        String surveyId = JsonUtil.getString(data, "surveyId");
        // surveyId is sent as the recordId parameter. For example surveyId 42 and userId 7 append
        // "&recordId=42&userId=7" to recordPageUrl.
        String url = ApiConfig.recordPageUrl + "&recordId=" + surveyId + "&userId=" + userId;
        Navigator.openWebView(AppConfig.appContext, url, "");
    }

    private void openRecordReply(final String data) {
        // recordId is read from the tapped item's JSON and sent as a string to getWardsRound.
        final int recordId = JsonUtil.getInt(data, "recordId");

        MessageApi.getWardsRound(new ResponseCallback(this) {
            @Override
            public void OnSucess(String json, String msg, String extra) {

                JsonUtil.getString(json, "replyUrl");
                int replyStatus = JsonUtil.getInt(json, "replyStatus");

                // replyStatus picks the reaction: 0 shows the detail popup, 1 and 4 open the
                // record page, 2 shows a toast, 3 asks for confirmation. Any other value does
                // nothing.
                switch (replyStatus) {
                    case 0:
                        DoctorCareDetailPopup popup = new DoctorCareDetailPopup(MailInfoDetailActivity.this);
                        popup.showAtLocation(MailInfoDetailActivity.this.getWindow().getDecorView(),
                                Gravity.CENTER, 0, 0);
                        break;
                    case 1:

                        String url = ApiConfig.recordPageUrl + "&recordId=" + recordId + "&userId=" + MailInfoDetailActivity.this.userId;
                        Navigator.openWebView(context, url, "");
                        break;

                    case 2:

                        ToastUtil.show("");
                        break;

                    case 3:

                        // The confirmation popup receives the tapped item's JSON, not the server
                        // response.
                        DoctorCareConfirmPopup careConfirmPopup = new DoctorCareConfirmPopup(MailInfoDetailActivity.this, data);
                        careConfirmPopup.showAtLocation(MailInfoDetailActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        break;
                    case 4:

                        String url1 = ApiConfig.recordPageUrl + "&recordId=" + recordId + "&userId=" + MailInfoDetailActivity.this.userId;
                        Navigator.openWebView(context, url1, "");
                        break;
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(msg);

            }
        }, userId, recordId + "");
    }

    private void openRecordDetail(String data) {
        final int recordId = JsonUtil.getInt(data, "recordId");

        // Uses getSurveyResultStatus instead of getWardsRound and shows no popups.
        MessageApi.getSurveyResultStatus(new ResponseCallback(this) {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                int replyStatus = JsonUtil.getInt(json, "replyStatus");

                // Statuses 1, 3 and 4 all open the same record page URL; 2 shows a toast; any
                // other value, 0 included, does nothing.
                switch (replyStatus) {

                    case 1:
                    case 4:
                        String url = ApiConfig.recordPageUrl + "&recordId=" + recordId + "&userId=" + MailInfoDetailActivity.this.userId;
                        Navigator.openWebView(getContext(), url, "");
                        break;

                    case 2:

                        ToastUtil.show("");
                        break;

                    case 3:

                        String url1 = ApiConfig.recordPageUrl + "&recordId=" + recordId + "&userId=" + MailInfoDetailActivity.this.userId;
                        Navigator.openWebView(getContext(), url1, "");
                        break;


                }
            }

            @Override
            public void OnFail(String code, String msg) {

                ToastUtil.show(msg);
            }
        }, userId, recordId + "");

    }

    private void openServiceMessage(String data) {
        int userServiceId = JsonUtil.getInt(data, "userServiceId");
        String msgId = JsonUtil.getString(data, "msgId");

        // The numeric userServiceId is turned into a string by concatenation; msgId is passed
        // through the same concatenation.
        Navigator.openServiceEvaluateWithMsg(this, userServiceId + "", msgId + "");

    }

    private void openAssessment(String data) {
        final int recordId = JsonUtil.getInt(data, "recordId");
        final int ownerId = JsonUtil.getInt(data, "userId");
        // The key is read exactly as spelled, since it has to match the field name in the item
        // JSON.
        final String surveyModuleName = JsonUtil.getString(data, "surveyMoudleName");
        final String assessCode = JsonUtil.getString(data, "assessCode");
        JsonUtil.getString(data, "status");
        // The record status is looked up first; its replyStatus string is passed to the assessment
        // screen together with the values read from the item.
        MessageApi.getSurveyRecordStatus(new ResponseCallback() {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                String replayStatus = JsonUtil.getString(json, "replyStatus");
                Navigator.openAssessment(MailInfoDetailActivity.this, recordId + "", surveyModuleName, ownerId + "", replayStatus, assessCode);

            }

            @Override
            public void OnFail(String code, String msg) {

            }
        }, recordId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a missing "status" extra gives 1, and the
        // new status goes to the settings screen on the next tap.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                status = data.getIntExtra("status", 1);

            }
        }
    }

    /**
     * Repeats init's code-to-type mapping for the category in the broadcast, then reloads. The
     * receiver stays registered from init until onDestroy.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast's category replaces the current one, so after reload the screen shows
            // that category.
            msgType = intent.getStringExtra("type");
            status = intent.getIntExtra("status", 0);
            switch (msgType) {
                case "JKNZ":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.health_clock;
                    break;
                case "YSGH":
                    viewHeadBar.setTitle("");
                    textView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("", userInfo.hasService)) {
                        textView.setOnClickListener(MailInfoDetailActivity.this);
                    } else {
                        textView.setBackgroundColor(ContextCompat.getColor(MailInfoDetailActivity.this, R.color.gray_9));
                    }
                    messageType = LetterAdapter.MESSAGE_TYPE.doctor_care;
                    break;
                case "WDYZ":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.invite_message;
                    break;
                case "JKJH":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.health_plan;
                    break;
                case "JKPG":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.health_assess;
                    break;
                case "JKBG":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.health_report;
                    break;
                case "XTXX":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.system_message;
                    break;
                case "JKKT":
                    viewHeadBar.setTitle("");
                    messageType = LetterAdapter.MESSAGE_TYPE.health_classroom;
                    break;
            }
            // reload resets lastTimestamp, so the new category starts from its first page.
            reload();
        }
    }
}
