/*
 * Shows a swipeable full-screen gallery over a list of image messages from the intent extra
 * "messageItem", opening at the index in "position". The adapter is attached in initView before
 * the list exists, so getCount reports zero until initData loads the list and notifies the
 * adapter. The pager then moves to the requested page. Each page builds its own zoomable image,
 * choosing the server URL, the file name or the default image, and closes the screen on tap.
 */
package com.talbetix.imdemo.chat;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragmentActivity;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.ChatZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

public class ViewPagerActivity extends BaseFragmentActivity {

    ViewPager mViewPager;
    /**
     * Null until initData runs; the adapter reads this field directly.
     */
    List<MessageItem> messageItemList ;
    int position ;

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SamplePagerAdapter());
    }

    @Override
    protected void initData() {
        messageItemList = getIntent().getParcelableArrayListExtra("messageItem");
        // Defaults to the first page when no position is passed.
        position = getIntent().getIntExtra("position",0);


        if (messageItemList != null ) {
            // Notifying the adapter updates the pager's page count before setCurrentItem; without
            // it the count would still be zero when the pager moves.
            if (mViewPager.getAdapter() != null) {
                mViewPager.getAdapter().notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(position);
        }

    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_viewpager;
    }


    @Override
    public void onClick(View v) {

    }


    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return messageItemList == null ? 0 : messageItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the image view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Builds a new view for each page; this position parameter shadows the activity's
            // field of the same name.
            MessageItem messageItem = messageItemList.get(position);
            ChatZoomImageView iv = new ChatZoomImageView(container.getContext());
            iv.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

            if (messageItem != null) {
                // 从服务器读取
                AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(),
                        AttachMsgContent.class);

                // Uses the same source order as the single preview: server URL from the IM host
                // plus "/launchr" and fileUrl, then the file name, then the default image.
                if (content != null && !TextUtils.isEmpty(content.getFileUrl())) {
                    String url = IMUtil.getInstance().getIMHTTPIP() +
                            "/launchr" + content.getFileUrl();
                    iv.setOriginImage(url);
                } else if (messageItem.getFileName() != null) {
                    iv.setImgUrl(messageItem.getFileName());
                } else {
                    iv.setImageResource(R.drawable.im_default_image);
                }
            }else {
                iv.setImageResource(R.drawable.im_default_image);
            }

            // A click and a single tap both call onBackPressed and close the gallery.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            iv.setSingleTapListener(
                    new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                        @Override
                        public void onSingleTapConfirmed() {
                            onBackPressed();
                        }
                    }
            );

            // Now just add ImageView to ViewPager and return it
            container.addView(iv, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem, so pages the pager drops are taken
            // out of the container.
            container.removeView((View) object);
        }

    }
}
