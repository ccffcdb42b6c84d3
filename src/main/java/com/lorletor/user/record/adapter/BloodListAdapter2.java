/*
 * Flattens a list of XTListItem readings into a RecyclerView list in which each new date gets a
 * header row, followed by that date's readings. rebuild derives three lists from source: the
 * distinct dates, the positions of the header rows, and the flat item list with empty placeholders
 * at header positions. getItemViewType, onBindViewHolder and getItemCount all read these lists, so
 * source must change only through setItems, which rebuilds before notifying.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.XTListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodListAdapter2 extends RecyclerView.Adapter<BloodViewHolder> {

    private List<String> dates;
    private Context context;
    private List<XTListItem> source;
    private List<XTListItem> items;
    /**
     * Used both to parse testTime and to format it back. Parsing reads only the leading day and
     * ignores any time that follows, so the result is a plain yyyy-MM-dd string.
     */
    private final SimpleDateFormat dateFormat;
    private List<Integer> parentPositions;
    public static final int TYPE_PARENT = 2;
    public static final int TYPE_CHILD = 3;

    public BloodListAdapter2(Context c, List<XTListItem> s) {

        this.context = c;
        // A private copy, so later changes to the caller's list do not reach the adapter unless
        // setItems is called.
        this.source = new ArrayList<>();

        if (s != null) {
            this.source.addAll(s);
        }

        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        rebuild();
    }

    public void setItems(List<XTListItem> is) {
        this.source.clear();

        if (is != null) {
            this.source.addAll(is);
        } else {
            this.source.clear();
        }

        rebuild();

        notifyDataSetChanged();
    }

    private void rebuild() {

        this.dates = new ArrayList<>();
        this.parentPositions = new ArrayList<>();
        this.items = new ArrayList<>();

        for (int i = 0; i < this.source.size(); i++) {
            XTListItem item = this.source.get(i);
            String dateString = null;
            try {
                dateString = this.dateFormat.format(this.dateFormat.parse(item.testTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date already seen appends the item at the end, under the last header, so source
            // has to be ordered by date for each reading to sit under its own header. A failed
            // parse leaves dateString null, and all such items share one null date.
            if (this.dates.contains(dateString)) {
                items.add(item);
            } else {
                // A header's flat position is the number of headers already added plus the source
                // index; for example, days A, A, B give the rows H(0), a, a, H(3), b.
                parentPositions.add(new Integer(this.dates.size() + i));
                this.dates.add(dateString);
                // The placeholder keeps items aligned with adapter positions and is never bound.
                items.add(new XTListItem());
                items.add(item);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return parentPositions.contains(new Integer(position))? TYPE_PARENT: TYPE_CHILD;
    }

    @Override
    public BloodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_PARENT:
                view = View.inflate(this.context, R.layout.item_bloodlist_parent, null);
                break;
            case TYPE_CHILD:
                view = View.inflate(this.context, R.layout.item_bloodlist_child, null);
                break;
            default:
                break;
        }

        BloodViewHolder holder = new BloodViewHolder(view, viewType, this.context);
        return holder;
    }

    @Override
    public void onBindViewHolder(BloodViewHolder holder, int pos) {
        int viewType = this.getItemViewType(pos);
        // index is -1 for child rows and is only used for header rows.
        int index = parentPositions.indexOf(new Integer(pos));
        switch (viewType) {
            case TYPE_PARENT:
                holder.setDate(this.dates.get(index));
                break;
            case TYPE_CHILD:
                holder.bind(this.items.get(pos));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Each source item is one row, plus one header per distinct date, which equals
        // items.size().
        return source == null ? 0 : (source.size() + dates.size());
    }

}
