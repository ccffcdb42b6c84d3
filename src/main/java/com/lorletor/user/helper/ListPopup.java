/*
 * Abstract popup that lists the string forms of an object array and reports the tapped position to
 * onItemSelected before closing. Constructor arguments are stored in fields first because initView
 * reads them to choose between two layouts. With widthMode MATCH_PARENT, the list sits centered at
 * width by height on a full-screen translucent backdrop. Otherwise the popup itself is width wide
 * and wraps its content height.
 */
package com.lorletor.user.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorletor.user.R;

/**
 * 选项
 */
public abstract class ListPopup extends PopupWindow {

    private Object[] items;
    //是否全屏
    private int widthMode = Integer.MIN_VALUE;
    private Context context;
    //弹出视窗的长和宽度
    private int width, height;

    public ListPopup(Context context, Object[] items, int widthMode, int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.widthMode = widthMode;
        initView();
    }

    /**
     * Here widthMode keeps its Integer.MIN_VALUE default, which never equals MATCH_PARENT, so this
     * form always uses the compact layout and height stays unused.
     */
    public ListPopup(Context context, String[] items, int width) {
        this.context = context;
        this.items = items;
        this.width = width;
        initView();
    }

    private void initView() {
        //初始化
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        // Together with the background drawable set above, these flags make the popup take input
        // and let a tap outside it close the popup.
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setFocusable(true);

        View contentView = View.inflate(context, R.layout.pop_list, null);

        if (widthMode == ViewGroup.LayoutParams.MATCH_PARENT) {
            setWidth(widthMode);
            setHeight(widthMode);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            relativeLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            //半透明背景
            relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.black_alpha8));

            // The popup fills the screen, so the requested width and height size only the centered
            // list layout inside the backdrop.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            //此处可以修改布局的弹出位置
            relativeLayout.addView(contentView, layoutParams);
            //主视图
            contentView = relativeLayout;
        } else {
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setContentView(contentView);

        // This lookup works for both layouts because findViewById also searches the wrapper's
        // children.
        ListView listView = (ListView) contentView.findViewById(R.id.lv_list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(
                new ArrayAdapter(
                        context,
                        R.layout.list_item, R.id.text,
                        items
                )
        );
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The subclass receives the position before the popup closes.
                        onItemSelected(position);
                        dismiss();
                    }
                }
        );
    }

    public abstract void onItemSelected(int position);

}
