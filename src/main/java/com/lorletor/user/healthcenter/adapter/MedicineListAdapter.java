/*
 * Builds one row per MedicineBean in the medicine list, showing the drug name, company and a usage
 * line, then either a weekly take panel or a grid of dose cells backed by TakeDrugAdapter. Taps in
 * either part go to the shared MedicineListener with this row's position. Rows are recycled
 * through a ViewHolder, so every bind must set each view's text and visibility again.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.healthcenter.bean.MedicineBean;
import com.lorletor.user.healthcenter.listener.MedicineListener;

import java.util.List;

public class MedicineListAdapter extends BAdapter<MedicineBean>
{


    /**
     * Receives (row position, dose index) taps from the weekly button here and from each nested
     * TakeDrugAdapter.
     */
    private MedicineListener listener;

    public MedicineListAdapter(List<MedicineBean> datas, Context context,MedicineListener listener) {
        super(datas, context);

        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final MedicineBean bean = datas.get(position);
        ViewHolder holder;
        // Inflate and look up the views only for a new row; a recycled row gets its cached holder
        // from the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_medicine, null);
            holder = new ViewHolder();
            holder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tv_drug_method = (TextView) convertView.findViewById(R.id.tv_drug_method);
            holder.gv_take_drug = (MyGridView) convertView.findViewById(R.id.gv_take_drug);
            holder.ll_week = (LinearLayout) convertView.findViewById(R.id.ll_week);
            holder.tv_week_take = (TextView) convertView.findViewById(R.id.tv_week_take);
            holder.tv_week_content = (TextView) convertView.findViewById(R.id.tv_week_content);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_drug_name.setText(bean.drugName);
        // The company name is wrapped in full-width parentheses.
        holder.tv_company.setText("（"+bean.drugCompany+"）");

        // Remarks are appended after a slash only when non-empty. For example, usage "oral",
        // dosage 2, unit "mg", frequency "3/day" and remarks "after meals" give "oral 每次2mg
        // 3/day/after meals".
        if(!(bean.remarks == null || bean.remarks.equals("")))
        {
            // The "prn" frequency code also adds the as-needed marker at the end of the text.
            if (bean.drugsFrequencyCode.equals("prn"))
            {
                holder.tv_drug_method.setText(bean.drugsUsageName + " 每次" + bean.singleDosage + bean.singleUnit + "      " + bean.drugsFrequencyName + "/" + bean.remarks + "     必要时");
            } else
            {
                holder.tv_drug_method.setText(bean.drugsUsageName + " 每次" + bean.singleDosage + bean.singleUnit + "      " + bean.drugsFrequencyName + "/" + bean.remarks);
            }
        }else
        {
            holder.tv_drug_method.setText(bean.drugsUsageName + " 每次" + bean.singleDosage + bean.singleUnit + "      " + bean.drugsFrequencyName);
        }
        // With no dose entries, both the weekly panel and the grid are hidden.
        if(bean.useDrugList != null && bean.useDrugList.size() >0)
        {
            switch (bean.drugsFrequencyCode)
            {
                // Both weekly codes use the panel, which reads its count and status only from the
                // first dose entry.
                case "qw":
                case "biw"://按周服药
                    holder.ll_week.setVisibility(View.VISIBLE);
                    holder.gv_take_drug.setVisibility(View.GONE);
                    holder.tv_week_content.setText("本周已服用"+bean.useDrugList.get(0).count+"次");
                    if(bean.useDrugList.get(0).status.equals("1"))//为1代表可以服用
                    {
                        holder.tv_week_take.setText("服用");
                        holder.tv_week_take.setBackgroundResource(R.drawable.radius_main_5);
                        holder.tv_week_take.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Always reports dose index 0, because the weekly panel stands for
                                // that single entry.
                                listener.onItemClick(position,0);
                            }
                        });
                    }else
                    {
                        holder.tv_week_take.setText("已服用");
                        holder.tv_week_take.setBackgroundResource(R.drawable.radius_gray_c_5);
                        // The listener is cleared because a recycled row may still hold the click
                        // handler from an earlier takeable item.
                        holder.tv_week_take.setOnClickListener(null);
                    }
                    break;
                // Any other frequency code shows one grid cell per dose entry.
                default:
                    holder.ll_week.setVisibility(View.GONE);
                    holder.gv_take_drug.setVisibility(View.VISIBLE);
                    // A new nested adapter is made on each bind, given the row position so that
                    // grid taps can report which medicine they belong to.
                    TakeDrugAdapter adapter= new TakeDrugAdapter(bean.useDrugList,mContext,listener,position);
                    holder.gv_take_drug.setAdapter(adapter);
                    break;

            }
        }else
        {
            // Both are hidden explicitly because a recycled row may have left one of them visible.
            holder.ll_week.setVisibility(View.GONE);
            holder.gv_take_drug.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder
    {
        public TextView tv_drug_name;
        public TextView tv_company;
        public TextView tv_drug_method;
        public MyGridView gv_take_drug;
        public LinearLayout ll_week;
        public TextView tv_week_content;
        public TextView tv_week_take;
    }
}
