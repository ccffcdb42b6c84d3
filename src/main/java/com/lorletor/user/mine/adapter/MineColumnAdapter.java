/*
 * Binds ColumnBean entries into the rows of a RecyclerView menu on top of BaseRecyclerAdapter. The
 * base class asks getItemLayoutId for the layout and createViewHolder for holders, which delegates
 * to createHolder. bindItem casts its arguments and forwards to bindColumn, which runs the base
 * binding first. Each bean's flags then switch the row's extra icons and divider lines on or off,
 * and taps go to clickListener.
 */
package com.lorletor.user.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.ColumnBean;

import java.util.List;

public class MineColumnAdapter extends BaseRecyclerAdapter {

    public MineColumnAdapter(List datas) {
        super(datas);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        bindColumn((ColumnHolder) holder, (ColumnBean) item, position);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_me_column;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int type) {
        return createHolder(v, type);
    }

    /**
     * Public typed factory that createViewHolder delegates to.
     */
    public ColumnHolder createHolder(View v, int type) {
        return new ColumnHolder(v);
    }

    public void bindColumn(ColumnHolder holder, final ColumnBean column, final int position) {
        // The base class binds first, before this row's own fields are set.
        super.bindItem(holder, column, position);

        holder.nameView.setText(column.itemName);
        holder.iconView.setImageResource(column.icon);
        // nonactivated shows the can-do icon in place of the arrow, so exactly one of the two is
        // visible.
        holder.canDoView.setVisibility(column.nonactivated ? View.VISIBLE : View.GONE);
        holder.arrowView.setVisibility(column.nonactivated ? View.GONE : View.VISIBLE);
        // isHot, topBar and bottomLine each toggle one decoration independently.
        holder.hotView.setVisibility(column.isHot ? View.VISIBLE : View.GONE);
        holder.topLineView.setVisibility(column.topBar ? View.VISIBLE : View.GONE);
        holder.lineView.setVisibility(column.bottomLine ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No tap is reported until a listener is set; the column and position come from
                // bind time.
                if (clickListener != null) {
                    clickListener.onItemClick(column, position);
                }
            }
        });
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    class ColumnHolder extends RecyclerView.ViewHolder {
        ImageView arrowView;
        ImageView canDoView;
        ImageView iconView;
        ImageView hotView;
        TextView nameView;
        View topLineView;
        View lineView;

        public ColumnHolder(View itemView) {
            super(itemView);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            canDoView = (ImageView) itemView.findViewById(R.id.iv_can_do);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            topLineView = itemView.findViewById(R.id.iv_line_bar_top);
            lineView = itemView.findViewById(R.id.iv_line);
        }
    }
}
