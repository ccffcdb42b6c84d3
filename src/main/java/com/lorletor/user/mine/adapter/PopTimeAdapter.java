/*
 * Shows friend names in a popup list, inflating a new row per call and showing each FriendBean's
 * relationUserDet userName.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.FriendBean;

import java.util.List;

/**
 * 弹窗中好友名称列表适配器
 */
public class PopTimeAdapter extends BaseListAdapter<FriendBean> {

    public PopTimeAdapter(List<FriendBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_pop_time, null);
        TextView content = (TextView) view.findViewById(R.id.tv_pop_time);
        // Each FriendBean must have a non-null relationUserDet to be shown.
        content.setText(datas.get(position).relationUserDet.userName);
        return view;
    }
}
