/*
 * Right-side counterpart of the chafang message row. It names item_msg_chafang_right as its layout
 * and resolves the same view ids as the left variant, leaving data binding to MsgBaseView.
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

public class MsgchafangRightView extends MsgBaseView{
    TextView mTvYes,mTvNo;
    public MsgchafangRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_chafang_right;
    }

    @Override
    public void setupView() {
        // Only these lookups run here; unlike in the left variant, the superclass setupView is not
        // invoked before them.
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
}
