/*
 * Builds each row of a symptom history list from an XcrjBean: a date text plus five icons, each
 * shown when the day's entries mark its code as recorded. Rows reuse convertView through a
 * SymptomViewHolder kept in the view's tag. For that reason getView resets every icon before
 * applying the current entries.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.FlszSymptomBean;
import com.lorletor.user.record.bean.XcrjBean;

import java.util.List;

/**
 * 症状历史adapter
 */
public class SymptomListAdapter extends BaseListAdapter<XcrjBean> {

    public SymptomListAdapter(List<XcrjBean> datas, Context mContext) {
        super(datas, mContext);
    }

    /**
     * Created once per inflated row and stored as its tag, so findViewById runs only for new
     * views.
     */
    public class SymptomViewHolder {
        public TextView dateView;
        public ImageView cxIcon;
        public ImageView ksIcon;
        public ImageView hdsxIcon;
        public ImageView yjbxIcon;
        public ImageView otherIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XcrjBean temp = datas.get(position);
        // A null entry gives a null view for that position.
        if(temp == null) return null;
        SymptomViewHolder holder;
        if (convertView == null) {
            //获取item的布局
            convertView = View.inflate(mContext, R.layout.list_item_xcrj, null);
            //创建一个ViewHolder对象
            holder = new SymptomViewHolder();
            //取出item的内容，并保存的ViewHolder
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.cxIcon = (ImageView) convertView.findViewById(R.id.iv_cx);
            holder.ksIcon = (ImageView) convertView.findViewById(R.id.iv_ks);
            holder.hdsxIcon= (ImageView) convertView.findViewById(R.id.iv_hdsx);
            holder.yjbxIcon= (ImageView) convertView.findViewById(R.id.iv_yjbx);
            holder.otherIcon = (ImageView) convertView.findViewById(R.id.iv_other);
            // 把holder保存到view中
            convertView.setTag(holder);
        } else {
            // 复用convertView，得到ViewHolder对象
            holder = (SymptomViewHolder) convertView.getTag();
        }
        // Appending an empty string shows the date as text even when it is not a String; a null
        // date shows as "null".
        holder.dateView.setText(temp.date+"");
        // Every icon starts hidden, so a symptom missing from value stays hidden; only listed
        // entries change an icon.
        holder.cxIcon.setVisibility(View.INVISIBLE);
        holder.ksIcon.setVisibility(View.INVISIBLE);
        holder.hdsxIcon.setVisibility(View.INVISIBLE);
        holder.yjbxIcon.setVisibility(View.INVISIBLE);
        holder.otherIcon.setVisibility(View.INVISIBLE);
        // A null or empty value list leaves all icons hidden.
        if (temp.value != null && temp.value.size() > 0){
            for (int i = 0; i < temp.value.size(); i++) {
                FlszSymptomBean bean = temp.value.get(i);
                // Each entry updates only the icon for its symptomCode, and codes outside the
                // listed cases are skipped. When one code appears twice, the later entry decides
                // its icon.
                switch (bean.symptomCode) {
                    case "14080":
                        // Only an isRecord of exactly "Y" shows the icon; anything else, null
                        // included, hides it.
                        if ("Y".equals(bean.isRecord)){
                            holder.cxIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.cxIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14400":
                        if ("Y".equals(bean.isRecord)){
                            holder.ksIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.ksIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14081":
                        if ("Y".equals(bean.isRecord)){
                            holder.hdsxIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.hdsxIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14082":
                        if ("Y".equals(bean.isRecord)){
                            holder.yjbxIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.yjbxIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // An entry with an empty code drives otherIcon.
                    case "":
                        if ("Y".equals(bean.isRecord)){
                            holder.otherIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.otherIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }
}
