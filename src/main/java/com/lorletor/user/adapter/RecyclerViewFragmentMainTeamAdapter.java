/*
 * Supplies a RecyclerView with seven rows built from the recyclerview_fragment_main_team layout.
 * Each row shows the bg drawable, cut to a circle by Glide through GlideCircleTransform.
 * onCreateViewHolder inflates a row and lets ViewHolder look up its views once, and
 * onBindViewHolder then only toggles the label block and loads that image, so rows carry no
 * per-item data. The name, position and label text views are looked up but not set in this
 * adapter.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.user.R;
import com.lorletor.user.UI.GlideCircleTransform;

public class RecyclerViewFragmentMainTeamAdapter extends RecyclerView.Adapter<RecyclerViewFragmentMainTeamAdapter.ViewHolder> {

    /**
     * Kept from the constructor and given to Glide and to GlideCircleTransform on every bind.
     */
    private Context context;

    public RecyclerViewFragmentMainTeamAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerViewFragmentMainTeamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_fragment_main_team, null)
        );
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only the first row shows the label block; the else branch matters because a holder that
        // showed row 0 can be recycled for a later row.
        if (position == 0) {
            holder.llLabel.setVisibility(View.VISIBLE);
        } else {
            holder.llLabel.setVisibility(View.GONE);
        }

        RequestManager man = Glide.with(context);
        man.load(R.drawable.bg).transform(new GlideCircleTransform(context)).into(holder.ivHead);

    }

    @Override
    public int getItemCount() {
        // The count is fixed, so the list has seven rows whatever data exists elsewhere.
        return 7;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivHead;
        public TextView tvName;
        public TextView tvPosition;
        public TextView tvLabel;
        public View llLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            ivHead = (ImageView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_ivHead);
            tvLabel = (TextView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_tvLabel);
            tvName = (TextView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_tvName);
            tvPosition = (TextView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_tvPosition);
            llLabel = itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_llLabel);
        }
    }

}
