/*
 * Compound title bar that inflates view_head_bar and then calls reset, so a new bar starts with an
 * empty title, a visible back area and a hidden right area. The right area holds a text button and
 * an image button that exclude each other: setting one hides the other and then shows the
 * container. mLeftView, mRightView and mRightButton are public, so callers can use those views
 * directly.
 */
package com.lorletor.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;

/**
 * 页面标题栏：左侧返回，中间标题（可带副标题），右侧文字或图标按钮
 */
public class HeadBar extends RelativeLayout {

    public View mLeftView;
    public View mRightView;
    public TextView mRightButton;
    private ImageView mRightImage;
    private TextView mTitleView;
    private TextView mSubTitleView;

    public HeadBar(Context context) {
        this(context, null);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the layout's children become children of the bar and
        // the findViewById lookups below can find them.
        inflate(context, R.layout.view_head_bar, this);
        mLeftView = findViewById(R.id.head_bar_left);
        mRightView = findViewById(R.id.head_bar_right);
        mRightButton = (TextView) findViewById(R.id.head_bar_right_text);
        mRightImage = (ImageView) findViewById(R.id.head_bar_right_image);
        mTitleView = (TextView) findViewById(R.id.head_bar_title);
        mSubTitleView = (TextView) findViewById(R.id.head_bar_subtitle);
        // Must run after the lookups, because reset uses mTitleView, mSubTitleView and mLeftView.
        reset();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // Hides the subtitle, so switching from setTitles back to a single title does not leave an
        // old subtitle showing.
        mSubTitleView.setVisibility(GONE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitles(String title, String subTitle) {
        mTitleView.setText(title);
        mSubTitleView.setText(subTitle);
        mSubTitleView.setVisibility(VISIBLE);
    }

    public void setRightTextView(String text) {
        setRightButton(text, 0);
    }

    /**
     * 右侧文字按钮，resId 不为 0 时文字左边带图标
     */
    public void setRightButton(String text, int resId) {
        mRightImage.setVisibility(GONE);
        mRightButton.setText(text);
        // The drawable goes in the left slot. A resId of 0 sets no drawable, which is how
        // setRightTextView gets a plain text button.
        mRightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        mRightButton.setVisibility(VISIBLE);
        // Making the child visible is not enough, because reset and initRightView hide the whole
        // right container.
        showRightView();
    }

    public void setRightImageView(int resId) {
        mRightButton.setVisibility(GONE);
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
        showRightView();
    }

    /**
     * Hides only the image; the right container and its visibility stay as they were.
     */
    public void hideRightImageView() {
        mRightImage.setVisibility(GONE);
    }

    public void showRightView() {
        mRightView.setVisibility(VISIBLE);
    }

    public void hideRightView() {
        mRightView.setVisibility(GONE);
    }

    /**
     * 右侧按钮先隐藏，等页面确定要显示时再 showRightView()
     */
    public void initRightView() {
        hideRightView();
    }

    public void hideLeftButton() {
        // INVISIBLE rather than GONE, so the back area keeps its space in the layout.
        mLeftView.setVisibility(INVISIBLE);
    }

    /**
     * 恢复初始状态：无标题、显示返回、隐藏右侧按钮
     */
    public void reset() {
        // Going through setTitle also hides any subtitle.
        setTitle("");
        mLeftView.setVisibility(VISIBLE);
        hideRightView();
    }
}
