/*
 * Binds one map to a row, using name and pic as resource ids for a text and an image, and hiding
 * an indicator only when isOpen equals 1 (absent or any other value shows it).
 */
package com.lorletor.user.jujk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.helper.ViewHolder;

import java.util.HashMap;
import java.util.Map;

class JuJKItemHolder extends ViewHolder<Map<String,Integer>>{

    private Context mContext;
    public JuJKItemHolder(View itemView,Context mContext) {
        super(itemView);
        this.mContext = mContext;
    }

    @Override
    public void setData(Map<String, Integer> data) {

        try {
            // name is passed to setText(int), so it must be a string resource id, and pic must be
            // a drawable id; a map that is not a HashMap, or a missing name or pic, throws and is
            // only printed, leaving the row partly filled.
            HashMap<String,Integer> map = (HashMap<String, Integer>) data;
            ImageView itemPic = (ImageView)itemView.findViewById(R.id.item_pic);
            TextView itemName = (TextView)itemView.findViewById(R.id.item_name);
            ImageView ivIsOpen = (ImageView)itemView.findViewById(R.id.iv_isOpen);
            itemName.setText(map.get("name"));
            itemPic.setImageResource(map.get("pic"));
            if(map.get("isOpen")!= null && 1 == map.get("isOpen")){
                ivIsOpen.setVisibility(View.GONE);
            }else{
                ivIsOpen.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
