/*
 * Base for one entry in the chat input panel. It inflates a shared item layout, fills it with the
 * icon and label the subclass supplies, and calls onSelected with the root view when the item is
 * tapped.
 */
package com.talbetix.imdemo.helper.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.user.R;

public abstract class InputProvider implements View.OnClickListener
{
    private View root;
    protected Activity activity;
    ImageView icon;
    TextView label;
    LinearLayout container;

    public InputProvider(Activity activity)
    {
        this.activity = activity;
        // Inflated without a parent. getView returns this root for adapters to place.
        root = LayoutInflater.from(activity).inflate(R.layout.item_inputprovider, null);
        icon = (ImageView) root.findViewById(R.id.iv_input_img);
        label = (TextView) root.findViewById(R.id.tv_input_name);
        container = (LinearLayout) root.findViewById(R.id.ll_input_item);
        // createIcon and createLabel run inside this constructor, before a subclass's own fields
        // are set, so they must not depend on those fields.
        icon.setImageDrawable(createIcon(activity));
        label.setText(createLabel(activity));
        container.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only taps on the item container reach onSelected.
        switch (v.getId())
        {
            case R.id.ll_input_item:
                onSelected(root);
                break;
        }
    }

    public View getView()
    {
        return root;
    }

    @NonNull
    protected abstract Drawable createIcon(Context context);

    @NonNull
    public abstract CharSequence createLabel(Context context);

    protected abstract void onSelected(View container);
}
