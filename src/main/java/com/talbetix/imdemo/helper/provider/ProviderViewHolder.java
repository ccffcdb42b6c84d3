/*
 * RecyclerView holder for one input provider: a tap anywhere on the item view calls the provider's
 * onSelected with the provider's own root view.
 */
package com.talbetix.imdemo.helper.provider;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProviderViewHolder extends RecyclerView.ViewHolder
{
    public ProviderViewHolder(View itemView, final InputProvider provider)
    {
        super(itemView);
        bindClick(provider);
    }

    private void bindClick(final InputProvider provider)
    {
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the provider's root view, not the tapped item view, which matches what
                // InputProvider's own click handler passes.
                provider.onSelected(provider.getView());
            }
        });
    }
}
