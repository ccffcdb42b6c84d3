/*
 * Provides a floating long-press menu for a chat message, offering copy and withdraw actions.
 * Callers pass the message to setMessageItem, which picks the sender side from cmd and shows only
 * the actions that apply, and then call show with the anchor view. show uses that side to align
 * the popup horizontally and places it below the anchor when there is no room above. Taps on the
 * actions go to the registered OnClickMenuListener along with the stored message.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

public class PopupWindowListViewMenu extends PopupWindow
        implements View.OnClickListener {

    private Context context;
    private View rootView;
    private TextView tvMsgCopy;
    private TextView tvWithdraw;
    private ImageView ivLine2;

    /**
     * Measured size of the popup content, refreshed on each show before it is positioned.
     */
    private int rootHeight = 0;
    private int rootWidth = 0;

    private MessageItem messageItem;

    /**
     * SEND aligns the menu from the anchor's right side; RECEIVE places its left edge at the
     * anchor's horizontal centre.
     */
    private MsgType msgType = MsgType.SEND;

    public enum MsgType {
        SEND,
        RECEIVE
    }

    private OnClickMenuListener onClickMenuListener;

    public PopupWindowListViewMenu(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.popupwindow_listview_menu, null);

        tvMsgCopy = (TextView) rootView.findViewById(R.id.PopupWindowListViewMenu_tvMsgCopy);
        tvWithdraw = (TextView) rootView.findViewById(R.id.PopupWindowListViewMenu_tvMsgWithdraw);
        ivLine2 = (ImageView) rootView.findViewById(R.id.line_schedule2);

        tvMsgCopy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);

        setWindow();
    }

    private void setWindow() {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 实例化一个完全透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A transparent background is set so the window has a drawable while only rootView's own
        // background stays visible.
        setBackgroundDrawable(dw);
    }

    public void show(View view) {
        // Measures the content so its height and width are known before the window is placed.
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootHeight = rootView.getMeasuredHeight();
        rootWidth = rootView.getMeasuredWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The check needs room for 50 px plus the popup height above the anchor's top. With the
        // anchor top at y=120 and a 100 px popup, 70 < 100, so the menu opens below the anchor
        // with the up-pointing background.
        if ((location[1] - 50) < rootView.getMeasuredHeight()) {//view的上面放不下
            rootView.setBackgroundResource(R.drawable.bg_chat_pop_up);
            if (msgType == MsgType.RECEIVE) {
                showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + view.getWidth() / 2, location[1] + view.getHeight());
            } else {
                // For sent messages, x is the anchor's right position minus the popup width and
                // half the anchor width.
                showAtLocation(view, Gravity.TOP | Gravity.LEFT, view.getRight() - rootWidth - (view.getWidth() / 2), location[1] + view.getHeight());
            }
        } else {
            rootView.setBackgroundResource(R.drawable.bg_chat_pop_down);
            if (msgType == MsgType.RECEIVE) {
                // Above the anchor, the popup is raised by its own height plus a 15 dp gap
                // converted to pixels.
                showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + view.getWidth() / 2, location[1] - rootHeight - TTDensityUtil.dip2px(context, 15));
            } else {
                showAtLocation(view, Gravity.TOP | Gravity.LEFT, view.getRight() - rootWidth - (view.getWidth() / 2), location[1] - rootHeight - TTDensityUtil.dip2px(context, 15));
            }
        }
    }

    /**
     * Order matters: cmd sets the side first, then the type decides which actions are visible, and
     * setMessageUse also reads the stored messageItem.
     */
    public void setMessageItem(MessageItem messageItem) {
        this.messageItem = messageItem;
        setMessageItemCmd(messageItem.getCmd());
        setMessageUse(messageItem.getType());
    }

    /**
     * Copy shows only for "Text" messages, and withdraw only for own (cmd 0), non-Event messages.
     * The second divider line is visible only when copy and withdraw are both shown.
     */
    private void setMessageUse(String type) {
        // 文本消息能复制
        if (type.equals("Text")) {
            tvMsgCopy.setVisibility(View.VISIBLE);
        } else {
            tvMsgCopy.setVisibility(View.GONE);
            ivLine2.setVisibility(View.GONE);
        }

        // 自己发的， 非提醒信息，  两分钟之内，能撤回
        if (messageItem.getCmd() == 0 && !type.equals("Event")) {
            // The elapsed time is the IM clock minus msgId, in milliseconds, and integer division
            // floors it to minutes. For example, a span of 119000 gives 1 minute, so withdraw is
            // shown; 120000 gives 2 minutes, so it is hidden.
            long span = IMUtil.getIMTime() - messageItem.getMsgId();
            if ((span / 1000 / 60) < 2) {
                tvWithdraw.setVisibility(View.VISIBLE);
                if (tvMsgCopy.getVisibility() == View.VISIBLE) {
                    ivLine2.setVisibility(View.VISIBLE);
                }
            } else { //两分钟外，不能撤回
                tvWithdraw.setVisibility(View.GONE);
                ivLine2.setVisibility(View.GONE);
            }
        } else { // 不是自己发的消息或是提醒信息， 不能撤回
            tvWithdraw.setVisibility(View.GONE);
            ivLine2.setVisibility(View.GONE);
        }
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
        switch (msgType) {
            case SEND:
                // rootView is selected only for received messages, so state-dependent drawables on
                // it can differ by side.
                rootView.setSelected(false);
                break;
            case RECEIVE:
                rootView.setSelected(true);
                break;
        }
    }

    public void setMessageItemCmd(int cmd) {
        // Any cmd other than 0 or 1 leaves the previous side, SEND by default, in place.
        switch (cmd) {
            case 0:
                setMsgType(MsgType.SEND);
                break;
            case 1:
                setMsgType(MsgType.RECEIVE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.PopupWindowListViewMenu_tvMsgCopy:
                // Copy dismisses the menu before notifying the listener. Withdraw leaves the menu
                // open, so the listener has to dismiss it if needed.
                dismiss();
                if(onClickMenuListener!=null )
                    onClickMenuListener.onClickCopy(messageItem);
                break;
            case R.id.PopupWindowListViewMenu_tvMsgWithdraw:
                if(onClickMenuListener!=null )
                    onClickMenuListener.onWithdraw(messageItem);
                break;
        }
    }

    /**
     * Optional; with no listener set, tapping an action does nothing beyond the copy dismissal.
     */
    public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
        this.onClickMenuListener = onClickMenuListener;
    }

    public interface OnClickMenuListener {
        void onClickCopy(MessageItem messageItem);

        void onClickTransmit(MessageItem messageItem);

        void onWithdraw(MessageItem messageItem);
    }

}
