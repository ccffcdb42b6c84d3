/*
 * Shows an ad carousel in a ViewPager with one full-bleed ImageView page per ADBean. Glide loads
 * each page's large image. A tap routes by link scheme: http and https links open in a web view,
 * and anything else is parsed into a JumpBean and run as an in-app jump. setAds swaps the list and
 * resizes the page slots together. getPlayTime exposes each ad's display time.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.user.common.bean.JumpBean;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.model.ADBean;

import java.util.List;

public class ADPagerAdapter extends PagerAdapter
{
    private Context context;
    private List<ADBean> ads;
    /**
     * One slot per ad, sized from the current list. getCount reads this length rather than ads,
     * so setAds resizes it to keep the page count in step with the list.
     */
    private ImageView[] pageViews;

    public ADPagerAdapter(Context context, List<ADBean> ads) {
        this.context = context;
        this.ads = ads;
        // ads must be non-null here because its size is read right away. A null list is only
        // handled later, through setAds.
        pageViews = new ImageView[ads.size()];
    }

    @Override
    public int getCount()
    {
        return pageViews == null ? 0 : pageViews.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // position comes from getCount, which is pageViews.length, so it stays inside ads only
        // while both were sized from the same list.
        final ADBean ad = ads.get(position);
        Glide.with(context).load(ad.imgUrlBig).into(view);
        container.addView(view);
        // The new view is kept in its slot. The same instance is returned, which is what lets
        // isViewFromObject use identity.
        pageViews[position] = view;
        pageViews[position].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // web links open in a web view, anything else is an in-app jump
                if (ad.linkUrl.startsWith("http://") || ad.linkUrl.startsWith("https://")) {
                    Navigator.openWebView(context, ad.linkUrl, ad.contentName);
                } else {
                    JumpBean jumpBean = new JumpBean();
                    jumpBean.analysis(ad.linkUrl);
                    jumpBean.jump(context);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    public void setAds(List<ADBean> ads)
    {
        this.ads = ads;
        // A null list gives a null array, so getCount reports 0 pages.
        pageViews = ads == null ? null : new ImageView[ads.size()];
        notifyDataSetChanged();
    }

    /**
     * Returns the ad's playTime, falling back to 3 when there is no list or the index is out of
     * range. For example, getPlayTime(5) on a 5-ad list returns 3.
     */
    public int getPlayTime(int position) {
        if (ads == null || position < 0 || position >= ads.size()) {
            return 3;
        } else {
            return ads.get(position).playTime;
        }
    }
}
