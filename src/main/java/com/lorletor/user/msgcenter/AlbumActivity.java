/*
 * Shows every photo from the PhotoManager album folders in a grid and lets the user tick photos
 * into BitmapDecoder.imageItems, a static selection list that outlives this screen and is shared
 * with the GalleryActivity preview. The adapter reports each tap through onItemCheckChanged, which
 * edits that list and then refreshes the send and preview buttons and the count label. The screen
 * closes with RESULT_OK from the send button or from a preview that returns OK, and with
 * RESULT_CANCELED from the header's right button. Photos are never placed in the result Intent;
 * the caller reads them from the shared list.
 */
package com.lorletor.user.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.msgcenter.im.adapter.PhotoSelectAdapter;
import com.lorletor.user.msgcenter.im.config.AlbumSettings;
import com.lorletor.user.msgcenter.im.util.PhotoManager;
import com.lorletor.user.msgcenter.im.photo.BitmapDecoder;
import com.lorletor.user.msgcenter.im.photo.ImageItem;
import com.lorletor.user.msgcenter.im.photo.PhotoFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumActivity extends BaseActivity implements PhotoSelectAdapter.OnItemCheckListener {
    public static final int REQUEST_CODE_ALBUM = 100;
    public static final int PREVIEW_REQUEST_CODE = 200;

    /**
     * Flattened list of all photos in display order; the adapter's position values index straight
     * into it.
     */
    public static List<ImageItem> imageItems;
    public static List<PhotoFolder> albumFolders;
    /**
     * Decoded from the launcher icon on every init and kept in a static field.
     */
    public static Bitmap defaultBitmap;

    private GridView gridView;
    private TextView emptyView;
    private PhotoSelectAdapter imageAdapter;
    private Context activityContext;

    private Button okButton, previewButton;
    private TextView countText;
    private PhotoManager photoManager;

    public static final String FROM_ACTIVITY_KEY = "key_from_activity";
    /**
     * Taken from the FROM_ACTIVITY_KEY extra in initViews; it is 0 when the extra is absent.
     */
    private int fromActivity = 0;
    private View bottomLayout;
    private Intent intent;

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // initData uses gridView and emptyView, which init binds through initViews, so it must run
        // after init.
        photoManager = PhotoManager.getInstance();
        photoManager.init(getApplicationContext());
        albumFolders = photoManager.getAlbumFolders(false);

        imageItems = new ArrayList<ImageItem>();

        // Folder images are joined in folder order and then reversed below, so folders [a, b] and
        // [c] give [a, b, c], which the grid shows as [c, b, a].
        for (int i = 0; i < albumFolders.size(); i++) {
            imageItems.addAll(albumFolders.get(i).images);
        }


        gridView.setEmptyView(emptyView);
        Collections.reverse(imageItems); //反转
        // The adapter gets the shared selection list as well as the photos, so it can show which
        // photos are already ticked.
        imageAdapter = new PhotoSelectAdapter(this, imageItems, BitmapDecoder.imageItems);
        gridView.setAdapter(imageAdapter);
        imageAdapter.setListener(this);
        updateSendText();
    }

    @Override
    protected void init() {
        // The selection list is static, so it is emptied here to start each visit with nothing
        // selected.
        BitmapDecoder.imageItems.clear();

        activityContext = AlbumActivity.this;

        initViews();

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // This must follow initViews, because refreshButtons and updateSendText use okButton,
        // previewButton and countText.
        refreshButtons();

        viewHeadBar.setTitle("");
        viewHeadBar.setRightTextView("取消");
        // The header's right view serves as the cancel control that onClickRight handles.
        viewHeadBar.mRightView.setPressed(true);
        viewHeadBar.mRightView.setClickable(true);
        viewHeadBar.mRightView.setEnabled(true);
        viewHeadBar.mRightButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_plugin_camera_album;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview screen can change the shared selection, so the grid and buttons are redrawn
        // whenever this screen comes back.
        if (imageAdapter != null)
            imageAdapter.notifyDataSetChanged();

        refreshButtons();
    }

    private void initViews() {
        intent = this.getIntent();
        intent.getExtras();
        fromActivity = intent.getIntExtra(FROM_ACTIVITY_KEY, 0);
        bottomLayout = this.findViewById(R.id.bottom_layout);

        okButton = (Button) findViewById(R.id.ok_button);
        countText = (TextView) findViewById(R.id.tv_num);
        previewButton = (Button) findViewById(R.id.preview);
        gridView = (GridView) findViewById(R.id.myGrid);
        emptyView = (TextView) findViewById(R.id.myText);

        // The activity is the click listener for both buttons, and onClick tells them apart by
        // view id.
        okButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    /**
     * Returns true only when the item was in the selection; it removes the item and rewrites the
     * count label and send text. The limit branch of onItemCheckChanged uses the result to decide
     * whether to show the limit toast.
     */
    private boolean deselect(ImageItem item) {
        if (BitmapDecoder.imageItems.contains(item)) {
            BitmapDecoder.imageItems.remove(item);
            // With 3 selected the label is " (3)" and the button reads "发送 (3)". With 0 selected
            // the label is empty.
            String countText = BitmapDecoder.imageItems.size() <= 0 ? "" : " (" + BitmapDecoder.imageItems.size() + ")";
            this.countText.setText(countText);
            okButton.setText("发送" + countText);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both buttons are active and coloured only while at least one photo is selected. With nothing
     * selected they are made unclickable and greyed.
     */
    public void refreshButtons() {
        if (BitmapDecoder.imageItems.size() > 0) {
            previewButton.setPressed(true);
            okButton.setPressed(true);
            previewButton.setClickable(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            previewButton.setTextColor(ContextCompat.getColor(AlbumActivity.this, R.color.main_color));
        } else {
            previewButton.setPressed(false);
            previewButton.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            previewButton.setTextColor(Color.parseColor("#E1E0DE"));
        }

        updateSendText();
    }

    private void updateSendText() {
        String countText = BitmapDecoder.imageItems.size() <= 0 ? "" : " (" + BitmapDecoder.imageItems.size() + ")";
        this.countText.setText(countText);
        okButton.setText("发送" + countText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onClickRight() {
        super.onClickRight();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview:
                // Preview opens at the most recently added photo. With 4 selected the index is 3.
                // The empty case falls back to 0, but the button is not clickable then.
                int index = BitmapDecoder.imageItems.size() <= 0 ? 0 : BitmapDecoder.imageItems.size() - 1;
                Intent intent2 = new Intent(activityContext, GalleryActivity.class);
                intent2.putExtra("position", index);
                intent2.putExtra("review", true);
                ((BaseActivity) activityContext).startActivityForResult(intent2, PREVIEW_REQUEST_CODE);
                break;
            case R.id.ok_button:
                // No data is attached to the result, because the caller reads the selection from
                // BitmapDecoder.imageItems.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * position indexes imageItems. refreshButtons runs only in the under-limit branch; in the
     * limit branch deselect updates the labels itself.
     */
    @Override
    public void onItemCheckChanged(RelativeLayout container, int position, boolean isCheck, CheckBox checkBox) {
        // Once the selection has reached AlbumSettings.maxCount, nothing more can be added. The box is
        // forced unchecked, a tap on an already selected photo deselects it, and any other tap
        // shows the limit toast.
        if (BitmapDecoder.imageItems.size() >= AlbumSettings.maxCount) {
            checkBox.setChecked(false);
            if (!deselect(imageItems.get(position))) {
                ToastUtil.show("最多上传传九张照片");
            }
        } else {
            if (isCheck) {
                checkBox.setChecked(true);
                ImageItem item = imageItems.get(position);
                // The grid index is stored on the item before it is added to the shared selection.
                item.position = position;
                BitmapDecoder.imageItems.add(item);
            } else {
                checkBox.setChecked(false);
                // The photo is removed from the selection by list equality, so this is a no-op if
                // it was never selected.
                BitmapDecoder.imageItems.remove(imageItems.get(position));
            }
            refreshButtons();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a preview that returns OK closes the album. Any other result leaves the grid open.
        if (resultCode == RESULT_OK) {
            if (requestCode == AlbumActivity.PREVIEW_REQUEST_CODE) { // 预览
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
