/*
 * Shows system letters in a RecyclerView, every row using one layout and one InfoViewHolder. Each
 * bind takes the title and body from the current message's JSON and the row time from its
 * timestamp.
 */
package com.lorletor.user.adapter.satationLetter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.stationletter.model.LetterMsg;

import java.util.List;

public class SysMsgAdapter extends LetterAdapter {

    public SysMsgAdapter(Context mContext, List<LetterMsg> mList) {
        super(mContext, mList);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new InfoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // After the base binding, the holder is cast to InfoViewHolder, which holds because
        // createViewHolder builds only that type.
        super.onBindViewHolder(holder, position);
        bindSysMsg((InfoViewHolder) holder);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_sys;
    }

    private void bindSysMsg(InfoViewHolder infoHolder) {
        final String msgContentJson = currentMsg.msgContent;
        String title = JsonUtil.getString(msgContentJson, "msgTitle");
        String msgContent = JsonUtil.getString(msgContentJson, "msg");
        infoHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        // The body gets phone-number linking and the indented style; no click listener is set on
        // these rows.
        infoHolder.msgView.setTitle(title).setContent(msgContent).linkifyPhone().applyIndentedStyle();
    }
}
