/*
 * Serves as the base for chat message rows: a vertical LinearLayout holding a hidden time header
 * above a bubble layout that the subclass supplies through getLayoutId. The constructor inflates
 * both and calls the subclass's setupView to bind view fields; initView then wires listeners on
 * whichever of those fields are non-null. setData maps a MessageItem's send state, read state,
 * sender name, avatar and bookmark onto those views. Clicks and long clicks are forwarded to
 * ChatViewNotifyCenter with codes 1 (confirmed resend), 2 (avatar tap) and 3 (long press). Most
 * view helpers null-check their view, so subclasses bind only the views their layout has.
 */
package com.talbetix.imdemo.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imdemo.view.RoundImageView;

public abstract class MsgBaseView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Subclasses assign these public view fields in setupView, and the helpers below skip any that
     * are left null.
     */
    public RoundImageView avatarView;
    public ImageView failedView, markView;
    public TextView readView;
    protected MessageItem messageItem;
    public ProgressBar progressBar;
    public View contentView;
    public TextView nickNameView;
    public CheckedTextView cbSelectMessage;
    /**
     * Bubble layout inflated from getLayoutId; subclasses look up their children inside it.
     */
    protected View view;
    private final TextView tvTime;
    private final RelativeLayout rlRoot;


    /**
     * Time header placed above the bubble; its root rlRoot stays GONE until setMessageTime is
     * called.
     */
    private final View timeView;

    public MsgBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId and setupView are subclass methods called from this constructor, so they run
        // before the subclass constructor body and must not depend on fields set there.
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        timeView = LayoutInflater.from(context).inflate(R.layout.item_time, null);
        tvTime = (TextView) timeView.findViewById(R.id.tv_time);
        rlRoot = (RelativeLayout) timeView.findViewById(R.id.rl_timeRoot);
        rlRoot.setVisibility(View.GONE);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(timeView);
        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        // The bubble was inflated with no parent, so its layout params come from p here.
        addView(view, p);
        setupView();
        initView();
    }

    /**
     * Field initializers run before the constructor body, so this is false during initView; only
     * setIsGroup sets it to true.
     */
    private boolean isGroup = false;

    abstract int getLayoutId();

    private void initView() {
        if (failedView != null) {
            failedView.setOnClickListener(this);
        }
        if (readView != null) {
            readView.setVisibility(View.GONE);
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
            avatarView.setOnLongClickListener(this);
        }
        // Because isGroup is still false here, a bound nickname view always starts hidden;
        // setIsGroup shows it later.
        if (!isGroup && nickNameView != null) {
            nickNameView.setVisibility(View.GONE);
        }
    }

    public void setupView() {
    }


    /**
     * Asks for confirmation; only the positive button notifies ChatViewNotifyCenter with code 1
     * for this row's messageItem, and both buttons dismiss the dialog.
     */
    public void resendMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("重发该条消息");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatViewNotifyCenter.notify(messageItem, 1);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", negativeListener);
        builder.show();
    }


    public void setMsgSendSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
        if (readView != null) {
            // Group rows never get the delivered label; one-to-one rows show it here.
            if (!isGroup) {
                readView.setVisibility(View.VISIBLE);
                readView.setText("已送达");
            }
        }

    }


    public void setMsgSendFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
        }
        if (readView != null) {
            // INVISIBLE, unlike GONE, keeps the label's space in the layout.
            readView.setVisibility(View.INVISIBLE);
        }
    }


    public void setMsgSending() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
        if (readView != null) {
            readView.setVisibility(View.INVISIBLE);
        }
    }


    public void setMarked(boolean mark) {
        if (markView != null) {
            markView.setVisibility(mark ? View.VISIBLE : View.GONE);
        }
    }


    public void setReaded() {
        if (readView != null) {
            readView.setText("已读");
        }
    }


    public void setUnRead() {
        if (readView != null) {
            readView.setText("已送达");
        }
    }


    public void showCheckBox() {
        if (cbSelectMessage != null) {
            cbSelectMessage.setVisibility(View.VISIBLE);
        }
    }


    public void hideCheckBox() {
        if (cbSelectMessage != null) {
            cbSelectMessage.setVisibility(View.GONE);
        }
    }


    public void selectCheckBox() {
        if (cbSelectMessage != null) {
            cbSelectMessage.setChecked(true);
        }
    }


    public void unSelectCheckBox() {
        if (cbSelectMessage != null) {
            cbSelectMessage.setChecked(false);
        }
    }


    public boolean isSelect() {
        return cbSelectMessage.isChecked();
    }


    public void setData(MessageItem item) {
        messageItem = item;
        // Cmd 0 sets the send and read state, then hides readView and the nickname; any other cmd
        // only resolves a sender name.
        if (item.getCmd() == 0) {

            // For example, sent = 1 falls through to the last branch, which hides the progress bar
            // and the failed icon.
            if (item.getSent() == 0) {
                setMsgSending();
            } else if (item.getSent() == -1) {// 发送失败
                setMsgSendFailed();
            } else {// 发送成功
                setMsgSendSuccess();
            }

            if (item.getIsRead() == 0) {
                setReaded();
            } else {
                setUnRead();
            }

            // This runs after the read-state calls, so readView ends up GONE for these items
            // whatever those calls set.
            goneReadView();
            if (nickNameView != null) {
                nickNameView.setVisibility(View.GONE);
            }

        } else {
            if (nickNameView != null) {
                // The name comes from the item's own nickname, or else from the nickname stored in
                // GroupInfoDao under the sender's login name; a non-null but empty nickname is
                // used as is, and an empty or missing name hides the view.
                String userName = null;
                if (item.getNickName() != null) {
                    userName = item.getNickName();
                } else {
                    if (item.getFromLoginName() != null) {
                        GroupInfo groupInfo = GroupInfoDao.getInstance()
                                .getGroupInfo(item.getFromLoginName());
                        if (groupInfo != null) {
                            userName = groupInfo.getNickName();
                        }
                    }
                }
                if (TextUtils.isEmpty(userName)) {
                    nickNameView.setVisibility(View.GONE);
                } else {
                    // Only the text is set; visibility stays as set earlier, for example by
                    // setIsGroup.
                    nickNameView.setText(userName);
                }
            }
        }
        if (avatarView != null) {
            // item.getInfoEntity() must be non-null whenever an avatar view is bound.
            avatarView.setImHeadUrlForUserName(item.getInfoEntity().getUserName());
        }
        // A bookmark value of 1 shows markView; any other value hides it.
        setMarked(item.getBookMark() == 1 ? true : false);
    }


    /**
     * Called separately from setData; because initView has already run, the flag set here affects
     * only later setMsgSendSuccess calls.
     */
    public void setIsGroup() {
        if (readView != null) {
            readView.setVisibility(View.INVISIBLE);
        }
        if (nickNameView != null) {
            nickNameView.setVisibility(View.VISIBLE);
        }
        isGroup = true;
    }

    private void goneReadView() {
        if (readView != null) {
            readView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header with the time formatted by DateUtils3; the String overload below does the
     * same for textual times, and dismissMessageTime hides the header again.
     */
    public void setMessageTime(long time) {
        rlRoot.setVisibility(View.VISIBLE);
        tvTime.setText(DateUtils3.formatSmartTime(time));
    }

    public void dismissMessageTime() {
        rlRoot.setVisibility(View.GONE);
    }

    public void setMessageTime(String time) {
        rlRoot.setVisibility(View.VISIBLE);
        tvTime.setText(DateUtils3.formatSmartTimeString(time));
    }

    @Override
    public void onClick(View v) {
        if (v == failedView) {
            resendMsg();
        } else if (v == avatarView) {
            // Avatar taps send code 2; a subclass that overrides onClick without calling super
            // skips this.
            ChatViewNotifyCenter.notify(messageItem, 2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // initView registers this listener only on the avatar; the press sends code 3 and
        // returning true consumes the event.
        ChatViewNotifyCenter.notify(messageItem, 3);
        return true;
    }

}
