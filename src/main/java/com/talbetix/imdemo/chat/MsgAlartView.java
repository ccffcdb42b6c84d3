/*
 * Shows a notice row: the message text goes into tvMsg, and relContent is hidden or shown
 * depending on that text, with fields bound in setupView after the base class inflates
 * item_msg_alart.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.ixrelor.imkit.entity.MessageItem;

/**
 * 消息提示View
 */

public class MsgAlartView extends MsgBaseView {

    TextView tvMsg;

    RelativeLayout relContent;

    public MsgAlartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_alart;
    }

    @Override
    public void setupView() {
        super.setupView();
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        relContent = (RelativeLayout) view.findViewById(R.id.rel_content);

    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);
        tvMsg.setText(item.getContent());
        // Text containing either group phrase (修改群 or 群组) hides relContent, and any other text
        // makes it visible, so a view bound again with other text shows it again.
        if (item.getContent().contains("修改群") || item.getContent().contains("群组")) {
            relContent.setVisibility(View.GONE);
        }else {
            relContent.setVisibility(View.VISIBLE);
        }
    }

}
