/*
 * An ImageView with several Glide loading paths for avatars, order images and chat pictures.
 * setImgUrl loads plain URLs with defaults from two mutable ids. The avatar and order loaders
 * apply RoundedCornerTransform with a radius in dp and use a fixed order placeholder.
 * loadScaledImage and setOriginImage fetch through a GlideUrl that adds a Cookie header built from
 * IMUtil's app name and user id. loadScaledImage also resizes the view to a fixed-width box whose
 * height follows the image ratio, up to a cap.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.lorletor.user.R;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkImageView extends ImageView {
    /**
     * setImgUrl shows this synchronously, and zero skips it.
     */
    private int defaultImageId = R.drawable.user_icon;
    private int errorImageId = 0;

    /**
     * The transform and header-based loaders use this as both placeholder and error image,
     * whatever the two setters hold.
     */
    private int defaultOrderImageId = R.drawable.icon_default_order_big;

    public NetworkImageView(Context context) {
        // All constructors chain down to the three-argument one with defStyle 0.
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 默认png图片的资源id
     *
     * @param resId
     */
    public void setDefaultImgId(int resId) {
        this.defaultImageId = resId;
    }

    /**
     * 图片加载错误的png图片资源id
     *
     * @param resId
     */
    public void setErrorImgId(int resId) {
        this.errorImageId = resId;
    }

    public void setImgUrl(String url) {
        // Shows the default image at once, before Glide's request completes.
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        }
        if (errorImageId == 0) {
            Glide.with(getContext()).load(url).fitCenter().into(this);
        } else {
            Glide.with(getContext()).load(url).fitCenter().error(errorImageId).into(this);
        }

    }

    /**
     * 获取通讯录联系人头像
     *
     * @param userName
     * @param radius   5，3
     * @param width
     * @param height
     */
    public void loadAvatarFromUrl(String userName, int radius, int width, int height) {
        // The query carries width, height, a fixed company code and the user name; width and
        // height only shape the URL and do not set the Glide request size.
        StringBuilder urlBuilder = new StringBuilder();
        // The userName value is URL encoded before it is appended to the query.
        urlBuilder.append("http://avatar.example/Base-Module/Annex/Avatar").append("?width").append("=")
                .append(width).append("&height=").append(height).append("&companyCode=sampleco")
                .append("&userName=").append(Uri.encode(userName));

        // The radius is in dp, and RoundedCornerTransform converts it with the system density.
        Glide.with(getContext()).load(urlBuilder.toString()).transform(new RoundedCornerTransform(getContext(), radius)).into(this);
    }

    /**
     * 根据圆角
     *
     * @param url
     * @param radius 圆角大小
     * @param width  默认宽度
     * @param height 默认高度
     */
    public void loadImageWithTransform(String url, int radius, int width, int height) {
        // The image loads at Glide's default size for this view, with corners rounded by radius
        // dp.
        Glide.with(getContext()).load(url).transform(new RoundedCornerTransform(getContext(), radius)).placeholder(defaultOrderImageId)
                .error(defaultOrderImageId).into(this);
    }

    /**
     * 根据屏幕大小
     *
     * @param url
     * @param width  默认宽度
     * @param height 默认高度
     */
    public void loadImageWithSize(String url, int width, int height) {
        // Uses fixed 2 dp corners, and override makes Glide decode at width by height px before
        // rounding.
        Glide.with(getContext()).load(url).transform(new RoundedCornerTransform(getContext(), 2)).placeholder(defaultOrderImageId)
                .error(defaultOrderImageId).override(width, height).into(this);
    }

    /**
     * 设置头像
     *
     * @param url url
     */
    public void loadAvatar(String url, int radius) {
        loadImageWithTransform(url, radius, 100, 100);
    }

    /**
     * 设置头像
     */
    public void setAvatarUrl(String url) {
        // The default avatar corner radius is 3 dp.
        loadAvatar(url, 3);
    }

    /**
     * 给定一个图像的实际宽高，从而生成与该图像比例相同的imageview，在这个imageview中显示图片
     *
     * @param url     原图url
     * @param width
     * @param height
     */
    public void loadScaledImage(String url, int width, int height) {
        // Builds the Cookie header value from the app name and uid read at call time.
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();
        GlideUrl glideUrl = new GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "AppName=" + appName + ";UserName=" + uid);
                return headers;
            }
        };

        // The box limits come from TTDensityUtil.dip2px of 140 and 260.
        int maxWidth = TTDensityUtil.dip2px(getContext(), 140);
        int maxHeight = TTDensityUtil.dip2px(getContext(), 260);
        // Only width is clamped. For example, width 0 and height 300 treat the image as 1 px wide,
        // so the height reaches the cap.
        if (width <= 0) {
            width = 1;
        }
        int imgHeight = maxWidth * height / width;
        if (imgHeight > maxHeight) {
            imgHeight = maxHeight;
        }
        ViewGroup.LayoutParams ll = getLayoutParams();
        ll.height = imgHeight;
        ll.width = maxWidth;
        setLayoutParams(ll);
        // FIT_XY stretches the image to fill the box; the box keeps the image's ratio unless the
        // height was capped.
        setScaleType(ScaleType.FIT_XY);
        Glide.with(getContext()).load(glideUrl).placeholder(defaultOrderImageId)
                .error(defaultOrderImageId).into(this);
    }

    /**
     * 加载原图
     *
     * @param url
     */
    public void setOriginImage(String url) {
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();
        GlideUrl glideUrl = new GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "AppName=" + appName + ";UserName=" + uid);
                return headers;
            }
        };
        // Unlike loadScaledImage, this keeps the view's current layout size.
        Glide.with(getContext()).load(glideUrl)
                .placeholder(defaultOrderImageId).error(defaultOrderImageId).into(this);
    }
}
