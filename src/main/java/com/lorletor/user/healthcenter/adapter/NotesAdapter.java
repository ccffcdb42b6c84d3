/*
 * Supplies list rows for health-education notes, each showing a Note's title and its summary
 * rendered from HTML markup.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.jujk.healthEducation.Note;

import java.util.List;

public class NotesAdapter extends BAdapter<Note> {


    public NotesAdapter(List<Note> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Note bean = datas.get(position);

        // A fresh row is inflated on every call, with no reuse of convertView.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_note, null);
        TextView tv_note_name = (TextView) convertView.findViewById(R.id.tv_note_name);
        TextView tv_note_content = (TextView) convertView.findViewById(R.id.tv_note_content);
        tv_note_name.setText(bean.notesTitle);
        // Html.fromHtml turns the summary's HTML markup into styled text, so tags display as
        // formatting instead of literal text.
        tv_note_content.setText(Html.fromHtml(bean.notesSummary));
        return convertView;
    }

}
