package com.lorletor.user.activity.drug;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.List;

/**
 * 说明书目录菜单：列出各项名称，点击后列表滚动到该项
 */
public class DrugMenuPopup extends PopupWindow {

    private Activity activity;
    private LinearLayout menuLayout;

    public DrugMenuPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_drug_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        menuLayout = (LinearLayout) getContentView().findViewById(R.id.popDrugMenu_ll_items);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 按说明书各项建菜单，并先量好尺寸，以便显示前算出偏移
     */
    public void setup(final RecyclerView recyclerView, DrugInfo drugInfo) {
        menuLayout.removeAllViews();
        List<String[]> sections = drugInfo.getSections();
        for (int i = 0; i < sections.size(); i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_drug_menu, menuLayout, false);
            item.setText(sections.get(i)[0]);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            });
            menuLayout.addView(item);
        }
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }
}
