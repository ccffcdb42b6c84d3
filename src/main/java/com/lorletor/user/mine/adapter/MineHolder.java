/*
 * Binds one menu entry from a map of integer values. The name and picture are taken as resource
 * ids, and a status image is hidden once the entry is marked open.
 */
package com.lorletor.user.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.helper.ViewHolder;

import java.util.HashMap;
import java.util.Map;

class MineHolder extends ViewHolder<Map<String, Integer>> {

	public MineHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void setData(Map<String, Integer> data) {
		try {
			HashMap<String, Integer> map = (HashMap<String, Integer>)data;
			ImageView itemPic = (ImageView) itemView.findViewById(R.id.item_pic);
			TextView itemName = (TextView) itemView.findViewById(R.id.item_name);
			ImageView ivIsOpen = (ImageView) itemView.findViewById(R.id.iv_isOpen);
			// The Integer unboxes into setText(int), so "name" must hold a string resource id.
			itemName.setText(map.get("name"));
			itemPic.setImageResource(map.get("pic"));
			
			//是否开通 会有该字段
			if (map.get("isOpen")!=null&&1==map.get("isOpen")) {
				ivIsOpen.setVisibility(View.GONE);
			}else{
				ivIsOpen.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure, such as a map that is not a HashMap or a missing key, is printed and
			// leaves the row partly bound.
			e.printStackTrace();
		}
	}
}
