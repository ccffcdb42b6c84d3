/*
 * Shows a placeholder screen with an optional image, message and action button. initView reads the
 * fragment arguments into fields, and initData then applies those fields to the views, so it
 * relies on initView having run first. A tap on the button is forwarded to the listener set
 * through setActionListener, which receives the button's view id.
 */
package com.lorletor.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.helper.SelectionListener;

/**
 * @description 基础空态页面
 */
public class EmptyDataFragment extends BaseFragment {
    @ViewId(R.id.fragmentEmptyData_iv_img)
    private ImageView imageView;
    @ViewId(R.id.fragmentEmptyData_tv_text)
    private TextView textView;
    @ViewId(R.id.fragmentEmptyData_btn)
    private Button button;

    /**
     * Receives the button id when the button is tapped; if it is still null, taps do nothing.
     */
    private SelectionListener actionListener;

    private String emptyText;
    private String buttonText;
    private boolean buttonVisible = false;
    /**
     * -1 means no image was supplied, so the layout's own image is kept.
     */
    private int imageResId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emptydata;
    }

    @Override
    protected void initView() {
        // Arguments are optional; without them every field keeps its default, so the button stays
        // hidden and no image or text is overridden.
        Bundle arguments = getArguments();
        if (arguments != null) {
            emptyText = arguments.getString("text");
            buttonText = arguments.getString("btnText");
            buttonVisible = arguments.getBoolean("isBtnShow", false);
            imageResId = arguments.getInt("imgResId", -1);
        }
    }

    @Override
    protected void initData() {
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }
        // A null or empty text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(emptyText)) {
            textView.setText(emptyText);
        }

        // The button is GONE by default, so it takes no space unless "isBtnShow" was true.
        button.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
    }

    @Override
    protected boolean needsLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentEmptyData_btn:
                if (actionListener != null) {
                    // The listener gets the view id, not a list position.
                    actionListener.onSelect(R.id.fragmentEmptyData_btn);
                }
                break;
        }
    }

    public void setActionListener(SelectionListener listener) {
        this.actionListener = listener;
    }
}
