/*
 * Shows a sent text message with its emoji rendered, plus the read marker, failure icon and
 * sending progress bar used for sent messages. setupView binds the views by id and setData fills
 * them. Unlike the received view, the content is always shown as is, with no special handling for
 * Event messages.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.user.R;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imdemo.view.RoundImageView;

public class MsgTextRightView extends MsgBaseView {
    TextView tvMsg;

    public MsgTextRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_text_right;
    }

    @Override
    public void setupView() {
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);

        avatarView = (RoundImageView) view
                .findViewById(R.id.iv_avatar);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        readView = (TextView) view.findViewById(R.id.tv_read);
        failedView = (ImageView) view
                .findViewById(R.id.iv_failed);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_sending);
        cbSelectMessage = (CheckedTextView)view.findViewById(R.id.cb_select);
        // The text bubble is the content view the base class works with for this message.
        contentView = tvMsg;
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);

        // Emoji codes become characters first; the expression markup is then turned into image
        // spans before display.
        String showMsg = EmojiParser.getInstance(getContext()).parseEmoji(item.getContent());
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(getContext(), showMsg);
        tvMsg.setText(spannableString);
    }

}
