/*
 * Left-side chat message row of the chafang type. It names item_msg_chafang_left as its layout and
 * resolves its child views, while setData leaves all binding to MsgBaseView.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imdemo.view.RoundImageView;

public class MsgchafangLeftView extends MsgBaseView {
    TextView mTvYes,mTvNo;
    public MsgchafangLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupView() {
        // The superclass setup runs first; then the ids below, including the tv_yes and tv_no
        // labels, are resolved in the inherited view field.
        super.setupView();
        markView = (ImageView)view.findViewById(R.id.iv_mark_point);
        avatarView = (RoundImageView)view.findViewById(R.id.iv_avatar);
        cbSelectMessage = (CheckedTextView)view.findViewById(R.id.cb_select);
        nickNameView = (TextView)view.findViewById(R.id.tv_name);
        mTvYes = (TextView) view.findViewById(R.id.tv_yes);
        mTvNo = (TextView) view.findViewById(R.id.tv_no);
    }

    @Override
    public void setData(MessageItem messageItem) {
        super.setData(messageItem);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_chafang_left;
    }

}
