/*
 * RecyclerView holder for one InputProvider. A click on the whole item view is forwarded to
 * onPluignClick with the provider's content view, the same argument the provider's own click
 * handler passes.
 */
package com.talbetix.imdemo.msgsend.expand;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 更多功能模块ViewHolder
 */
public class InputHolder extends RecyclerView.ViewHolder {

    public InputHolder(View itemView, final InputProvider provider) {
        super(itemView);
        setData(provider);

    }

    private void setData(final InputProvider provider) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.onPluignClick(provider.getContentView());
            }
        });
    }
}
