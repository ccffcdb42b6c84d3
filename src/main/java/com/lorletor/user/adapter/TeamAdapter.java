/*
 * Fills a team list with a fixed seven placeholder rows. Every row loads the same bundled bg
 * drawable as a circle-cropped head image. Only the first row shows the label section. The name,
 * label and position fields are found in the holder but get no text here.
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
import com.lorletor.user.R;
import com.lorletor.user.UI.CircleCrop;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder>
{
    private Context context;
    public TeamAdapter(Context context)
    {
        this.context = context;
    }
    @Override
    public TeamAdapter.TeamViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType)
    {
        // The layout is inflated with no parent, so the XML root's layout_ attributes get no
        // parent to resolve against.
        TeamViewHolder holder = new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_fragment_main_team, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(TeamAdapter.TeamViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(TeamViewHolder holder, final int position) {
        // Both branches set visibility because rows are recycled. Without the else, a reused
        // first-row view would keep its label.
        if(position == 0) {
            holder.labelLayout.setVisibility(View.VISIBLE);
        } else {
            holder.labelLayout.setVisibility(View.GONE);
        }

        Glide.with(context).load(Integer.valueOf(R.drawable.bg))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)}).into(holder.headImage);
    }

    @Override
    public int getItemCount()
    {
        // The count is fixed and does not depend on any data.
        return 7;
    }

    public static class TeamViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView headImage;
        public View labelLayout;
        public TextView labelText;
        public TextView nameText;
        public TextView positionText;

        public TeamViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id
                    .RecyclerViewFragmentMainTeam_ivHead);
            labelLayout = itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_llLabel);
            labelText = (TextView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_tvLabel);
            nameText = (TextView) itemView.findViewById(R.id.RecyclerViewFragmentMainTeam_tvName);
            positionText = (TextView) itemView.findViewById(R.id
                    .RecyclerViewFragmentMainTeam_tvPosition);
        }
    }
}
