/*
 * Shows a list of image items as thumbnails, each with a check box. Rows are reused through a
 * ViewHolder. Entries whose path contains "camera_default" show the launcher icon; the others are
 * loaded with Glide. The check state comes from membership in selectedItems. Tapping a row's
 * toggle area hands the inverted state to the registered listener, which decides what changes.
 * Tapping the image opens GalleryActivity at that position with request code 200. The context must
 * be an Activity, and image taps also need it to be a BaseActivity.
 */
package com.lorletor.user.msgcenter.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.msgcenter.GalleryActivity;
import com.lorletor.user.msgcenter.im.photo.ImageItem;
import com.lorletor.user.msgcenter.im.photo.PhotoLoader;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {

    private List<ImageItem> selectedItems;
    private List<ImageItem> items;
    private Context context;
    private DisplayMetrics metrics;
    PhotoLoader imageLoader;
    final String tag = getClass().getSimpleName();
    public interface OnItemCheckListener {
        void onItemCheckChanged(RelativeLayout toggleLayout,int position,boolean isCheck,CheckBox checkBox);
    }
    private OnItemCheckListener listener;

    /**
     * Applies a loaded bitmap only when the path passed as objs[0] equals the ImageView's tag, so
     * a bitmap that arrives after the view has been reused for another path is dropped; a null
     * view or bitmap is logged and ignored.
     */
    PhotoLoader.OnImageLoadListener imageLoadCallback = new PhotoLoader.OnImageLoadListener() {
        @Override
        public void onLoaded(ImageView view, Bitmap bmp, Object... objs) {
            if(view == null || bmp == null) {
                Log.e(tag, "callback, bmp null");
                return;
            }
            String path = (String)objs[0];
            Object imgTag = view.getTag();
            //path匹配时才将bmp设置为相应的view
            if(path != null && path.equals(imgTag)) {
                view.setImageBitmap(bmp);
            } else {
                Log.e(tag, "callback, bmp not match");
            }
        }
    };
    /**
     * The context is cast to Activity to read display metrics, so any other Context throws here;
     * both lists are held by reference and selectedItems is consulted on every bind.
     */
    public PhotoSelectAdapter(Context context, List<ImageItem> items, List<ImageItem> selectedItems) {
        super();
        this.context = context;
        imageLoader = new PhotoLoader();
        this.items = items;
        this.selectedItems = selectedItems;
        metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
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
        // Every row reports id 0, so rows have no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_select_imageview, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.toggle_button);
            holder.toggleLayout = (RelativeLayout) convertView.findViewById(R.id.toggle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The path falls back to the placeholder marker when items is null or shorter than
        // position; any path containing the marker shows the launcher icon instead of loading a
        // file.
        String path ="camera_default";
        if(items != null && items.size() > position){
            path = items.get(position).imagePath;
        }
        if(path.contains("camera_default")){
            holder.imageView.setImageResource(R.mipmap.ic_launcher);
        }else {
            ImageItem imageItem = items.get(position);
            Glide.with(context).load(imageItem.getImagePath()).into(holder.imageView);
        }
        // The position is stored on the views so the click listener can tell which row was tapped;
        // a new listener is set on every bind because it captures this holder's check box.
        holder.checkBox.setTag(position);
        holder.toggleLayout.setTag(position);
        holder.toggleLayout.setOnClickListener(new ItemCheckClickListener(holder.checkBox));
        // Set on every bind from selectedItems.contains, which uses equals, so a recycled row
        // never keeps the previous row's check state.
        if(selectedItems.contains(items.get(position))){
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting BaseActivity receives the gallery result under request code 200; the
                // extra carries the row position.
                Intent intent = new Intent(
                        context,
                        GalleryActivity.class);
                intent.putExtra("position",
                        position);
                ((BaseActivity)context).startActivityForResult(intent,200);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views on convertView's tag, so findViewById runs only when a row is
     * first inflated.
     */
    private class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
        public TextView titleView;
        RelativeLayout toggleLayout;
    }

    private class ItemCheckClickListener implements View.OnClickListener{
        CheckBox checkBox;

        public ItemCheckClickListener(CheckBox checkBox){
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // Reads the row position from the layout's tag and returns without effect if items or
            // the listener is null or the position is out of range; it only passes the negated
            // current state, and the check box itself is left for the listener to change.
            if((v instanceof  RelativeLayout)){
                RelativeLayout relativeLayout = (RelativeLayout)v;
                int i = (Integer) relativeLayout.getTag();
                if (items == null || listener == null || i >= items.size()) {
                    return;
                }
                listener.onItemCheckChanged(relativeLayout,i,!checkBox.isChecked(),checkBox);
            }
        }
    }

    public int dpToPx(int dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * metrics.density + 0.5f);
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }
}
