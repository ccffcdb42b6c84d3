/*
 * Builds each payment-method row from a fresh inflation, ignoring convertView, and chooses its
 * icon and state from the method code. Codes ZFB, WXZF, EPAY and QYZF get a dedicated icon and a
 * checkbox drawn from isChoosed. Any other code gets no icon and instead shows the tv_wkt label
 * and the cover image.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.PayWayItem;

import java.util.List;

public class PayWayAdapter extends BaseListAdapter<PayWayItem> {


    public PayWayAdapter(List<PayWayItem> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayWayItem payWayItem = datas.get(position);
        View view = View.inflate(mContext, R.layout.list_item_pay_way, null);

        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv_pay_way_name = (TextView) view.findViewById(R.id.tv_pay_way_name);
        ImageView iv_checkbox = (ImageView) view.findViewById(R.id.iv_checkbox);
        TextView tv_wkt = (TextView) view.findViewById(R.id.tv_wkt);
        ImageView iv_cover = (ImageView) view.findViewById(R.id.iv_cover);

        // payWayCode is the receiver of equals, so it must not be null.
        if (payWayItem.payWayCode.equals("ZFB")) {
            iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pay_ali));
        } else if (payWayItem.payWayCode.equals("WXZF")) {
            iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pay_wechat));
        } else if (payWayItem.payWayCode.equals("EPAY")) {
            iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pay_pingan));
        } else if (payWayItem.payWayCode.equals("QYZF")) {
            iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pay_friend));
        }
        tv_pay_way_name.setText(payWayItem.payWayName);

        // These are the same four codes as above; for them the label and cover are hidden. For
        // example, WXZF with isChoosed true shows the selected drawable. For any other code the
        // checkbox background is left as inflated.
        if (payWayItem.payWayCode.equals("ZFB") || payWayItem.payWayCode.equals("WXZF")
                || payWayItem.payWayCode.equals("EPAY") || payWayItem.payWayCode.equals("QYZF")) {
            tv_wkt.setVisibility(View.GONE);
            iv_cover.setVisibility(View.GONE);
            if (payWayItem.isChoosed) {
                iv_checkbox.setBackgroundResource(R.drawable.icon_pay_select_selected);
            } else {
                iv_checkbox.setBackgroundResource(R.drawable.icon_pay_select_normal);
            }
        } else {
            tv_wkt.setVisibility(View.VISIBLE);
            iv_cover.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
