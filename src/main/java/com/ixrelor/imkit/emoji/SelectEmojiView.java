/*
 * A seven-column grid whose adapter shows one image cell for each face followed by one text cell
 * for delete. A click reaches the listener either as the rendered face for the FACE_NAMES entry at
 * that position or as a delete. The click handler indexes FACE_NAMES while the adapter indexes
 * FACE_IMAGES, so the two arrays line up by position.
 */
package com.ixrelor.imkit.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

/**
 * 表情面板: 每个表情一格, 最后一格为删除
 */
public class SelectEmojiView extends GridView implements AdapterView.OnItemClickListener {

    private OnFaceOprateListener listener;

    public SelectEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new FaceAdapter());
        setOnItemClickListener(this);
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, clicks are dropped.
        if (listener == null) return;
        // Example: with 20 names there are 21 cells; positions 0 to 19 select a face and position
        // 20 is delete.
        if (position < ParseEmojiMsgUtil.FACE_NAMES.length) {
            // getExpressionString turns the face code into the value handed to the listener.
            listener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(getContext(), ParseEmojiMsgUtil.FACE_NAMES[position]));
        } else {
            listener.onFaceDeleted();
        }
    }

    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra cell is for delete.
            return ParseEmojiMsgUtil.FACE_NAMES.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is 40dp tall, converted to pixels for the screen's density.
            int size = TTDensityUtil.dip2px(getContext(), 40);
            View view;
            // convertView is not used here; each call builds a new view.
            if (position < ParseEmojiMsgUtil.FACE_IMAGES.length) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(ParseEmojiMsgUtil.FACE_IMAGES[position]);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view = image;
            } else {
                TextView delete = new TextView(getContext());
                delete.setText("删除");
                delete.setGravity(Gravity.CENTER);
                view = delete;
            }
            // AbsListView.LayoutParams is the params type GridView uses for its child views.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return view;
        }
    }
}
