/*
 * Shows each health-class entry as a title over its body text. The body string is parsed as HTML,
 * so its markup renders as styled text.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import java.util.List;

public class HealthClassAdapter extends BaseListAdapter<HealthClassBean> {
    public HealthClassAdapter(List<HealthClassBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        HealthClassBean bean = datas.get(i);
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over from a previously shown row.
        View adapterView = View.inflate(mContext, R.layout.list_item_note, null);
        TextView tv_note_name = (TextView) adapterView.findViewById(R.id.tv_note_name);
        TextView tv_note_content = (TextView) adapterView.findViewById(R.id.tv_note_content);
        tv_note_name.setText(bean.title);
        tv_note_content.setText(Html.fromHtml(bean.paper));

        return adapterView;
    }
}
