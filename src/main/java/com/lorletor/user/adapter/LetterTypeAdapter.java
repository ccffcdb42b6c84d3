package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.stationletter.model.LetterType;

import java.util.List;

/**
 * Rows of station-letter categories, each showing type name, icon, unread state and a preview of
 * the latest message.
 */
public class LetterTypeAdapter extends BaseRecyclerAdapter<LetterType, LetterTypeAdapter.LetterTypeHolder> {

    public LetterTypeAdapter(List<LetterType> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(LetterTypeHolder holder, final int position) {
        // typeCode selects the bind method. An unknown code matches no case, so name, icon and
        // placeholder text keep what the recycled holder showed before. A null typeCode throws
        // NullPointerException in the string switch.
        final LetterType letterType = data.get(position);
        switch (letterType.typeCode) {
            case "YSGH":
                bindCare(holder, letterType);
                break;
            case "JKNZ":
                bindReminder(holder, letterType);
                break;
            case "WDYZ":
                bindAppointment(holder, letterType);
                break;
            case "JKJH":
                bindPlan(holder, letterType);
                break;
            case "JKPG":
                bindEvaluation(holder, letterType);
                break;
            case "JKBG":
                bindReport(holder, letterType);
                break;
            case "XTXX":
                bindSystemMessage(holder, letterType);
                break;
            case "JKKT":
                bindHealthClass(holder, letterType);
                break;
        }
        // Unread display: a count of 0 hides both views. With status 1 a number badge is shown,
        // with anything above 99 shown as "..." (e.g. 100). Any other status shows only the unread
        // icon.
        if (letterType.typeCount == 0) {
            holder.unreadText.setVisibility(View.GONE);
            holder.unreadIcon.setVisibility(View.GONE);
        } else {
            if (letterType.status == 1) {
                holder.unreadText.setText(letterType.typeCount > 99 ? "..." : "" + letterType.typeCount);
                if (letterType.status == 1) {
                    holder.unreadText.setEnabled(true);
                } else {
                    holder.unreadText.setEnabled(false);
                }
                holder.unreadText.setVisibility(View.VISIBLE);
                holder.unreadIcon.setVisibility(View.GONE);
            } else {
                holder.unreadText.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the per-type bind, so an existing last message replaces the placeholder text
        // set there. Without one the placeholder stays but is hidden; INVISIBLE keeps the row
        // height.
        if (letterType.lastMsg != null) {
            holder.timeText.setText(DateUtils3.formatSmartTime(letterType.lastMsg.createTimestamp));
            String msg = JsonUtil.getString(letterType.lastMsg.msgContent, "msg");
            if (TextUtils.isEmpty(msg)) {
                // no text content: the last message was a voice message
                String nickName = JsonUtil.getString(letterType.lastMsg.doThing, "nickName");
                holder.contentText.setText(nickName + "医生发来一段语音");
            } else {
                holder.contentText.setText(msg.trim());
            }
            holder.timeText.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.INVISIBLE);
            holder.contentText.setVisibility(View.INVISIBLE);
        }
        // Hidden for status 1 and shown for any other status.
        holder.noticeIcon.setVisibility(letterType.status == 1 ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the unread count on the model before opening the detail, so the badge is
                // gone on the next bind. No notify is issued here.
                letterType.typeCount = 0;
                Navigator.openMailInfoDetail(v.getContext(), letterType.typeCode, letterType.status);
            }
        });

    }

    @Override
    public LetterTypeHolder createViewHolder(View itemView, int viewType) {
        return new LetterTypeHolder(itemView);
    }

    private void bindCare(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.contentText.setText("医生关怀医生关怀医生关怀");
        loadIcon(holder, letterType, R.drawable.ic_love);
    }

    private void bindReminder(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.contentText.setText("健康闹钟健康闹钟健康闹钟");
        loadIcon(holder, letterType, R.drawable.ic_naozhong);
    }

    private void bindPlan(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        // Plan, appointment and health class rows set their local icon right away and also hand
        // the same drawable to loadIcon.
        holder.typeIcon.setImageResource(R.drawable.ic_plan);
        holder.contentText.setText("健康计划健康计划");
        loadIcon(holder, letterType, R.drawable.ic_plan);
    }

    private void bindEvaluation(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.contentText.setText("健康评估健康评估");
        loadIcon(holder, letterType, R.drawable.ic_pinggu);
    }

    private void bindReport(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.contentText.setText("健康报告健康报告");
        loadIcon(holder, letterType, R.drawable.ic_baogao);
    }

    private void bindSystemMessage(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.contentText.setText("系统消息系统消息");
        loadIcon(holder, letterType, R.drawable.ic_xitong);
    }

    private void bindAppointment(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.typeIcon.setImageResource(R.drawable.ic_yuezhen);
        holder.contentText.setText("我的约诊我的约诊");
        loadIcon(holder, letterType, R.drawable.ic_yuezhen);
    }

    private void bindHealthClass(LetterTypeHolder holder, LetterType letterType) {
        holder.typeNameText.setText(letterType.typeName);
        holder.typeIcon.setImageResource(R.drawable.ic_health);
        holder.contentText.setText("健康课堂健康课堂健康课堂");
        loadIcon(holder, letterType, R.drawable.ic_health);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_message_type;
    }

    /**
     * Requests the type's icon from the server by typeCode. defRes is this type's local drawable,
     * handed to the loader with the URL.
     */
    private void loadIcon(LetterTypeHolder holder, LetterType letterType, int defRes) {
        Glide.with(holder.itemView.getContext())
                .load(ApiConfig.baseUrl + "method=getPatinetMsgImg&typeCode=" + letterType.typeCode)
                .error(defRes)
                .into(holder.typeIcon);
    }

    private int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    class LetterTypeHolder extends RecyclerView.ViewHolder {

        ImageView noticeIcon;
        ImageView typeIcon;
        ImageView unreadIcon;
        TextView unreadText;
        TextView typeNameText;
        TextView contentText;
        TextView timeText;

        public LetterTypeHolder(View itemView) {
            super(itemView);
            unreadIcon = (ImageView) itemView.findViewById(R.id.iv_unread_num);
            noticeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_notice);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            unreadText = (TextView) itemView.findViewById(R.id.tv_unread_num);
            typeNameText = (TextView) itemView.findViewById(R.id.tv_msg_type);
            contentText = (TextView) itemView.findViewById(R.id.tv_msg_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }
    }
}
