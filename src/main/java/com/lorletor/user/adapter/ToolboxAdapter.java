/*
 * Shows toolbox entries as tiles with an icon, a name and a marker for tools that are not open,
 * each entry being a map of resource ids and an open flag. Only tiles whose open value is 1
 * respond to taps, and the action depends on the list position. Position 0 opens
 * ApplyAppointActivity when the user's permission allows YZ and shows a toast otherwise; position
 * 1 opens the nutrition library web page for the user. Both record an ActionStats event, and the
 * user id is read from UserInfoManager on each tap.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

import java.util.List;
import java.util.Map;

public class ToolboxAdapter extends BaseRecyclerAdapter {
    /**
     * Filled from UserInfoManager on each tap of an open tile; keeps its last value when a later
     * lookup finds no user.
     */
    private String userId;

    public ToolboxAdapter(List data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createToolHolder(itemView, viewType);
    }

    public ToolHolder createToolHolder(View itemView, int viewType) {
        return new ToolHolder(itemView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_toolbox;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // Items must be Map<String, Integer> with open, name and icon keys; the cast to that map
        // type is unchecked.
        bindTool((ToolHolder) holder, (Map<String, Integer>) item, position);
    }

    public void bindTool(ToolHolder holder, Map<String, Integer> map, final int position) {
        super.bindItem(holder, map, position);
        final Context context = holder.itemView.getContext();

        // Each value is unboxed to int, so a missing open, name or icon key throws
        // NullPointerException; name must be a string resource id and icon a drawable id.
        final int openState = map.get("open");
        String name = context.getString(map.get("name"));
        final int iconRes = map.get("icon");

        holder.toolName.setText(name);
        holder.iconView.setImageResource(iconRes);
        // The marker is shown only for tiles whose open value is not 1, e.g. open 0 makes it
        // visible.
        holder.openIcon.setVisibility(openState == 1 ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on tiles that are not open do nothing.
                if (openState == 1) {
                    UserInfo userInfo = UserInfoManager.getUserInfo();
                    if (userInfo != null && userInfo.user != null) {
                        userId = "" + userInfo.user.userId;
                    }
                    // The action is chosen by list position, not by map content, so the order of
                    // the data decides which tile opens what.
                    switch (position) {
                        case 0:        // 预约约诊
                            // False whenever userInfo, its user or its userPermission is missing;
                            // otherwise the YZ permission decides.
                            boolean hasService = userInfo != null && userInfo.user != null && userInfo.userPermission != null ? userInfo.userPermission.getYZ() : false;
                            if (hasService) {
                                Intent intent = new Intent(context, ApplyAppointActivity.class);
                                context.startActivity(intent);
                            } else {
                                showNoDoctorServiceTip();
                            }
                            // The event is recorded whether or not the booking screen opened.
                            ActionStats.collectEvent("1", "首页_约专家");
                            break;
                        case 1:        // 营养库
                            // userId is appended unchanged to the nutrition library base URL.
                            String yyKuUrl = ApiConfig.NUTRITION_LIBRARY_URL + userId;
                            Navigator.openWebView(context, yyKuUrl, "营养库");
                            ActionStats.collectEvent("1", "首页_营养库");
                            break;
                        default:
                            break;

                    }
                }
            }
        });

    }

    /**
     * 没有开通服务套餐，不能约诊
     */
    public void showNoDoctorServiceTip() {
        ToastUtil.show("您的服务包中不包含约诊服务");
    }

    class ToolHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView toolName;
        ImageView openIcon;

        public ToolHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_tool);
            toolName = (TextView) itemView.findViewById(R.id.tv_tool_name);
            openIcon = (ImageView) itemView.findViewById(R.id.iv_isOpen);
        }
    }
}
