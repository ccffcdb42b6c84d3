/*
 * Shows a list of strings in a popup window and reports the tapped entry to a listener. The
 * constructor inflates the layout, sets the window to full width and wires the list to the shared
 * adapter. The adapter reads listData live, so setListData only needs to notify it. setTitleDown
 * switches to a fixed width and a mode where rows get white text on the main colour, except the
 * row matching selectName, which showHeadTitleDown records after showing.
 */
package com.lorletor.user.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用ListView Popup
 */
public class ListPopup extends PopupWindow {

    /**
     * Owned by the popup: setListData copies entries in rather than keeping the caller's list, and
     * the constructor seeds six default entries.
     */
    private List<String> listData = new ArrayList<String>();
    private OnSelectListener onSelectListener;

    /**
     * Read by the adapter on every getView call; once setTitleDown sets it, nothing clears it.
     */
    private boolean isTitleDown = false;
    private View rootView;
    private Context context;
    private ListView listView;

    public ListPopup(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the layout root's own size parameters are not applied;
        // the window setters decide the size instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_list, null);
        initWindow();
        initView();

        listData.add("爸爸");
        listData.add("妈妈");
        listData.add("哥哥");
        listData.add("弟弟");
        listData.add("姐姐");
        listData.add("妹妹");

    }

    /** 下拉显示 */
    public void setTitleDown(){
        // Clears the white root background set in initWindow so the translucent window background
        // shows through.
        rootView.setBackgroundDrawable(null);
        // 设置弹出窗体的宽
        this.setWidth((int) context.getResources().getDimension(R.dimen.popup_width));
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xDD31C9BA);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        isTitleDown = true;

        // Runs the list setup again on the same rootView, reattaching the same adapter and a new
        // click listener.
        initView();
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.PopupList_listView);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSelectListener != null){
                    // The click position indexes listData directly, matching the rows the adapter
                    // built from the same list.
                    onSelectListener.onSelect(listData.get(position));
                }
            }
        });
    }

    public void setListData(List<String> listData) {
        this.listData.clear();
        // Null or empty input leaves the list empty instead of failing.
        if (listData != null && !listData.isEmpty()){
            this.listData.addAll(listData);
        }
        mAdapter.notifyDataSetChanged();
    }



    public void show(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a view whose top is at screen y 200 with measured height 48 gives y 248, so the
        // popup starts at the view's bottom edge.
        location[1] += view.getMeasuredHeight();
        showAtLocation(view, Gravity.TOP, 0 , location[1]);
    }

    private String selectName;
    public void showHeadTitleDown(View view, String selectName){
        int[] location = new int[2];
        // Uses window coordinates, unlike show, which uses screen coordinates; the two differ by
        // the window's offset on screen.
        view.getLocationInWindow(location);
        showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , view.getMeasuredHeight() + location[1]);

        this.selectName = selectName;
        // Redraws the rows so the newly recorded name loses its highlight.
        mAdapter.notifyDataSetChanged();
    }

    private void initWindow() {
        rootView.setBackgroundResource(R.color.white);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xDD31C9BA);
        setBackgroundDrawable(dw);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }


    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on each call, and convertView is not reused.
            TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_single_text, null);
            if (isTitleDown){
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
            textView.setText(listData.get(position));

            if (isTitleDown){
                // Exact string match; only the selected row drops the main-colour background, so
                // it stands out from the others.
                if (selectName != null && selectName.equals(listData.get(position))){
                    textView.setBackgroundDrawable(null);
                }else {
                    textView.setBackgroundResource(R.color.main_color);
                }
            }else {
                textView.setBackgroundDrawable(null);
            }

            return textView;
        }
    };

    public interface OnSelectListener{
        void onSelect(String name);
    }
}
