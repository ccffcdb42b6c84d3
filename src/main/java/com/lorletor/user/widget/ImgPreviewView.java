/*
 * A thumbnail cell with an optional delete icon. bind chooses which URL to show, loads it with
 * Glide and stores what the click handlers need. Tapping the image opens ImageGalleryDialog on the
 * full URL list at this cell's position. Tapping delete reports the displayed URL to the listener.
 */
package com.lorletor.user.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.user.R;

import java.util.List;

public class ImgPreviewView extends FrameLayout implements View.OnClickListener {

    private ImageView imageView;
    private ImageView deleteView;

    private List<String> urls;
    private int position;
    private Activity activity;
    private OnDeleteListener deleteListener;
    private String currentUrl;

    public ImgPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_img_preview, this);
        imageView = (ImageView) findViewById(R.id.iv_img);
        deleteView = (ImageView) findViewById(R.id.iv_del);
        imageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            // The gallery opens only after bind has supplied a non-null activity and URL list.
            if (activity != null && urls != null) {
                new ImageGalleryDialog(activity).setData(urls, position).show();
            }
        } else if (v == deleteView) {
            if (deleteListener != null) {
                deleteListener.onDelete(currentUrl);
            }
        }
    }

    /**
     * When previewUrls is non-null it supplies the shown and deleted URL, while urls always feeds
     * the gallery; both lists are read at the same position.
     */
    public void bind(List<String> previewUrls, List<String> urls, int position, OnDeleteListener deleteListener, Activity activity) {
        if (previewUrls != null) {
            currentUrl = previewUrls.get(position);
        } else {
            currentUrl = urls.get(position);
        }
        this.urls = urls;
        this.position = position;
        this.activity = activity;
        this.deleteListener = deleteListener;
        // The delete icon is only ever made visible here, never hidden again.
        if (deleteListener != null) {
            deleteView.setVisibility(VISIBLE);
        }

        RequestManager requestManager = Glide.with(activity);
        // The placeholder shows until Glide delivers the image; thumbnail(0.5f) first shows a
        // half-size version.
        imageView.setImageResource(R.drawable.ad_default);
        requestManager.load(currentUrl).thumbnail(0.5f).into(imageView);
    }

    public interface OnDeleteListener {
        void onDelete(String url);
    }
}
