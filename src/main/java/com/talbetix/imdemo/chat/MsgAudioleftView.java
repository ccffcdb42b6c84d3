/*
 * Renders a voice message row with a sender name, an unread dot and a progress bar. setData parses
 * the audio length from the message JSON, sizes the bubble, syncs the unread dot and, while no
 * local file name exists, shows the progress bar and starts a download. A tap marks the message
 * read, which hides the dot and posts a read receipt through IMNewApi.readSession, then toggles
 * playback with the left-side playing animation. setReaded and setUnRead override the base
 * versions, so the base setData drives them too.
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
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.updown.DownLoadAttachTask;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.MessageUtil;
import com.talbetix.imdemo.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgAudioleftView extends MsgBaseView {
    private TextView tvMsg;
    /**
     * Unread dot; visible only while the item counts as unread.
     */
    private ImageView ivReadMark;
    private AudioRecordPlayUtil mAudioRecordPlayUtil;
    private Drawable drawable;

    public MsgAudioleftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = context.getResources().getDrawable(R.drawable.icon_playing_left);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mAudioRecordPlayUtil = AudioRecordPlayUtil.getInstance(null, context);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_audio_left;
    }

    @Override
    public void setupView() {
        ivReadMark = (ImageView) view.findViewById(R.id.iv_read_mark);
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        cbSelectMessage = (CheckedTextView) view.findViewById(R.id.cb_select);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_sending);
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        // The bubble is the only view this class listens to here; the base initView later adds
        // avatar click handling.
        contentView = tvMsg;
        contentView.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem item) {

        super.setData(item);
        if (item.getContent() != null) {
            AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);
            tvMsg.setText(content.getAudioLength() + "″");
            // An isRead value of 0 counts as read, matching the base class; setReaded therefore
            // also sends a receipt each time such an item is bound.
            if (item.getIsRead() == 0) {
                setReaded();
            } else {
                setUnRead();
            }
            tvMsg.getLayoutParams().width = MessageUtil.getBubbleWidth(content.getAudioLength());
            tvMsg.requestLayout();
            // The sending state doubles as a loading indicator: the progress bar stays up while
            // the audio file is missing, and setMsgSendSuccess hides it once the item has a file
            // name.
            if (item.getFileName() == null) {
                setMsgSending();
                DownLoadAttachTask task = new DownLoadAttachTask(item);
                task.execute();
            } else {
                setMsgSendSuccess();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // There is no super.onClick call, so this method handles only bubble taps.
        if (v == tvMsg && messageItem != null) {
            String fileName = messageItem.getFileName();
            // The item is marked read before the file check, so a tap counts as reading even when
            // playback cannot start.
            messageItem.setIsRead(0);
            setReaded();
            if (fileName != null) {
                // A tap while the player is playing stops it instead of starting this clip.
                if (!mAudioRecordPlayUtil.isPlaying()) {
                    mAudioRecordPlayUtil.setFileName(fileName);
                    if (mAudioRecordPlayUtil.startPlaying()) {
                        AnimationDrawable ad = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_left);
                        ad.setBounds(0, 0, ad.getMinimumWidth(), ad.getMinimumHeight());
                        tvMsg.setCompoundDrawables(ad, null, null, null);
                        ad.start();
                        mAudioRecordPlayUtil.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                            @Override
                            public void onStop() {
                                // Restores the static left icon when playback stops.
                                tvMsg.setCompoundDrawables(drawable, null, null, null);
                            }
                        });
                    } else {
                        ToastUtil.show("语音消息获取失败");
                    }
                } else {
                    mAudioRecordPlayUtil.stopPlaying();
                }
            } else {
                ToastUtil.show("语音消息获取失败");
            }
        }
    }

    /**
     * Sets isRead to 0, hides the dot and sends a one-entry list to readSession keyed by the
     * sender's login name; messageItem must already be set, which setData does before calling
     * this.
     */
    @Override
    public void setReaded() {
        messageItem.setIsRead(0);
        ivReadMark.setVisibility(View.GONE);
        List<Map> params = new ArrayList<Map>();
        params.add(getSendReadContent(messageItem));
        IMNewApi.getInstance().readSession(null, messageItem.getFromLoginName(), params);
    }

    /**
     * Builds one receipt entry holding the message id and sender login name, returned as the
     * parameter map.
     */
    private Map getSendReadContent(MessageItem item) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("msgId", item.getMsgId());
        parameters.setParameter("from", item.getFromLoginName());
        return parameters.getMap();
    }

    @Override
    public void setUnRead() {
        // Only shows the dot; isRead is left unchanged.
        ivReadMark.setVisibility(View.VISIBLE);
    }

}
