/*
 * Chat input bar that switches between a text field and a hold-to-talk button, with an emoji panel
 * and an expandable grid of extra input providers. Clicks, touches and text changes all route
 * through this view, which closes the emoji panel and expand grid as other controls are used. It
 * reports text, voice files, recording state and typed @ signs to a single MsgSendListener, and
 * delegates capture to the shared AudioRecordPlayUtil instance, whose callbacks come back here.
 */
package com.lorletor.user.msgcenter.im.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.HelpDialog;
import com.lorletor.user.msgcenter.im.provider.AlbumMenuItem;
import com.lorletor.user.msgcenter.im.provider.ServiceMenuItem;
import com.ixrelor.imkit.emoji.SelectEmojiView;
import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imdemo.helper.HeightAnimator;
import com.talbetix.imdemo.helper.provider.InputProvider;
import com.talbetix.imdemo.helper.provider.ProviderAdapter;
import com.talbetix.imdemo.view.VisibilityAnimationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 实现 消息发送控件
 */
public class MsgSenderView extends RelativeLayout implements TextWatcher, View.OnClickListener
        , View.OnTouchListener, OnFaceOprateListener, AudioRecordPlayUtil.OnInfoListener {

    /**
     * Which control the input row shows: the text field or the hold-to-talk button.
     */
    private enum InputState {
        Text, Voice
    }

    private InputState inputState = InputState.Text;

    public interface MsgSendListener {
        void sendText(String text);

        void sendVoice(String url, String length);

        void onRecordingChanged(boolean isRecording);

        void sendPhoto(String path);

        void onAtInput();
    }

    /**
     * May be null; every call through it is guarded, so events are dropped until
     * setOnMsgSendListener is called.
     */
    private MsgSendListener listener;

    @Override
    public void onVolume(int volume) {

    }

    /**
     * Called by the recorder when its length limit is reached during a hold; this finishes the
     * recording, and may send it, just as a release would.
     */
    @Override
    public void onMaxDuration() {
        finishRecording();
        soundButton.setText("按住 说话");
        if (listener != null) {
            listener.onRecordingChanged(false);
        }
    }

    @Override
    public void onPlayCompletion() {

    }

    @Override
    public void onMaxFileSize() {

    }


    EditText inputEdit;
    ImageView sendButton;
    ImageView microphoneButton;
    Button soundButton;
    SelectEmojiView emojiView;
    ImageView emojiButton;
    ImageView moreButton;
    View chatLine;
    GridView expandGrid;

    /**
     * Inflates the layout into this view and wires listeners; the context is cast to
     * FragmentActivity for both menu providers, so any other context throws ClassCastException.
     */
    public MsgSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_msg_sender, this);

        expandGrid = (GridView) rootView.findViewById(R.id.gv_expand);
        moreButton = (ImageView) rootView.findViewById(R.id.btn_chat_more);
        chatLine = rootView.findViewById(R.id.chat_line);

        inputEdit = (EditText) rootView.findViewById(R.id.edt_chat_input);
        sendButton = (ImageView) rootView.findViewById(R.id.iv_chat_text_send);
        microphoneButton = (ImageView) rootView.findViewById(R.id.iv_chat_microphone);
        soundButton = (Button) rootView.findViewById(R.id.btn_sound);
        emojiView = (SelectEmojiView) rootView.findViewById(R.id.view_selectEmoji);
        emojiButton = (ImageView) rootView.findViewById(R.id.iv_chat_emoji);

        /* click listener */
        /** 更多 **/
        moreButton.setOnClickListener(this);
        /** 选择表情 **/
        emojiButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        emojiView.setVisibility(View.GONE);
        soundButton.setOnTouchListener(this);
        inputEdit.setOnTouchListener(this);
        inputEdit.addTextChangedListener(this);
        emojiView.setFaceOpreateListener(this);

        /** 初始化录音工具类 **/
        recordUtil = AudioRecordPlayUtil.getInstance(this, getContext());

        /** makes changed view animate from hide to show **/
        zoomInAnim = new VisibilityAnimationListener(AnimationUtils.loadAnimation(getContext(), R.anim.chat_button_zoom_in));
        zoomOutAnim = new VisibilityAnimationListener(AnimationUtils.loadAnimation(getContext(), R.anim.chat_button_zoom_out));

        /** expand button height animation control **/
        expandHelper = new HeightAnimator(expandGrid);

        List<InputProvider> inputProviders = new ArrayList<InputProvider>();
        inputProviders.add(new ServiceMenuItem((FragmentActivity) getContext()));
        inputProviders.add(new AlbumMenuItem((FragmentActivity) getContext()));
        expandGrid.setAdapter(new ProviderAdapter(inputProviders, getContext()));
        // Whenever the text field gains focus, an open expand grid or emoji panel closes, and
        // expandVisible is cleared to match.
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (expandGrid.getVisibility() == View.VISIBLE) {
                        expandGrid.setVisibility(GONE);
                        expandVisible = false;
                    }
                    if (emojiView.getVisibility() == View.VISIBLE) {
                        setEmoji(false);
                    }
                }

            }
        });

    }

    /**
     * Off by default; only after enableAtMention does typing @ notify the listener.
     */
    private boolean atEnabled;

    public void enableAtMention() {
        atEnabled = true;
    }

    public void setOnMsgSendListener(MsgSendListener listener) {
        this.listener = listener;
    }

    /**
     * Every click first closes the expand grid unless it hit the more button, and closes the emoji
     * panel unless it hit the emoji button, so opening one panel always shuts the other.
     */
    @Override
    public void onClick(View view) {
        // click any button other than more button should switch off expand
        if (view.getId() != R.id.btn_chat_more && expandVisible) {
            expandHelper.hide(500);
            expandVisible = !expandVisible;
        }
        // emoji check
        if (view.getId() != R.id.iv_chat_emoji) {
            setEmoji(false);
        }
        switch (view.getId()) {
            case R.id.btn_chat_more:
                // Focus leaves the text field, so its focus listener, which closes this grid,
                // fires again only when the field is focused anew.
                requestChatLineFocus();
                toggleKeyboard(false);
                // expandVisible holds the state before the toggle: false opens the grid over 500
                // ms and logs the event, true closes it.
                if (!expandVisible) {
                    expandHelper.show(500);
                    ActionStats.collectEvent("1", "聊天_更多功能");
                } else {
                    expandHelper.hide(500);
                }
                expandVisible = !expandVisible;
                break;
            case R.id.iv_chat_emoji:
                requestChatLineFocus();
                // If the panel is open, it is closed and the keyboard returns; if closed, voice
                // mode is left, the panel opens and the keyboard hides.
                if (emojiView.getVisibility() == View.VISIBLE) {
                    emojiView.setVisibility(View.GONE);
                    emojiButton.setSelected(false);
                    toggleKeyboard(true);
                    ActionStats.collectEvent("1", "聊天_emoji表情");
                } else {
                    // switchToTextInput focuses the text field, so focus is handed back to the
                    // chat line before the panel opens.
                    switchToTextInput();
                    requestChatLineFocus();
                    emojiView.setVisibility(View.VISIBLE);
                    emojiButton.setSelected(true);
                    toggleKeyboard(false);
                }
                break;
            case R.id.iv_chat_text_send:
                sendTextMessage();
                ActionStats.collectEvent("1", "聊天_文字聊天");
                break;
            case R.id.iv_chat_microphone:
                toggleInputMode();
                ActionStats.collectEvent("1", "聊天_语音聊天");
                break;
        }
    }

    private void requestChatLineFocus() {
        chatLine.setFocusable(true);
        chatLine.setFocusableInTouchMode(true);
        chatLine.requestFocus();
    }

    private void switchToTextInput() {
        inputState = InputState.Text;
        soundButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        microphoneButton.setSelected(false);
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
    }

    private void switchToVoiceInput() {
        inputState = InputState.Voice;
        soundButton.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.GONE);
        microphoneButton.setSelected(true);
    }

    /**
     * show forces the keyboard up with SHOW_FORCED; hide uses the field's window token with flag
     * 0.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * count == 1 means exactly one character was inserted at start, as when @ is typed; deletions
     * and multi-character pastes are ignored.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // detect @ symbol
        if (atEnabled && count == 1) {
            // Takes the text up to and including the new character; typing @ after "hi " gives
            // start 3 and "hi @", which ends with @.
            String substring = charSequence.toString().substring(0, start + 1);
            if (substring.endsWith("@") && listener != null) {
                listener.onAtInput();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only text counts as empty: the send button appears only while trimmed text
        // remains, otherwise the microphone comes back.
        if (editable.toString().trim().length() > 0) {
            zoomInAnim.showWithAnimation(sendButton, View.VISIBLE);
            zoomOutAnim.showWithAnimation(microphoneButton, View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            zoomInAnim.showWithAnimation(microphoneButton, View.VISIBLE);
        }
    }

    private VisibilityAnimationListener zoomInAnim;
    private VisibilityAnimationListener zoomOutAnim;

    /**
     * True while the expand grid is open or opening; each show or hide call must flip it to stay
     * in step.
     */
    private boolean expandVisible = false;

    private HeightAnimator expandHelper;

    /**
     * Touching either the talk button or the text field collapses the expand grid with a 1 ms
     * animation; the text field also closes the emoji panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == soundButton) {
            if (expandVisible) {
                expandHelper.hide(1);
                expandVisible = !expandVisible;
            }
            switch (motionEvent.getAction()) {
                // If starting throws IllegalStateException or any other RuntimeException, both
                // paths show the help dialog and report not recording, and the button label is
                // left unchanged.
                case MotionEvent.ACTION_DOWN:
                    // 长按录音功能
                    try {
                        startVoiceRecording();
                        soundButton.setText("松开 结束");
                        if (listener != null) {
                            listener.onRecordingChanged(true);
                        }
                    } catch (IllegalStateException e) {
                        HelpDialog.showHelpDialog(getContext());
                        if (listener != null) {
                            listener.onRecordingChanged(false);
                        }
                        break;
                    } catch (RuntimeException e) {
                        HelpDialog.showHelpDialog(getContext());
                        if (listener != null) {
                            listener.onRecordingChanged(false);
                        }
                        break;
                    }
                    break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // getY is relative to the button's top, so a release at or above it counts as
                    // sliding out: recording stops without sending; otherwise finishRecording may
                    // send it.
                    if (motionEvent.getY() > 0) {//判断是否手滑出去
                        // Skipped once the recorder reports itself stopped, so a finished
                        // recording is not finished a second time.
                        if (!AudioRecordPlayUtil.getInstance(MsgSenderView.this, getContext()).isStopRecording()) {
                            finishRecording();
                            soundButton.setText("按住 说话");
                            if (listener != null) {
                                listener.onRecordingChanged(false);
                            }
                        }
                    } else {
                        if (!AudioRecordPlayUtil.getInstance(MsgSenderView.this, getContext()).isStopRecording()) {
                            recordUtil.stopRecording();
                            soundButton.setText("按住 说话");
                            if (listener != null) {
                                listener.onRecordingChanged(false);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        } else if (view == inputEdit) {
            if (expandVisible) {
                expandHelper.hide(1);
                expandVisible = !expandVisible;
            }
            setEmoji(false);
        }
        // Returning false leaves the event unconsumed, so the button's own press handling and the
        // field's cursor and keyboard handling still run.
        return false;
    }

    /**
     * Appends the emoji span at the end of the text, not at the cursor.
     */
    @Override
    public void onFaceSelected(SpannableString spannableString) {
        if (spannableString != null) {
            inputEdit.append(spannableString);
        }
    }

    /**
     * Acts as a backspace: if the text from just before the cursor to the end is only "]",
     * everything from the last "[" up to the cursor is deleted as one emoji, or just the "]" when
     * no "[" exists; for "hi[smile]" with the cursor at 9 that removes 2 to 9, leaving "hi".
     * Otherwise one character goes.
     */
    @Override
    public void onFaceDeleted() {
        int selectionStart = inputEdit.getSelectionStart();// 获取光标所在位置
        String body = inputEdit.getText().toString();
        if (selectionStart > 0) {
            String tempStr = body.substring(selectionStart - 1);// 截取最后一个字符
            if ("]".equals(tempStr)) {
                int tempSelectionStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                if (tempSelectionStart < 0) {
                    tempSelectionStart = selectionStart - 1;
                }
                inputEdit.getText().delete(tempSelectionStart, selectionStart);
            } else {
                inputEdit.getText().delete(selectionStart - 1, selectionStart);
            }
        }
    }

    private AudioRecordPlayUtil recordUtil;

    private void startVoiceRecording() {
        //设置录音文件名
        recordUtil.setFileName(UUID.randomUUID().toString() + ".amr");
        //开始录音
        recordUtil.startRecording();
    }

    /**
     * Text to voice only swaps the visible control; voice to text also focuses the field and
     * toggles the keyboard.
     */
    private void toggleInputMode() {
        // 切换文本/语音聊天
        switch (inputState) {
            case Text:
                inputState = InputState.Voice;
                soundButton.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                microphoneButton.setSelected(true);
                break;
            case Voice:
                inputState = InputState.Text;
                soundButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                microphoneButton.setSelected(false);
                inputEdit.setFocusable(true);
                inputEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) inputEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than always opening
                // it.
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    /**
     * Nothing is sent, and the field keeps its text, while no listener is set or the converted
     * message is blank.
     */
    private void sendTextMessage() {

        // 发送文本消息
        if (listener != null) {
            String msg = ParseEmojiMsgUtil.convertDraToMsg(inputEdit.getText(), getContext());
            if (!msg.trim().isEmpty()) {
                listener.sendText(msg);
                // The field is cleared only after sendText is called, which in turn hides the send
                // button through afterTextChanged.
                inputEdit.setText("");

            }
        }
    }

    /**
     * 设置emoji是否显示
     *
     * @param show
     */
    private void setEmoji(boolean show) {
        if (show) {
            // 显示
            emojiView.setVisibility(View.VISIBLE);
            emojiButton.setSelected(true);

        } else {
            // 隐藏
            emojiView.setVisibility(View.GONE);
            emojiButton.setSelected(false);
        }
    }

    /**
     * 完成录音
     */
    private void finishRecording() {

        recordUtil.stopRecording();
        //判断录音长度，小于0.3秒提示过短
        if (recordUtil.getRecordMilliseconds() > 300) {
            // A voice message goes out only with a listener set and an output file larger than 10
            // bytes; otherwise it is dropped without notice.
            if (listener != null) {
                String voiceName = recordUtil.getOutputFileName();
                File file = new File(voiceName);
                if (file.exists() && file.length() > 10) {
                    // 防止录音未结束的情况
                    String length = String.valueOf(recordUtil.getRecordMilliseconds() / 1000 < 1 ? 1 : recordUtil
                            .getRecordMilliseconds() / 1000);
                    // Length is whole seconds rounded down, with a minimum of 1: 400 ms gives 0
                    // and is raised to "1", 2700 ms gives "2".
                    listener.sendVoice(voiceName, length);

                }
            }
        } else if (recordUtil.getRecordMilliseconds() <= 300) {
            // Presses of 300 ms or less only show a toast; nothing is sent.
            ToastUtil.show("按键时间太短");
        }
    }

    /**
     * Returns the raw field text, without the conversion that sendTextMessage applies.
     */
    public String getText() {
        String text = inputEdit.getText().toString();
        return text;
    }

    /**
     * 获取输入文本框对象
     *
     * @return 输入文本框对象
     */
    public EditText getChatInputEditText() {
        return inputEdit;
    }

    /**
     * 获取输入文本框对象
     *
     * @return 输入文本框对象
     */
    public EditText getEdtChatInput() {
        return inputEdit;
    }

}
