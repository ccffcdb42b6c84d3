package com.lorletor.user.activity.drug;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.List;

/**
 * 药品说明书列表，每项一行：项目名称和内容
 */
public class DrugInfoAdapter extends RecyclerView.Adapter<DrugInfoAdapter.SectionHolder> {

    private List<String[]> sections;

    public DrugInfoAdapter(DrugInfo drugInfo) {
        sections = drugInfo.getSections();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drug_info, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        holder.name.setText(sections.get(position)[0]);
        holder.content.setText(sections.get(position)[1]);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView content;

        SectionHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.itemDrugInfo_tv_name);
            content = (TextView) itemView.findViewById(R.id.itemDrugInfo_tv_content);
        }
    }
}
