/*
 * Renders a voice message as a bubble whose label and width come from the audio length parsed from
 * the message JSON. setData applies the base class's send state, then starts a download when the
 * item has no local file name. Tapping the bubble toggles playback through the AudioRecordPlayUtil
 * obtained in the constructor. While playing, the bubble's right-side icon is swapped for an
 * animation until the player's stop listener restores the static icon.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.updown.DownLoadAttachTask;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.MessageUtil;
import com.talbetix.imdemo.view.RoundImageView;

public class MsgAudioRightView extends MsgBaseView {
    private TextView tvMsg;
    private AudioRecordPlayUtil mAudioRecordPlayUtil;
    /**
     * Static right-side icon; its bounds are set once in the constructor so setCompoundDrawables
     * can reuse it when playback stops.
     */
    private Drawable drawable;

    public MsgAudioRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor body runs after the base constructor, so setupView has already bound the
        // child views by this point.
        drawable = context.getResources().getDrawable(R.drawable.icon_playing_right);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mAudioRecordPlayUtil = AudioRecordPlayUtil.getInstance(null, context);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_audio_right;
    }

    @Override
    public void setupView() {
        // Binds every base-class view field this layout provides; contentView points at the
        // bubble, and only tvMsg gets this as its click listener here, while the base initView
        // later wires failedView and avatarView.
        readView = (TextView) view.findViewById(R.id.tv_read);
        failedView = (ImageView) view.findViewById(R.id.iv_failed);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_sending);
        cbSelectMessage = (CheckedTextView) view.findViewById(R.id.cb_select);
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        contentView = tvMsg;
        tvMsg.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);
        if (item.getContent() != null) {
            AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);
            // For example, an audio length of 5 shows as 5″.
            tvMsg.setText(content.getAudioLength() + "″");
            tvMsg.getLayoutParams().width = MessageUtil.getBubbleWidth(content.getAudioLength());
            tvMsg.requestLayout();
            // With no local file name the audio has not been fetched, and a new download task
            // starts on each bind while the name is still null.
            if (item.getFileName() == null) {
                DownLoadAttachTask task = new DownLoadAttachTask(item);
                task.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles taps on the failed icon (resend dialog) and the avatar; the code
        // below handles only the bubble.
        super.onClick(v);
        if (v == tvMsg && messageItem != null) {
            String fileName = messageItem.getFileName();
            if (fileName != null) {
                // Acts as a toggle: if the player is already playing, this tap stops it instead of
                // starting this clip.
                if (!mAudioRecordPlayUtil.isPlaying()) {
                    mAudioRecordPlayUtil.setFileName(fileName);
                    // The animation is installed only when startPlaying reports success; otherwise
                    // a toast says the voice message could not be loaded.
                    if (mAudioRecordPlayUtil.startPlaying()) {
                        AnimationDrawable ad = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_right);
                        ad.setBounds(0, 0, ad.getMinimumWidth(), ad.getMinimumHeight());
                        tvMsg.setCompoundDrawables(null, null, ad, null);
                        ad.start();
                        // When playback stops, the static icon is put back on this bubble.
                        mAudioRecordPlayUtil.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                            @Override
                            public void onStop() {
                                tvMsg.setCompoundDrawables(null, null, drawable, null);
                            }
                        });
                    } else {
                        ToastUtil.show("语音消息获取失败");
                    }
                } else {
                    mAudioRecordPlayUtil.stopPlaying();
                }
            } else {
                // No local file is recorded for this item, so nothing is played.
                ToastUtil.show("语音消息获取失败");
            }
        }
    }

}
