/*
 * Shows a received text message with its emoji rendered, together with the avatar, nickname,
 * selection checkbox and mark point. setupView binds the views by id. setData first lets the base
 * class apply the shared message state, then builds the displayed text from the message content.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.JsonUtil;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imdemo.view.RoundImageView;

public class MsgTextLeftView extends MsgBaseView {
    TextView tvMsg;

    public MsgTextLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_text_left;
    }

    @Override
    public void setupView() {
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        avatarView = (RoundImageView) view
                .findViewById(R.id.iv_avatar);
        cbSelectMessage = (CheckedTextView)view.findViewById(R.id.cb_select);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        // The text bubble itself, not the whole item, is handed to the base class as the content
        // view.
        contentView = tvMsg;
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);

        String msg = item.getContent();
        // Event messages carry JSON, so only their "msg" field is shown instead of the raw
        // content.
        if(item.getType().equals("Event")){
            msg = JsonUtil.getString(msg,"msg");
        }
        // Two passes: emoji codes are converted first, and the result is then turned into a
        // spannable string with expression images.
        String showMsg = EmojiParser.getInstance(getContext()).parseEmoji(msg);
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(getContext(), showMsg);
        tvMsg.setText(spannableString);
    }

}
