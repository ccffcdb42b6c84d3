/*
 * Binds Note items into item_edu rows for a list, reusing recycled rows through a ViewHolder
 * stored in each view's tag. Each row shows the publish date, summary and title, and loads the
 * note's image with Universal Image Loader using options built around the bg_default540 drawable.
 * Tapping a row opens the edu detail screen for that note when the adapter's context is an
 * Activity.
 */
package com.lorletor.user.jujk.healthEducation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoteAdapter extends BaseListAdapter<Note> {

	private ImageLoader imageLoader;
	public NoteAdapter(List<Note> list, Context context) {
		super(list, context);
		
		imageLoader = ImageLoader.getInstance();
		imageOptions = LoaderOption.getOptions(R.drawable.bg_default540);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated and its views looked up only when no recycled view is given. Otherwise
		// the holder is read back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_edu, null);
			holder = new ViewHolder();
			
			holder.introView = (TextView) convertView.findViewById(R.id.tv_note_intro);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_note_time);
			holder.titleView	= (TextView) convertView.findViewById(R.id.tv_note_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_note_image);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_note_detail) ;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Note note = getItem(position);
		
		// Concatenating with "" turns a null field into the text "null" instead of passing null to
		// setText.
		holder.dateView.setText(note.publishDate+"");
		holder.introView.setText(note.notesSummary+"");
		holder.titleView.setText(note.notesTitle+"");
		
		// Likewise, a null image becomes the string "null" as the address handed to the loader.
		imageLoader.displayImage(note.image+"", holder.imageView,imageOptions);
		
		// Set again on every bind, so a recycled row opens the note it currently shows rather than
		// an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With a non-Activity context the tap is ignored.
				if (mContext instanceof Activity) {
					Navigator.openEduDetail((Activity) mContext, note);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {

		RelativeLayout detailLayout ;
		TextView dateView ;
		TextView introView ;
		TextView titleView ;
		ImageView imageView ;
	}

	private DisplayImageOptions imageOptions;
}
