/*
 * Base class for one entry in the extra input panel. The constructor inflates the item layout with
 * IMInit's context, fills the icon and title from the subclass's obtainPluginDrawable and
 * obtainPluginTitle, and routes container clicks to onPluignClick. Those two abstract methods run
 * inside this constructor, so their implementations must not rely on subclass fields, which are
 * not yet assigned at that point.
 */
package com.talbetix.imdemo.msgsend.expand;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorletor.user.R;
import com.talbetix.imdemo.IMInit;

/**
 * 更多功能按钮抽象基类
 */
public abstract class InputProvider implements View.OnClickListener {


    ImageView inputImg;
    TextView inputName;
    LinearLayout inputItem;
    /**
     * The activity is kept for subclasses to use; the views themselves are built from IMInit's
     * context, not from this one.
     */
    protected Activity mContext;
    private View contentView;
    public InputProvider(Activity context) {
        this.mContext = context;
        contentView = View.inflate(IMInit.getContext(), R.layout.item_inputprovider, null);
        ButterKnife.bind(contentView);
        inputImg = ((ImageView) contentView.findViewById(R.id.iv_input_img));
        inputName = ((TextView) contentView.findViewById(R.id.tv_input_name));
        inputItem = ((LinearLayout) contentView.findViewById(R.id.ll_input_item));
        inputImg.setImageDrawable(obtainPluginDrawable(IMInit.getContext()));
        inputName.setText(obtainPluginTitle(IMInit.getContext()));
        inputItem.setOnClickListener(this);
        inputItem.setOnClickListener(this);
    }


    /**
     * 标题
     */
    @NonNull
    public abstract CharSequence obtainPluginTitle(Context c);


    /**
     * 图标
     */
    @NonNull
    protected abstract Drawable obtainPluginDrawable(Context c);

    /**
     * 点击
     */
    protected abstract void onPluignClick(View view);

    @Override
    public void onClick(View v) {
        // Only clicks whose view id is the item container reach onPluignClick; any other view
        // using this listener is ignored.
        if (v.getId() == R.id.ll_input_item) {
            onPluignClick(contentView);
        }
    }


    public View getContentView(){
        return contentView;
    }
}
