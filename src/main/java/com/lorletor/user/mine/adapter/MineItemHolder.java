/*
 * Binds a map with keys "name", "pic" and "isOpen" into a menu row. The map is cast to HashMap,
 * and any exception, such as a missing key or a different map type, is printed, leaving the row
 * partly bound.
 */
package com.lorletor.user.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 我 holder封装
 */
class MineItemHolder extends BaseViewHolder<Map<String, Integer>> {

    public MineItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map<String, Integer> data) {
        try {
            HashMap<String, Integer> hashMap = (HashMap<String, Integer>) data;
            ImageView img = (ImageView) itemView.findViewById(R.id.item_pic);
            TextView tv = (TextView) itemView.findViewById(R.id.item_name);
            ImageView isOpenImg = (ImageView) itemView.findViewById(R.id.iv_isOpen);
            // The Integer is unboxed into setText(int), so "name" holds a string resource id
            // rather than text.
            tv.setText(hashMap.get("name"));
            img.setImageResource(hashMap.get("pic"));

            // isOpen equal to 1 hides the marker; a missing key or any other value shows it.
            if (hashMap.get("isOpen") != null && 1 == hashMap.get("isOpen")) {
                isOpenImg.setVisibility(View.GONE);
            } else {
                isOpenImg.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
