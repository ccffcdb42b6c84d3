/*
 * Placeholder view that takes over the area for one of several states and hides itself when
 * content is shown. Two empty pages are configured by the caller, and the network-error and
 * load-error pages come from resources. Every show method goes through showPage, which records
 * whether the state is an error, fills the icon, title, description and button, and makes the view
 * visible. The single button reads that flag when clicked, so it calls the retry listener on error
 * pages and the action listener on empty pages.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;
import com.lorletor.user.R;

/**
 * 缺省页：内容为空（两种可配置的空页面）、网络错误、加载失败三种状态，显示内容时隐藏自己。
 * 空页面的按钮调用 DefaultPageActionListener，错误页的重试调用 BadActionListener。
 */
public class UserDefaultPage extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView actionView;

    /** 两种空页面的图标和文字：标题、说明、按钮 */
    private int[] emptyIcons = new int[2];
    /**
     * Each filled slot holds three strings in order: title, description and button. A slot stays
     * null until its setter runs.
     */
    private String[][] emptyTexts = new String[2][];
    /** 当前显示的是否为错误页 */
    private boolean showingError;

    private BadActionListener badActionListener;
    private DefaultPageActionListener actionListener;

    public UserDefaultPage(Context context) {
        this(context, null);
    }

    public UserDefaultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_default_page, this);
        setOrientation(VERTICAL);
        iconView = (ImageView) findViewById(R.id.default_page_icon);
        titleView = (TextView) findViewById(R.id.default_page_title);
        descView = (TextView) findViewById(R.id.default_page_desc);
        actionView = (TextView) findViewById(R.id.default_page_action);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so the listener matches the page being shown. A
                // missing listener makes the click do nothing.
                if (showingError) {
                    if (badActionListener != null) {
                        badActionListener.onBadAction();
                    }
                } else if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });
        // Stays hidden from construction until a show method runs.
        setVisibility(GONE);
    }

    /**
     * 设置第一种空页面（暂无数据）
     */
    public void setFirstEmptyPage(int icon, String title, String desc, String action) {
        // Setting a page does not show it; call showFirstEmptyPage afterwards.
        emptyIcons[0] = icon;
        emptyTexts[0] = new String[]{title, desc, action};
    }

    /**
     * 设置第二种空页面（如未订购服务）
     */
    public void setSecondEmptyPage(int icon, String title, String desc, String action) {
        emptyIcons[1] = icon;
        emptyTexts[1] = new String[]{title, desc, action};
    }

    public void showFirstEmptyPage() {
        showEmptyPage(0);
    }

    public void showSecondEmptyPage() {
        showEmptyPage(1);
    }

    private void showEmptyPage(int index) {
        // An empty page that was never configured uses three nulls and icon 0, so the view becomes
        // visible with every part hidden.
        String[] texts = emptyTexts[index] == null ? new String[3] : emptyTexts[index];
        showPage(false, emptyIcons[index], texts[0], texts[1], texts[2]);
    }

    public void showNetworkError() {
        // Error pages pass no description, so descView is hidden.
        showPage(true, R.drawable.default_page_error, getContext().getString(R.string.default_page_network_error),
                null, getContext().getString(R.string.default_page_retry));
    }

    public void showError() {
        showPage(true, R.drawable.default_page_error, getContext().getString(R.string.default_page_load_error),
                null, getContext().getString(R.string.default_page_retry));
    }

    /**
     * 显示内容，隐藏缺省页
     */
    public void showContent() {
        setVisibility(GONE);
    }

    private void showPage(boolean error, int icon, String title, String desc, String action) {
        // Recorded before anything is shown, so the click handler acts on this page.
        showingError = error;
        // Icon 0 means no icon. The previous image is not replaced, but the icon view is hidden,
        // so it does not show.
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        iconView.setVisibility(icon != 0 ? VISIBLE : GONE);
        setText(titleView, title);
        setText(descView, desc);
        setText(actionView, action);
        setVisibility(VISIBLE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view. For example, an empty page set with a null button
        // text shows no button, and its listener cannot fire.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setBadActionListener(BadActionListener listener) {
        badActionListener = listener;
    }

    public void setActionListener(DefaultPageActionListener listener) {
        actionListener = listener;
    }

    /**
     * 按钮样式：2 为实心按钮，其余为文字按钮
     */
    public void setActionStyle(int style) {
        // Style 2 gives a solid background in the action colour with the solid-text colour. Any
        // other value gives a transparent background with text in the action colour.
        actionView.setBackgroundColor(getResources().getColor(style == 2 ? R.color.default_page_action : android.R.color.transparent));
        actionView.setTextColor(getResources().getColor(style == 2 ? R.color.default_page_action_solid_text : R.color.default_page_action));
    }
}
