/*
 * Shows a list of photos in a ViewPager and lets the user toggle the photo on screen in and out of
 * the shared selection list BitmapDecoder.imageItems, with the title bar's right icon acting as
 * its checkbox. initData picks the list to page through from the intent extras, and it relies on
 * initViews having already found tvNum, sendButton and viewPager. Each page change goes through
 * updateCheckState, which stores currentPosition and redraws the icon. onClickRight and the send
 * button both act on that index, and the label and button text show how many photos are selected.
 */
package com.lorletor.user.msgcenter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.msgcenter.im.config.AlbumSettings;
import com.lorletor.user.msgcenter.im.photo.BitmapDecoder;
import com.lorletor.user.msgcenter.im.photo.ImageItem;

import java.util.List;

/**
 * 无圆点的图片墙
 */
public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Starting page index, read from the intent; review mode ignores it and always opens at page
     * 0.
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * When true, the pager pages through a copy of the current selection instead of the album
     * list.
     */
    public static final String EXTRA_REVIEW = "review";
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    /**
     * Index into images of the page on screen; selection and sending read it, so it must stay in
     * step with the pager.
     */
    private int currentPosition;
    private boolean review = false;
    TextView tvNum;
    private Button sendButton;
    List<ImageItem> images;

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    private void initViews() {
        tvNum = ((TextView) findViewById(R.id.tv_num));
        sendButton = ((Button) findViewById(R.id.send_button));
        viewPager = ((ViewPager) findViewById(R.id.gallery01));
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        review = getIntent().getBooleanExtra(EXTRA_REVIEW, false);
        if (review) {
            // Because this is a separate copy, deselecting photos during review does not shrink
            // the list being paged, so page indexes stay valid.
            images = (List<ImageItem>) BitmapDecoder.imageItems.clone();
            currentPosition = 0;
        } else images = AlbumActivity.imageItems;

        // Empty suffix when nothing is selected; otherwise the count in brackets, e.g. two
        // selected gives " (2)" on both views.
        String days = BitmapDecoder.imageItems.size() <= 0 ? "" : " (" + BitmapDecoder.imageItems.size() + ")";
        tvNum.setText(days);
        sendButton.setText("发送" + days);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition);
        // Called explicitly so the icon is right for the opening page, since the pager may not
        // report a selection for the page it already shows, e.g. position 0.
        updateCheckState(currentPosition);
    }

    @Override
    protected void init() {
        initViews();
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_plugin_camera_gallery;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                // With an empty selection, sending adds the photo on screen so the caller never
                // gets an empty result.
                if (BitmapDecoder.imageItems.size() <= 0) {
                    BitmapDecoder.imageItems.add(images.get(currentPosition));
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onClickRight() {
        // The limit is AlbumSettings.maxCount, and it is checked before an unselected item is
        // added.
        if (BitmapDecoder.imageItems.size() >= AlbumSettings.maxCount
                && !BitmapDecoder.imageItems.contains(images.get(currentPosition))) {
            ToastUtil.show("最多上传传九张照片");
            return;
        }
        // An unselected photo is added with its index in images stored in position; an already
        // selected one is removed, and the icon flips to match.
        if (!BitmapDecoder.imageItems.contains(images.get(currentPosition))) {
            ImageItem imageItem = images.get(currentPosition);
            imageItem.position = currentPosition;
            BitmapDecoder.imageItems.add(imageItem);
            viewHeadBar.setRightImageView(R.drawable.icon_ecg_jieguo);
        } else {
            BitmapDecoder.imageItems.remove(images.get(currentPosition));
            viewHeadBar.setRightImageView(R.drawable.icon_unchecked);
        }
        String days = BitmapDecoder.imageItems.size() <= 0 ? "" : " (" + BitmapDecoder.imageItems.size() + ")";
        tvNum.setText(days);
        sendButton.setText("发送" + days);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        updateCheckState(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void updateCheckState(int index) {
        currentPosition = index;
        if (BitmapDecoder.imageItems.contains(images.get(currentPosition))) {
            viewHeadBar.setRightImageView(R.drawable.icon_ecg_jieguo);
        } else {
            viewHeadBar.setRightImageView(R.drawable.icon_unchecked);
        }
    }

    class PhotoPagerAdapter extends PagerAdapter {
        public PhotoPagerAdapter() {
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own ImageView, matching what instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageItem imageItem = images.get(position);
            ImageView imageView = new ImageView(container.getContext());
            if (imageItem != null) {
                String path = imageItem.getImagePath();
                Glide.with(GalleryActivity.this).load(path).into(imageView);
                // -1, -1 means match parent for width and height, so the photo fills the page; for
                // a null item the empty view is returned without being added.
                container.addView(imageView, -1, -1);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
