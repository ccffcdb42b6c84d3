/*
 * Lists users who gave a praise. Each row shows an avatar built from the user name and an image
 * descriptor from UserRequests, the name, and the hour and minute of favourTime. bindItem casts
 * the holder and item and passes them to bindPraise, which calls the base binding before filling
 * the views.
 */
package com.lorletor.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.AvatarView;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.groupsport.bean.UserPraise;

import java.util.List;

public class UserPraiseAdapter extends BaseRecyclerAdapter {

    public UserPraiseAdapter(List data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    public UserPraiseHolder createHolder(View itemView, int viewType) {
        return new UserPraiseHolder(itemView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_user_praise;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // The data must hold UserPraise items; any other type fails with ClassCastException at
        // this cast.
        bindPraise((UserPraiseHolder) holder, (UserPraise) item, position);
    }

    public void bindPraise(UserPraiseHolder holder, UserPraise praise, int position) {
        super.bindItem(holder, praise, position);
        // userId is turned into a string for the image descriptor lookup, and the same userName
        // feeds both the avatar and the name label.
        holder.avatarView.setAvatar(praise.userName, UserRequests.getUserImageDesc(praise.userId + ""));
        holder.nameView.setText(praise.userName);

        // favourTime must contain a space followed by at least 5 characters; for example a time
        // part "12:34:56" shows "12:34". An empty value clears timeView.
        if (!TextUtils.isEmpty(praise.favourTime)) {
            String[] times = praise.favourTime.split(" ");
            holder.timeView.setText(times[1].substring(0, 5));
        } else {
            holder.timeView.setText("");
        }
    }

    class UserPraiseHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView nameView;
        TextView timeView;

        public UserPraiseHolder(View itemView) {
            super(itemView);
            // View ids come from item_user_praise, the layout returned by getItemLayoutId.
            avatarView = (AvatarView) itemView.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
