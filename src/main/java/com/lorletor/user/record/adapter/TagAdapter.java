/*
 * Holds its own list of items for a FlowTag and turns each item into a tag_item view. The tag's
 * text comes from the item when it is a String or a TimeBean. Items come in only through addItems,
 * which appends and calls notifyDataSetChanged, or through replaceItems, which clears first and
 * then goes through addItems. The checked state depends on the index alone and not on the items.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.uimodule.view.FlowTag;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.TimeBean;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements FlowTag.CheckableAdapter {

    private final Context context;
    private final List<T> items;

    public TagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public boolean isChecked(int index) {
        // Even indices count as checked and odd ones do not: with four tags, 0 and 2 are checked
        // while 1 and 3 are not.
        if (index % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view; an item of any other type keeps the layout's default
        // text.
        View contentView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_tag);
        T item = items.get(position);
        if (item instanceof String) {
            tv.setText((String) item);
        }
        if(item instanceof TimeBean){
            tv.setText(((TimeBean) item).name);
        }
        return contentView;
    }

    /**
     * addAll copies the elements into the adapter's own list, so later changes to the passed list
     * are not seen; a null list makes addAll throw NullPointerException.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clearing first makes the new list the whole content, and the single refresh comes from
     * addItems.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        addItems(items);
    }
}
