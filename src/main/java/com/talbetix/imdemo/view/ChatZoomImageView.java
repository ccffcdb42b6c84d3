/*
 * A pinch-zoom image view for chat pictures that loads through Glide, either from a plain URL or
 * from an original-image URL sent with a Cookie header built from IMUtil's app name and user id.
 * Both paths fit the image without animation. Each attaches a listener that handles a failed load
 * by showing a centered small default image on a gray background and reporting the failure as
 * handled. Only setImgUrl reads placeholderResId and errorResId.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorletor.user.R;
import com.ixrelor.imkit.util.IMUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.HashMap;
import java.util.Map;

public class ChatZoomImageView extends ImageViewTouch {

    private int placeholderResId = R.drawable.icon_default;// 默认图片资源id
    private int errorResId = 0;// 加载失败图片资源id

    public ChatZoomImageView(Context context) {
        // Passes null attributes to the two-argument super constructor.
        super(context, null);
    }

    public ChatZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgUrl(String url) {
        // The placeholder is set synchronously so the view is not blank while Glide fetches, and a
        // zero id skips it.
        if (placeholderResId != 0) {
            setImageResource(placeholderResId);
        }
        if (errorResId != 0) {
            Glide.with(getContext()).load(url)
                    .dontAnimate().fitCenter().listener(new ImgUrlLoadListener()).into(this);
        } else {
            Glide.with(getContext()).load(url).dontAnimate().fitCenter().error(errorResId)
                    .listener(new ImgUrlLoadListener()).into(this);

        }
    }

    public void setOriginImage(String url) {
        // The uid and app name are read once, when the request is built, so the header carries the
        // values from call time.
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();
        // This anonymous GlideUrl overrides getHeaders so that the fetch for this URL sends the
        // Cookie header.
        GlideUrl glideUrl = new GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // For example, app name "im" and uid "42" give the value "AppName=im;UserName=42".
                headers.put("Cookie", "AppName=" + appName + ";UserName=" + uid);
                return headers;
            }
        };

        // One default drawable serves as both placeholder and error image, and the listener
        // replaces it if the load fails.
        Glide.with(getContext()).load(glideUrl).dontAnimate()
                .placeholder(R.drawable.im_default_image)
                .error(R.drawable.im_default_image)
                .listener(new OriginImageLoadListener()).into(this);
    }

    /**
     * Handles failures of the String-model requests made by setImgUrl.
     */
    class ImgUrlLoadListener implements RequestListener<String, GlideDrawable> {

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            boolean flag = false;
            // A null exception leaves flag false. A non-null one is handled here, and returning
            // true stops Glide from applying its own error drawable.
            if (e != null) {// 加载失败的回调
                flag = true;
                ChatZoomImageView.this.setScaleType(ScaleType.CENTER);
                ChatZoomImageView.this.setBackgroundResource(R.color.gray_df);
                ChatZoomImageView.this.setImageResource(R.drawable.im_default_min_image);
            }
            return flag;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {

            // Returning false lets Glide set the loaded image on the view as usual.
            return false;
        }
    }

    /**
     * Uses the same failure handling as ImgUrlLoadListener, typed for the GlideUrl model built in
     * setOriginImage.
     */
    class OriginImageLoadListener implements RequestListener<GlideUrl, GlideDrawable> {

        @Override
        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
            boolean flag = false;
            if (e != null) {// 加载失败的回调
                flag = true;
                ChatZoomImageView.this.setScaleType(ScaleType.CENTER);
                ChatZoomImageView.this.setBackgroundResource(R.color.gray_df);
                ChatZoomImageView.this.setImageResource(R.drawable.im_default_min_image);
            }
            return flag;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {

            return false;
        }

    }

}
