/*
 * A popup that shows a swipeable pager of zoomable images, one page per URL. setData installs a
 * new adapter, jumps to the start page and returns the dialog, so show can be chained. A tap on
 * any page dismisses the popup.
 */
package com.lorletor.user.widget;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.R;
import com.lorletor.user.UI.AnchoredPopupWindow;
import com.talbetix.imdemo.view.ChatZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

public class ImageGalleryDialog extends AnchoredPopupWindow {

    private ViewPager viewPager;
    private List<String> urls;
    private int startPosition;

    /**
     * Inflates the pager layout without a parent and makes it the popup's content.
     */
    public ImageGalleryDialog(Activity activity) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_viewpager, null);
        setContentView(contentView);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
    }

    /**
     * Until this is called the pager has no adapter and shows no pages; a null list gives zero
     * pages.
     */
    public ImageGalleryDialog setData(List<String> urls, int startPosition) {
        this.urls = urls;
        this.startPosition = startPosition;
        // A new adapter on each call makes the pager read the current list and count again.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(startPosition);
        return this;
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        /**
         * Builds one page. A null entry shows the default image instead of loading a URL.
         * FIT_IF_BIGGER shrinks only images larger than the view.
         */
        public View createPageView(final ViewGroup container, int position) {
            String url = urls.get(position);

            ChatZoomImageView imageView = new ChatZoomImageView(container.getContext());
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

            if (url != null) {
                imageView.setOriginImage(url);
            } else {
                imageView.setImageResource(R.drawable.im_default_image);
            }

            // Both a plain click and a confirmed single tap on the zoom view dismiss the popup.
            imageView.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGalleryDialog.this.dismiss();
                        }
                    }

            );

            imageView.setSingleTapListener(
                    new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                        @Override
                        public void onSingleTapConfirmed() {
                            ImageGalleryDialog.this.dismiss();
                        }
                    }
            );

            // The view itself is returned as the page key, which is why isViewFromObject compares
            // identity and destroyItem removes the same object.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            container.removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
