/*
 * Base for full-screen popup windows built from a layout resource. The constructor inflates the
 * subclass layout, then calls initViews, setupWindow and initListeners in that order.
 */
package com.lorletor.uimodule.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    protected Context context;
    protected View    contentView;

    public BasePopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // These hooks run inside the superclass constructor, so a subclass's own field
        // initializers have not run yet when they are called. Views must exist before setupWindow
        // installs the content, and listeners are attached last.
        contentView = inflater.inflate(getLayoutId(), null);
        initViews();
        setupWindow();
        initListeners();
    }

    @Override
    public void onClick(View v) {

    }
    
    protected void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x88000000));
    }


    /** get LayoutId */
    @LayoutRes
    protected abstract int getLayoutId();

    /** init Views   */
    protected abstract void initViews();

    /** init Listeners */
    protected abstract void initListeners();

}
