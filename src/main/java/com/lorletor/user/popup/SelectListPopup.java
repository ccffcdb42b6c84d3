/*
 * Shows a popup list of strings and reports a tapped row to an OnItemSelectListener. It starts
 * with six family-relation labels, which setItems can replace. By default it spans the screen
 * width with a white content background. showStyled switches it to a fixed width with white text
 * and row backgrounds that mark the selected value. showBelow and showBelowSelected place it just
 * under a given view, and showBelowSelected also sets which item counts as selected.
 */
package com.lorletor.user.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.ArrayList;
import java.util.List;

public class SelectListPopup extends PopupWindow {

    private View contentView;
    private ListView listView;

    private Context context;

    // 弹出菜单项
    private List<String> items = new ArrayList<String>();

    /**
     * Set only by showStyled; switches getView to white text and per-row backgrounds.
     */
    private boolean highlightSelected = false;
    /**
     * Value compared with each row in styled mode; null marks no row.
     */
    private String selected;

    private OnItemSelectListener listener;

    public SelectListPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_list, null);
        initWindow();
        initListView();
        // Default choices, shown until setItems replaces them.
        items.add("爸爸");
        items.add("妈妈");
        items.add("哥哥");
        items.add("弟弟");
        items.add("姐姐");
        items.add("妹妹");
    }

    public void showStyled() {
        // Removes the white content background so the window's own background shows behind the
        // rows.
        contentView.setBackgroundDrawable(null);
        setWidth((int) context.getResources().getDimension(R.dimen.popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xdd31c9ba));

        highlightSelected = true;
        // Reattaches the adapter so the rows are redrawn with the styled colors.
        initListView();
    }

    private void initListView() {
        listView = (ListView) contentView.findViewById(R.id.PopupList_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting an item does not dismiss the popup; the listener must do that if it is
                // wanted.
                if (listener != null) {
                    listener.onItemSelected(items.get(i));
                }
            }
        });
    }

    public void setItems(List<String> items) {
        this.items.clear();
        // The contents are copied, so later changes to the caller's list are not seen; null or
        // empty input leaves the popup with no rows.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public void showBelow(View view) {
        int[] location = new int[2];
        // Screen coordinates plus the view's measured height give the y of its bottom edge: a view
        // at y 200 with height 48 puts the popup top at 248.
        view.getLocationOnScreen(location);
        int h = view.getMeasuredHeight();
        showAtLocation(view, Gravity.TOP, 0, location[1] + h);
    }

    public void showBelowSelected(View view, String selected) {
        int[] location = new int[2];
        // Unlike showBelow, this uses window coordinates and centers the popup horizontally.
        view.getLocationInWindow(location);
        int h = view.getMeasuredHeight();
        showAtLocation(view, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, location[1] + h);
        this.selected = selected;
        // Refreshes the list so the newly selected value gets its own background.
        adapter.notifyDataSetChanged();
    }

    private void initWindow() {
        contentView.setBackgroundResource(R.color.white);
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xdd31c9ba));
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup view1) {
            // A new row is inflated on every call; the recycled view is not reused.
            TextView textView = (TextView) LayoutInflater.from(view1.getContext())
                    .inflate(R.layout.listview_single_text, null);

            if (highlightSelected) {
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(Color.parseColor(""));
            }
            textView.setText(items.get(pos));

            if (highlightSelected) {
                // In styled mode the matching row has no background, so the popup background shows
                // through, while every other row gets main_color.
                if (selected != null && selected.equals(items.get(pos))) {
                    textView.setBackgroundDrawable(null);
                } else {
                    textView.setBackgroundResource(R.color.main_color);
                }
            }else {
                textView.setBackgroundDrawable(null);
            }
            return textView;
        }
    };

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }


    public interface OnItemSelectListener {
        public void onItemSelected(String item);
    }
}
