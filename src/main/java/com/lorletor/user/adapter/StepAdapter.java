/*
 * Shows a step-count ranking as a list with one header above the user rows. Position 0 is a
 * StepHeadView fed the whole list. Adapter position p shows steps[p-1], with medals for the top
 * three and a rank number below them. Tapping a row's praise count sends the step and its adapter
 * position to the listener. That same position can be passed to toggleFavour to flip the like
 * state locally and redraw.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.AvatarView;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.groupsport.StepHeadView;
import com.lorletor.user.groupsport.bean.UserStep;

import java.util.List;

public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<UserStep> steps;
    private Drawable likedIcon;
    /**
     * Stays empty when no user info is loaded. It is read only to decide which like icon the
     * user's own row shows.
     */
    private String currentUserId = "";
    private Drawable unlikedIcon;
    private BaseRecyclerAdapter.OnItemClickListener listener;

    public StepAdapter(List<UserStep> steps, Context context) {
        this.steps = steps;
        likedIcon = ContextCompat.getDrawable(context, R.drawable.ic_zan_red);
        unlikedIcon = ContextCompat.getDrawable(context, R.drawable.ic_zan_hui);
        // setCompoundDrawables draws with each drawable's own bounds, so the bounds are set once
        // here to the icon's minimum size.
        likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());
        unlikedIcon.setBounds(0, 0, unlikedIcon.getMinimumWidth(), unlikedIcon.getMinimumHeight());
        if (UserInfoManager.getUserInfo() != null && UserInfoManager.getUserInfo().user != null) {
            currentUserId = "" + UserInfoManager.getUserInfo().user.userId;
        }
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StepViewHolder holder;
        if (viewType == TYPE_HEADER) {
            StepHeadView headView = new StepHeadView(parent.getContext(), null);
            holder = new StepViewHolder(headView, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_step, parent, false);
            holder = new StepViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(StepViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header gets the full list and builds its own view from it.
            holder.headView.setData(steps);
        } else if (getItemViewType(position) == TYPE_ITEM) {
            // position 0 is the header, so list items start at position 1
            final UserStep step = steps.get(position - 1);

            holder.avatar.setAvatar(step.userName, UserRequests.getUserImageDesc(step.userId + ""));
            holder.nameText.setText(step.userName);

            // Only first place, position 1, gets the highlight color. Every other row is reset to
            // the default color, so recycled holders do not keep the highlight.
            int textColor = position == 1 ? 0xFFFF9C37 : 0xFF333333;
            holder.stepCountText.setTextColor(textColor);

            holder.stepCountText.setText(step.stepCount + "");

            // The switch uses the adapter position, so positions 1 to 3 get gold, silver and
            // bronze images. From position 4 on, the medal is hidden and the position itself shows
            // as the rank, so steps[3] shows "4".
            switch (position) {
                case 1:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_jin);
                    break;
                case 2:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_yinpai);
                    break;
                case 3:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_tong);
                    break;
                default:
                    holder.medalIcon.setVisibility(View.GONE);
                    holder.rangeText.setVisibility(View.VISIBLE);
                    holder.rangeText.setText(position + "");
                    break;
            }

            // The liked icon shows when favoured is non-zero. It also shows on the current user's
            // own row while favourCount is above zero, even if favoured is 0. Every other row
            // shows the unliked icon.
            if (step.favoured == 0) {
                if (TextUtils.equals(step.userId + "", currentUserId) && step.favourCount > 0) {
                    holder.praiseText.setCompoundDrawables(null, null, null, likedIcon);
                } else {
                    holder.praiseText.setCompoundDrawables(null, null, null, unlikedIcon);
                }
            } else {
                holder.praiseText.setCompoundDrawables(null, null, null, likedIcon);
            }

            holder.praiseText.setText(step.favourCount + "");

            holder.praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the adapter position, not the list index, which matches the
                        // 1-based index that toggleFavour expects.
                        listener.onItemClick(step, position);
                    }
                }
            });
        }
    }

    public void setListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, for the header. A null list still shows the header
        // alone.
        return steps == null ? 1 : steps.size() + 1;
    }

    /**
     * index is an adapter position: 1 maps to steps[0], and 0 (the header) or anything past the
     * list is ignored. For example, favoured 0 with favourCount 5 becomes favoured 1 with
     * favourCount 6, and toggling again gives 0 and 5.
     */
    public void toggleFavour(int index) {
        if (index > 0 && index <= steps.size()) {
            UserStep step = steps.get(index - 1);
            step.favoured = (step.favoured == 0? 1 : 0);
            step.favourCount = step.favoured == 0? step.favourCount - 1 : step.favourCount + 1;
            notifyDataSetChanged();
        }
    }


    public void setSteps(List<UserStep> steps) {
        this.steps = steps;
        notifyDataSetChanged();
    }

    class StepViewHolder extends RecyclerView.ViewHolder {

        StepHeadView headView;
        ImageView medalIcon;
        TextView rangeText;
        AvatarView avatar;
        TextView nameText;
        TextView stepCountText;
        TextView praiseText;

        /**
         * viewType decides which fields are set: header holders have only headView, and item
         * holders have every field except headView.
         */
        public StepViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_HEADER) {
                headView = (StepHeadView) itemView;
            } else {
                medalIcon = (ImageView) itemView.findViewById(R.id.iv_medals);
                rangeText = (TextView) itemView.findViewById(R.id.tv_range);
                avatar = (AvatarView) itemView.findViewById(R.id.iv_avatar);
                nameText = (TextView) itemView.findViewById(R.id.tv_username);
                stepCountText = (TextView) itemView.findViewById(R.id.tv_step_count);
                praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
            }
        }
    }
}
