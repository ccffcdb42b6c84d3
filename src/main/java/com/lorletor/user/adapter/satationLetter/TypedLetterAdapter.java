/*
 * Shows a mixed list of station letters, choosing one of five row kinds per message from the
 * "type" field inside its JSON content. getItemViewType does the mapping, getItemLayoutId and
 * createViewHolder turn the chosen type into a layout and a matching holder, and onBindViewHolder
 * sends each row to the bind method for that type. The bind methods fill time, sender name, text
 * and doctor avatar, and most hand the row's content to the base clickListener with a view-type
 * code saying what was tapped. The three switches must stay in step, or a holder is cast to the
 * wrong class.
 */
package com.lorletor.user.adapter.satationLetter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lorletor.user.R;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.model.Care;
import com.lorletor.user.stationletter.model.LetterMsg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedLetterAdapter extends LetterAdapter {
    /**
     * These codes are also the second argument given to clickListener, so the listener sees
     * VIEW_TYPE_SURVEY for both survey and follow-up taps.
     */
    public static final int VIEW_TYPE_ASK = 2;
    public static final int VIEW_TYPE_SURVEY = 3;
    public static final int VIEW_TYPE_EVALUATE = 4;
    public static final int VIEW_TYPE_SYSTEM = 5;
    /**
     * A final int field set from a constant is a constant variable in Java, which lets it serve as
     * a case label beside the static constants.
     */
    public final int viewTypeCare = 1;
    /**
     * Values of the content's "type" field that getItemViewType maps to view types.
     */
    public final String careType = "userCarePage";
    public final String askType = "roundsAsk";
    public final String surveyType = "surveyPush";
    public final String commentsType = "serviceComments";
    public final String replyType = "surveyReply";

    public TypedLetterAdapter(Context context, List<LetterMsg> data) {
        super(context, data);
    }

    private void bindSystemHolder(SystemViewHolder holder, LetterMsg msg) {
        final String content = msg.msgContent;
        // The fixed suffix is four characters and the span colors exactly the last four. For
        // example, a msg of "abc" gives a seven-character string colored from 3 to 7. Changing the
        // suffix length means changing the offset too.
        String msgStr = JsonUtil.getString(content,"msg") + "点击查看";
        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#31c9ba"));
        SpannableStringBuilder sb = new SpannableStringBuilder(msgStr);
        sb.setSpan(foregroundColorSpan, msgStr.length() - 4, msgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.sysView.setText(sb);
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
        // Only the text view is clickable here, not the whole row; the listener gets the raw
        // content with VIEW_TYPE_SYSTEM.
        holder.sysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(content, VIEW_TYPE_SYSTEM);
                }
            }
        });
    }

    private void bindContentHolder(ContentViewHolder holder, LetterMsg msg) {
        final String content = msg.msgContent;
        String title = JsonUtil.getString(msg.msgContent, "msg");
        String name = JsonUtil.getString(msg.doThing, "nickName");
        holder.nameView.setText(name);
        holder.contentView.setText(title);
        // A positive staffUserId loads that user's avatar, falling back to the default doctor head
        // if the load fails. Zero or below shows the default directly, so a recycled row never
        // keeps another sender's picture.
        int staffUserId = JsonUtil.getInt(content,"staffUserId");
        if (staffUserId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffUserId+"")).error(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(content, VIEW_TYPE_SURVEY);
                }
            }
        });
    }

    /**
     * Unlike the other binders, this one sets no row click listener.
     */
    private void bindDoctorCareHolder(DoctorCareViewHolder holder, LetterMsg msg) {
        String content = msg.msgContent;
        // The whole content is parsed into a Care for the care view. The cast requires an Activity
        // context, or binding throws ClassCastException.
        Care care = JsonUtil.fromJson(content, Care.class);
        holder.careView.bindCare((Activity) context,care);
        String name = JsonUtil.getString(msg.doThing, "nickName");
        holder.nameView.setText(name);
        int staffUserId = JsonUtil.getInt(content,"staffUserId");
        if (staffUserId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffUserId+"")).error(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
    }

    private void bindCardHolder(CardViewHolder holder, LetterMsg msg) {
        final String content = msg.msgContent;
        String title = JsonUtil.getString(content, "msg");
        int status = JsonUtil.getInt(content, "status");
        String name = JsonUtil.getString(msg.doThing, "nickName");
        holder.nameView.setText(name);
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
        // An empty title clears msgView, so a reused holder shows no earlier text.
        if (!TextUtils.isEmpty(title)) {
            holder.msgView.setText(title);
        } else {
            holder.msgView.setText("");
        }
        // Ask cards report VIEW_TYPE_ASK with the unmodified content.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(content, VIEW_TYPE_ASK);
                }
            }
        });
        int staffUserId = JsonUtil.getInt(content,"staffUserId");
        if (staffUserId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffUserId+"")).error(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }
    }

    private void bindEvaluateHolder(final GoCardViewHolder holder, LetterMsg msg) {
        String json = msg.msgContent;
        // Adds the message id to the content so the evaluate click handler receives it. If the
        // content is not valid JSON, the exception is printed and the original text goes on
        // without msgId.
        try {
            JSONObject obj = new JSONObject(json);
            obj.put("msgId",msg.msgId);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String content = json;
        // The text is read from the original content and the avatar id from the augmented copy;
        // both hold the same fields apart from msgId.
        String msgStr = JsonUtil.getString(msg.msgContent, "msg");
        String name = JsonUtil.getString(msg.doThing, "nickName");
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
        holder.nameView.setText(name);
        // Both binders that use GoCardViewHolder set goView visibility and the card icon
        // explicitly, so whichever ran last on a holder leaves no state behind.
        holder.goView.setVisibility(View.VISIBLE);
        holder.goView.setText("前往评价>>");
        holder.cardView.setImageResource(R.drawable.icon_card_evaluate);
        holder.cardView.setVisibility(View.VISIBLE);
        holder.msgView.setText(msgStr);
        int staffUserId = JsonUtil.getInt(content,"staffUserId");
        if (staffUserId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffUserId+"")).error(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(content, VIEW_TYPE_EVALUATE);
                }
            }
        });
    }

    private void bindFollowUpHolder(GoCardViewHolder holder, LetterMsg msg) {
        final String content = msg.msgContent;
        final String msgStr = JsonUtil.getString(msg.msgContent, "msg");
        String name = JsonUtil.getString(msg.doThing, "nickName");
        holder.timeView.setText(DateUtils3.formatSmartTime(msg.createTimestamp));
        holder.nameView.setText(name);
        // Hides the link that bindEvaluateHolder shows; taps report VIEW_TYPE_SURVEY, the same
        // code survey rows use.
        holder.goView.setVisibility(View.GONE);
        holder.cardView.setImageResource(R.drawable.icon_card_follow_up);
        holder.cardView.setVisibility(View.VISIBLE);
        holder.msgView.setText(msgStr);
        int staffUserId = JsonUtil.getInt(content,"staffUserId");
        if (staffUserId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffUserId+"")).error(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.icon_doctor_head_80).into(holder.avatarView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(content, VIEW_TYPE_SURVEY);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        // Must agree with getItemLayoutId case by case, since each holder looks up ids in its
        // paired layout; the default pairs TypedMessageViewHolder with item_msg_sys.
        switch (viewType) {
            case viewTypeCare:
                return new DoctorCareViewHolder(itemView);
            case VIEW_TYPE_ASK:
                return new CardViewHolder(itemView);
            case VIEW_TYPE_SURVEY:
                return new ContentViewHolder(itemView);
            case VIEW_TYPE_EVALUATE:
                return new GoCardViewHolder(itemView);
            case VIEW_TYPE_SYSTEM:
                return new SystemViewHolder(itemView);
            default:
                return new TypedMessageViewHolder(itemView);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case viewTypeCare:
                return R.layout.item_msg_doctor_care_voice;
            case VIEW_TYPE_ASK:
                return R.layout.item_msg_doctor_ask;
            case VIEW_TYPE_SURVEY:
                return R.layout.item_msg_suifang;
            case VIEW_TYPE_EVALUATE:
                return R.layout.item_msg_doctor_table;
            case VIEW_TYPE_SYSTEM:
                return R.layout.item_sys;
            default:
                return R.layout.item_msg_sys;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Parses the content on every call, and onBindViewHolder calls it again for each bind. An
        // empty type gives a system row and unknown types fall back to the doctor-care row, so
        // "reviewPush" becomes 1. Only the values 1 to 5 are returned.
        String type = JsonUtil.getString(data.get(position).msgContent, "type");
        if (TextUtils.isEmpty(type)) {
            return VIEW_TYPE_SYSTEM;
        }
        switch (type) {
            case careType:
                return viewTypeCare;
            case askType:
                return VIEW_TYPE_ASK;
            case surveyType:
                return VIEW_TYPE_SURVEY;
            case commentsType:
                return VIEW_TYPE_EVALUATE;
            case roundsFilledType:
                return viewTypeCare;
            // surveyReply shares the system layout, so it shows its msg text followed by the
            // colored suffix.
            case replyType:
                return VIEW_TYPE_SYSTEM;
            default:
                return viewTypeCare;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Switches on the position's type again rather than the holder's. The casts hold because
        // RecyclerView binds a holder only to positions of the view type it was created for. Types
        // outside 1 to 5 get nothing beyond the base call.
        switch (getItemViewType(position)) {
            case viewTypeCare:
                bindDoctorCareHolder((DoctorCareViewHolder) holder, currentMsg);
                break;
            case VIEW_TYPE_ASK:
                bindCardHolder((CardViewHolder) holder, currentMsg);
                break;
            case VIEW_TYPE_SURVEY:
                bindContentHolder((ContentViewHolder) holder, currentMsg);
                break;
            case VIEW_TYPE_EVALUATE:
                bindEvaluateHolder((GoCardViewHolder) holder, currentMsg);
                break;
            case VIEW_TYPE_SYSTEM:
                bindSystemHolder((SystemViewHolder) holder, currentMsg);
                break;
        }
    }
}
