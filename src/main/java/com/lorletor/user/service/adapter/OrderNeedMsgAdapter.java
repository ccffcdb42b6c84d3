/*
 * Shows each need-message item as a name and a value, inflating a fresh view for every position
 * without reusing convertView.
 */
package com.lorletor.user.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.service.model.NeedMsgVo;

import java.util.List;

/**
 * 服务订单详情页面 - 填写服务需求适配器
 */
public class OrderNeedMsgAdapter extends BAdapter<NeedMsgVo> {

    public OrderNeedMsgAdapter(List<NeedMsgVo> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NeedMsgVo needMsgVo = datas.get(position);

        View view = View.inflate(mContext, R.layout.list_item_order_need_msg, null);
        TextView tv_need_msg_name = (TextView) view.findViewById(R.id.tv_need_msg_name);
        TextView tv_need_msg = (TextView) view.findViewById(R.id.tv_need_msg);

        // A null item or null field leaves that text view with its layout default.
        if (needMsgVo != null && needMsgVo.msgItemName != null) {
            tv_need_msg_name.setText(needMsgVo.msgItemName);
        }

        if (needMsgVo != null && needMsgVo.msgValue != null) {
            // A unit, when present, follows the value after a space, so value 5 with unit ml reads
            // "5 ml".
            if (needMsgVo.unitName != null) {
                tv_need_msg.setText(needMsgVo.msgValue + " " + needMsgVo.unitName);
            } else {
                tv_need_msg.setText(needMsgVo.msgValue);
            }
        }

        return view;
    }

}
