package com.lorletor.user.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BasePopupWindow;
import com.lorletor.user.R;

/**
 * 任务提示弹窗
 */
public class TaskAdvancePopup extends BasePopupWindow {

    /**
     * No initializers here: Java runs subclass field initializers after the superclass
     * constructor, so one would overwrite the views that initViews set during super.
     */
    private ImageView closeButton;
    private TextView testText;
    private Button todoButton;
    private Button waitButton;

    public interface OnTodoClickListener {
        void onTodoClick();
    }

    private OnTodoClickListener listener;

    public TaskAdvancePopup(Context context, OnTodoClickListener l) {
        super(context);
        listener = l;
    }

    public TaskAdvancePopup(Context context) {
        super(context);
        todoButton.setVisibility(View.GONE);
        waitButton.setText("");
    }

    public TaskAdvancePopup(Context context, @DrawableRes int iconId, String text) {
        super(context);
        todoButton.setVisibility(View.GONE);
        waitButton.setText("");
        Drawable drawable = ContextCompat.getDrawable(context, iconId);
        // setCompoundDrawables uses the bounds as given, so they are set to the drawable's minimum
        // size before it is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        testText.setCompoundDrawables(null, drawable, null, null);
        testText.setText(text);
    }

    public TaskAdvancePopup(Context context, @DrawableRes int iconId, String text, String todoText, String waitText, OnTodoClickListener l) {
        super(context);
        waitButton.setText(waitText);
        todoButton.setText(todoText);
        testText.setText(text);
        Drawable drawable = ContextCompat.getDrawable(context, iconId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        testText.setCompoundDrawables(null, drawable, null, null);
        listener = l;
    }

    @Override
    protected void initViews() {
        testText = (TextView) contentView.findViewById(R.id.tv_test);
        todoButton = (Button) contentView.findViewById(R.id.btn_todo);
        waitButton = (Button) contentView.findViewById(R.id.btn_wait);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);

        todoButton.setOnClickListener(this);
        waitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_task_advance;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.btn_wait:
                dismiss();
                break;
            case R.id.btn_todo:
                if (listener != null) {
                    listener.onTodoClick();
                    dismiss();
                }
                break;
        }
    }
}
