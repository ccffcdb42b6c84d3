/*
 * Lists notes, showing each title as plain text and the summary rendered from HTML.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.jujk.healthEducation.Note;

import java.util.List;

public class NoteAdapter extends BaseListAdapter<Note>{

	public NoteAdapter(List<Note> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Note itemBean = datas.get(position);
		// A new row is inflated on every call; the passed convertView is never reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_note, null);
		TextView tvNoteName = (TextView) convertView.findViewById(R.id.tv_note_name);
		TextView tvNoteContent = (TextView) convertView.findViewById(R.id.tv_note_content);
		tvNoteName.setText(itemBean.notesTitle);
		tvNoteContent.setText(Html.fromHtml(itemBean.notesSummary));
		return convertView;
	}

}
