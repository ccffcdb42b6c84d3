/*
 * Base for station-letter lists. It keeps the Context and the message list handed to the shared
 * recycler base, records the message being bound, and declares the view holders and type names its
 * subclasses choose from. A subclass calls super.onBindViewHolder first, then reads currentMsg to
 * fill the holder it built in createViewHolder for the layout it named in getItemLayoutId. Each
 * holder caches its child views once, so binding only sets values.
 */
package com.lorletor.user.adapter.satationLetter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.DoctorCareView;
import com.lorletor.user.UI.InfoTextView;
import com.lorletor.user.stationletter.model.LetterMsg;

import java.util.List;

public abstract class LetterAdapter extends BaseRecyclerAdapter<LetterMsg, RecyclerView.ViewHolder> {
    /**
     * Used here for display metrics and in subclasses for image loading and navigation.
     * TypedLetterAdapter casts it to Activity, so that adapter needs an Activity context.
     */
    protected Context context;
    /**
     * Values of the "type" field inside a message's content; TypedLetterAdapter maps roundsFilled
     * to the doctor-care row.
     */
    public final String roundsFilledType = "roundsFilled";
    public final String reviewPushType = "reviewPush";
    public final String drugPushType = "drugPush";
    public final String healthTestType = "healthTest";
    /**
     * Shared per-bind state holding the message of the row most recently bound. It is only
     * meaningful during that bind call, so click listeners must capture their own copies of the
     * data rather than read this field later.
     */
    protected LetterMsg currentMsg;

    public LetterAdapter(Context context, List<LetterMsg> data) {
        super(data);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set after the base call so a subclass can read it as soon as this method returns;
        // position must lie within data, or the List get throws IndexOutOfBoundsException.
        currentMsg = data.get(position);

    }

    /**
     * Row holder for doctor-care messages; TypedLetterAdapter hands the parsed Care to careView
     * through bindCare and pairs this holder with item_msg_doctor_care_voice.
     */
    class DoctorCareViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        TextView voiceSingleView;
        TextView timeView;
        TextView msgView;
        TextView nameView;
        ImageView avatarView;
        TextView voiceView;
        DoctorCareView careView;

        public DoctorCareViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            voiceSingleView = (TextView) itemView.findViewById(R.id.tv_voice_single);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            msgView = (TextView) itemView.findViewById(R.id.tv_msg);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            voiceView = (TextView) itemView.findViewById(R.id.tv_voice);
            careView = (DoctorCareView) itemView.findViewById(R.id.view_doctor_care);
        }
    }

    /**
     * Row holder for ask cards; its ids must match item_msg_doctor_ask, the layout
     * TypedLetterAdapter pairs with it.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView msgView;
        TextView goView;
        TextView nameView;
        ImageView avatarView;
        ImageView cardView;

        public CardViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            msgView = (TextView) itemView.findViewById(R.id.tv_msg);
            cardView = (ImageView) itemView.findViewById(R.id.iv_card);
            goView = (TextView) itemView.findViewById(R.id.tv_go);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Row holder for plain text messages, paired in TypedLetterAdapter with the item_msg_suifang
     * layout for survey rows.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        TextView nameView;
        ImageView avatarView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Paired with item_msg_doctor_table. Shared by the evaluate and follow-up binders, which
     * differ only in goView visibility, card icon and click code.
     */
    class GoCardViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView msgView;
        ImageView cardView;
        TextView goView;
        TextView nameView;
        ImageView avatarView;

        public GoCardViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            msgView = (TextView) itemView.findViewById(R.id.tv_msg);
            cardView = (ImageView) itemView.findViewById(R.id.iv_card);
            goView = (TextView) itemView.findViewById(R.id.tv_go);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        InfoTextView msgView;
        TextView timeView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            msgView = (InfoTextView) itemView.findViewById(R.id.tv_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }
    }

    /**
     * Built by TypedLetterAdapter's default case together with the item_msg_sys layout.
     */
    class TypedMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView typeView;
        TextView contentView;
        TextView doView;
        TextView timeView;
        LinearLayout contentLayout;
        LinearLayout typeLayout;
        RelativeLayout noteDetailLayout;
        TextView detailView;
        ImageView lineView;

        public TypedMessageViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            typeView = (TextView) itemView.findViewById(R.id.tv_msg_type);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            doView = (TextView) itemView.findViewById(R.id.tv_msg_do);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            noteDetailLayout = (RelativeLayout) itemView.findViewById(R.id.rl_note_detail);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.layout_type);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            lineView = (ImageView) itemView.findViewById(R.id.iv_line);
        }
    }

    class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView introView;
        RelativeLayout detailLayout;
        ImageView imageView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_note_time);
            introView = (TextView) itemView.findViewById(R.id.tv_note_intro);
            titleView = (TextView) itemView.findViewById(R.id.tv_note_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_note_image);
            detailLayout = (RelativeLayout) itemView.findViewById(R.id.rl_note_detail);
        }
    }

    /**
     * Paired in TypedLetterAdapter with item_sys; sysView carries the clickable text.
     */
    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView sysView;

        public SystemViewHolder(View itemView) {
            super(itemView);
            sysView = (TextView) itemView.findViewById(R.id.tv_sys);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before the int cast
     * truncates. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public int dpToPx(float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (value * metrics.density + 0.5f);
    }

    /**
     * Enum constants get ordinals in declaration order, so inserting a constant shifts the ordinal
     * of every later one.
     */
    public enum MESSAGE_TYPE {
        doctor_care,
        health_clock,
        health_plan,
        health_assess,
        health_report,
        system_message,
        invite_message,
        health_classroom,
    }
}
