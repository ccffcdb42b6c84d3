/*
 * Full-screen, focusable notice popup that shows a message with either one button or two. In
 * one-button mode the button only dismisses the popup. In two-button mode cancel dismisses it and
 * sure calls onSureClick, an empty hook that subclasses override. The sure button does not dismiss
 * the popup itself, so an override must call dismiss if the popup should close. Every constructor
 * stores its arguments first, then inflates the layout, then runs initView and initWindow, because
 * both of those read the fields and the inflated root.
 */
package com.lorletor.user.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

public class NoticePopWindow extends PopupWindow {
    private View rootView;
    private TextView tvContent, tvSure, tvPopCancel, tvPopSure;
    private String content, leftText, rightText;
    /**
     * 1 shows the two-button row and 2 shows the one-button row. Other values leave both rows as
     * the layout defines them.
     */
    private int type = 0;

    private Context context;
    private LinearLayout       llTwoChoice;
    private LinearLayout       llOneChoice;

    /**
     * Defaults to type 2, the single dismiss button, and leaves the two button labels null.
     */
    public NoticePopWindow(Activity context, String content) {
        this(context, content, 2);
    }

    public NoticePopWindow(Activity context, String content, int type) {
        this.context = context;
        this.content = content;
        this.type = type;
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initView();
        initWindow();
    }

    /**
     * The left and right texts label the cancel and sure buttons of the two-button row.
     */
    public NoticePopWindow(Activity context, String content, int type, String leftText, String righText) {
        this.context = context;
        this.content = content;
        this.type = type;
        this.leftText = leftText;
        this.rightText = righText;
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initView();
        initWindow();
    }

    private void initView() {
        tvContent = (TextView) rootView.findViewById(R.id.tv_pop_hint);
        tvSure = (TextView) rootView.findViewById(R.id.tv_sure);
        tvPopCancel = (TextView) rootView.findViewById(R.id.tv_pop_cancel);
        tvPopSure = (TextView) rootView.findViewById(R.id.tv_pop_sure);

        llTwoChoice = (LinearLayout) rootView.findViewById(R.id.ll_twoChoice);
        llOneChoice = (LinearLayout) rootView.findViewById(R.id.ll_oneChoice);

        // Both labels are set in every mode. With the shorter constructors they are null, and
        // those buttons sit in the hidden row.
        tvPopCancel.setText(leftText);
        tvPopSure.setText(rightText);

        switch (type) {
            case 1:
                llTwoChoice.setVisibility(View.VISIBLE);
                llOneChoice.setVisibility(View.GONE);
                break;

            // Case 2 falls through into default, which only breaks, so the result is the same as a
            // break.
            case 2:
                llOneChoice.setVisibility(View.VISIBLE);
                llTwoChoice.setVisibility(View.GONE);
            default:
                break;
        }
        tvContent.setText(content);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvPopCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvPopSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureClick();
            }
        });
    }

    /**
     * Does nothing by default. Subclasses override it to act on the sure button and to close the
     * popup.
     */
    public void onSureClick() {}

    private void initWindow() {
        setContentView(rootView);
        // The popup covers the whole window, so the layout itself must position the visible card.
        // Being focusable lets it receive key events such as back.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
    }
}
