/*
 * Shows classroom letters in a list, one row per message. Each row gets a title, description,
 * sender name, time, card image and avatar from the message's JSON fields, and a tap opens an
 * article or class screen. It builds on LetterAdapter, whose onBindViewHolder must run first so
 * currentMsg holds this row's message before any field is read. The tap target comes from the url
 * field, where a notesId parameter wins over a classId parameter.
 */
package com.lorletor.user.adapter.satationLetter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.user.R;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.stationletter.model.LetterMsg;

import java.util.List;

public class ClassroomLetterAdapter extends LetterAdapter {
    public ClassroomLetterAdapter(Context context, List<LetterMsg> data) {
        super(context, data);
    }

    /**
     * Holds the views of one item_msg_classroom row, looked up once when the holder is created so
     * each bind only sets values. Each id must exist in that layout, or findViewById leaves the
     * field null.
     */
    class ClassroomViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView msgView;
        TextView nameView;
        TextView titleView;
        ImageView avatarView;
        ImageView cardView;


        public ClassroomViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            msgView = (TextView) itemView.findViewById(R.id.tv_msg);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            cardView = (ImageView) itemView.findViewById(R.id.iv_card);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        ClassroomViewHolder viewHolder = new ClassroomViewHolder(itemView);

        return viewHolder;
    }

    /**
     * Every row uses this one layout, so the view type passed in is ignored, just as
     * createViewHolder builds a ClassroomViewHolder whatever the type.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_classroom;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // The cast holds because createViewHolder builds only ClassroomViewHolder instances.
        ClassroomViewHolder holder = (ClassroomViewHolder) viewHolder;

        // staffId and the texts come from msgContent, while the sender name comes from the
        // separate doThing JSON string.
        int staffId = JsonUtil.getInt(currentMsg.msgContent,"staffId");
        String name = JsonUtil.getString(currentMsg.doThing, "nickName");
        String title = JsonUtil.getString(currentMsg.msgContent, "msg");
        String detail = JsonUtil.getString(currentMsg.msgContent, "description");
        String image = JsonUtil.getString(currentMsg.msgContent,"picUrl");
        // Final so the click listener below can capture it; the listener keeps this row's url even
        // after currentMsg has moved on to another row.
        final String url = JsonUtil.getString(currentMsg.msgContent,"url");


        holder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        holder.titleView.setText(title);
        holder.msgView.setText(detail);
        holder.nameView.setText(name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notesId is tested first, so a url holding both parameters opens the article
                // screen, and the full url is what gets passed there. A url with neither parameter
                // makes the tap do nothing.
                if (extractNotesId(url) != null) {
                    // 文章详情
                    Navigator.openEduDetailById(context,url);
                }else if (extractClassId(url) != null) {
                    // 课堂详情
                    Navigator.openHealthClassDetail(context, extractClassId(url));
                }
            }
        });

        // The card is set on every bind, to the picUrl or to the placeholder, so a recycled row
        // never keeps the previous message's picture. The placeholder also stands in when picUrl
        // fails to load.
        if (TextUtils.isEmpty(image)) {
            Glide.with(context).load(R.drawable.ic_xuanjiao).into(holder.cardView);
        }else {
            Glide.with(context).load(image).error(R.drawable.ic_xuanjiao).into(holder.cardView);
        }

        // A positive staffId loads that staff member's avatar, keyed by the id as text (42 becomes
        // "42"). Zero or below shows the system icon, which is also the fallback when loading
        // fails.
        if (staffId > 0) {
            Glide.with(context).load(UserRequests.getUserImageDesc(staffId+"")).error(R.drawable.im_xitong).into(holder.avatarView);
        }else {
            Glide.with(context).load(R.drawable.im_xitong).into(holder.avatarView);
        }
    }

    /**
     * Returns the value after the first "classId=", up to the next "&" if any, so
     * "a?classId=12&x=1" gives "12". A url ending in "classId=" gives "", which is non-null
     * and still counts as a match.
     */
    private String extractClassId(String url) {
        String id = null;
        String flag = "classId=";
        if (url.contains(flag)) {
            int indexStart = url.indexOf(flag);
            id = url.substring(indexStart + flag.length()).split("&")[0];
        }
        return id;
    }
    /**
     * Returns everything after the first "notesId=", like extractClassId but keeping any later parameters.
     */
    private String extractNotesId(String url) {
        String id = null;
        String flag = "notesId=";
        if (url.contains(flag)) {
            int indexStart = url.indexOf(flag);
            id = url.substring(indexStart + flag.length());
        }
        return id;
    }
}
