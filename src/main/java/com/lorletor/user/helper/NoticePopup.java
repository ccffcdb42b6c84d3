/*
 * Full-screen notice popup that shows a message, an optional title and either one button or a
 * cancel/confirm pair, with no-op hooks that subclasses override to react. Each constructor stores
 * its texts and layout type, inflates the same layout, then calls initViews and setupPopup.
 * initViews copies the fields into the views and wires the buttons, so the fields must be set
 * before it runs. setupPopup sizes the window and forwards dismissal to onDismiss2. layoutType
 * picks the visible button row: TWO_CHOICE (1) shows two buttons, ONE_CHOICE (2) shows one, and
 * any other value leaves both rows as the layout defines them.
 */
package com.lorletor.user.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

/**
 * 提示信息
 */
public class NoticePopup extends PopupWindow {

    private Context context;

    //提示信息
    private View contentView;
    //提示消息
    private TextView hintView;

    private TextView sureView;
    //提示消息
    private String messageText;
    //选择按钮
    private TextView cancelView, confirmView;

    private String cancelText = "";
    private String confirmText = "";
    private String sureText = "";
    private String titleText = "";

    private int layoutType;

    private LinearLayout oneChoiceLayout, twoChoiceLayout;

    private TextView titleView;
    //有两个选择
    private static final int TWO_CHOICE = 1;
    //只有一个选择
    private static final int ONE_CHOICE = 2;

    /**
     * The constants are private, so callers pass the raw int: 1 for two buttons, 2 for one.
     */
    public NoticePopup(Activity context, String message, int layoutType) {
        super();
        this.context = context;
        this.messageText = message;
        this.layoutType = layoutType;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Single-button notice; sureText keeps its empty default.
     */
    public NoticePopup(Activity context, String message) {
        this(context, message, ONE_CHOICE);
    }

    /**
     * Single-button notice whose only button shows sureText.
     */
    public NoticePopup(Activity context, String message, String sureText) {
        super();
        this.sureText = sureText;
        this.context = context;
        this.messageText = message;
        layoutType = ONE_CHOICE;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Two-button notice labeled with the given cancel and confirm texts.
     */
    public NoticePopup(Activity context, String message, String cancelText, String confirmText) {
        super();
        this.context = context;
        this.messageText = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        layoutType = TWO_CHOICE;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Same as the four-argument text constructor, but with an explicit layout type.
     */
    @Deprecated
    public NoticePopup(Activity context, String message, int layoutType, String cancelText, String confirmText) {
        super();
        this.context = context;
        this.messageText = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.layoutType = layoutType;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Mind the argument order here: the layout type comes before the message, and the title comes
     * last.
     */
    public NoticePopup(Activity context, int layoutType, String message, String title) {
        super();
        this.titleText = title;
        this.context = context;
        this.messageText = message;
        this.layoutType = layoutType;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();

    }

    private void initViews() {
        this.hintView = (TextView) contentView.findViewById(R.id.tv_pop_hint);
        this.sureView = (TextView) contentView.findViewById(R.id.tv_sure);
        this.cancelView = (TextView) contentView.findViewById(R.id.tv_pop_cancel);
        this.confirmView = (TextView) contentView.findViewById(R.id.tv_pop_sure);

        twoChoiceLayout = (LinearLayout) contentView.findViewById(R.id.ll_twoChoice);
        oneChoiceLayout = (LinearLayout) contentView.findViewById(R.id.ll_oneChoice);

        titleView = (TextView) contentView.findViewById(R.id.tv_pop_title);

        // The title view is made visible only for a non-empty title; otherwise it keeps the
        // visibility the layout defines.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        cancelView.setText(cancelText);
        confirmView.setText(confirmText);
        sureView.setText(sureText);

        //设置布局的显示
        switch (layoutType) {
            case ONE_CHOICE:
                oneChoiceLayout.setVisibility(View.VISIBLE);
                twoChoiceLayout.setVisibility(View.GONE);
                break;
            case TWO_CHOICE:
                twoChoiceLayout.setVisibility(View.VISIBLE);
                oneChoiceLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        hintView.setText(messageText);

        /**
         * 一个选择时，点击确认按钮要关闭
         */
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the dismiss listener, so onDismiss2 fires before onConfirm.
                dismiss();
                onConfirm();
            }
        });

        /**
         * 两个选择时，点击取消按钮要关闭
         */
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });

        // Unlike the single button, the confirm button of the two-button row does not dismiss; a
        // subclass that wants the popup closed must call dismiss in onConfirm.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * 视窗初始化设置
     */
    private void setupPopup() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        // Every dismissal, whether from a button or any other route, ends in onDismiss2.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                onDismiss2();
            }
        });
    }

    /**
     * Overridable hooks; each does nothing here.
     */
    public void onDismiss2() {
    }

    public void onConfirm() {
    }

    public void onCancel() {
    }
}
