/*
 * Shows a full-screen, focusable popup holding a list of integral sources drawn by
 * IntegralSourceAdapter. Everything is built once in the constructor, so the sources list must be
 * ready when the popup is created. A tap on a row hands its position to the subclass through
 * onItemSelected. A tap on the empty area of the root view dismisses the popup, and every
 * dismissal runs the onDismissed hook.
 */
package com.lorletor.user.attendance.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.user.R;
import com.lorletor.user.attendance.adapter.IntegralSourceAdapter;
import com.lorletor.user.attendance.pojo.IntegralSource;
import com.lorletor.user.common.util.AppUtils;

import java.util.ArrayList;

public abstract class IntegralSourcePopup extends PopupWindow {

    private Context context;
    private ArrayList<IntegralSource> sources;

    /**
     * 积分来源菜单.
     *
     * @param context Context
     * @param sources 积分列表
     */

    public IntegralSourcePopup(Context context, ArrayList<IntegralSource> sources) {
        this.context = context;
        this.sources = sources;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is what lets a PopupWindow react to outside touches and the back
        // key on older platform versions, and a transparent color keeps it invisible.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });

        View v = View.inflate(context, R.layout.pop_list, null);
        // The popup covers the whole screen, so a click on the root view takes the place of an
        // outside touch and closes the popup.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(v);
        ListView list = (ListView) v.findViewById(R.id.lv_list);
        list.setDividerHeight(AppUtils.dpToPx(1));
        list.setDivider(context.getResources().getDrawable(R.color.line_light));
        list.setVerticalScrollBarEnabled(false);

        IntegralSourceAdapter adapter = new IntegralSourceAdapter(sources, context);
        list.setAdapter(adapter);

        // Selecting a row does not dismiss the popup; the subclass decides what happens, given the
        // row's adapter position.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
    }

    public void onDismissed() {
    }

    public abstract void onItemSelected(int pos);

}
