/*
 * Shows the current user's profile (avatar, name, sex, masked ID card number, mobile, height and
 * weight) and lets the user change the avatar, mobile, height and weight. initData fetches the
 * user from the server, stores it through UserInfoManager and draws it with showUserInfo, which
 * onResume also calls with whatever userInfo holds at that moment. A new avatar comes from the
 * camera or the gallery and arrives in onActivityResult. PhotoUtils uploads it and reports to
 * uploadCallback, which then has saveUserIcon send the returned image path to the user-info
 * endpoint and persist it. Height and weight are edited in EditHeightActivity and
 * EditWeightActivity, and their results come back through onActivityResult.
 */
package com.lorletor.user.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.CircularImage;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.PhotoUtils;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.popup.ChangeMobilePopup;
import com.lorletor.user.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class DetailInfoNewActivity extends BaseActivity {
    @ViewId(R.id.rl_top)
    private RelativeLayout rl_top;
    @ViewId(R.id.ci_detail_icon)
    private CircularImage ci_detail_icon;// 头像
    @ViewId(R.id.tv_detail_name)
    private TextView tv_detail_name;// 用户名
    @ViewId(R.id.tv_detail_sex)
    private TextView tv_detail_sex;// 性别
    @ViewId(R.id.tv_detail_code)
    private TextView tv_detail_code;// 身份证号
    @ViewId(R.id.tv_phone)
    private TextView tv_phone;// 手机号
    @ViewId(R.id.rl_height)
    private RelativeLayout rl_height;
    @ViewId(R.id.tv_height)
    private TextView tv_height;// 身高
    @ViewId(R.id.rl_weight)
    private RelativeLayout rl_weight;
    @ViewId(R.id.tv_weight)
    private TextView tv_weight;// 体重
    @ViewId(R.id.rl_change_icon)
    private RelativeLayout rl_change_icon;// 修改头像
    @ViewId(R.id.layout_icon)
    private LinearLayout layoutIcon;// 修改头像布局
    @ViewId(R.id.activityDetailInfoNew_tvChangeMobile)
    private TextView tvChangeMobile;// 修改手机号

    // 修改头像
    @ViewId(R.id.btn_cancel)
    private Button btn_cancel;// 取消
    @ViewId(R.id.btn_load_picture)
    private Button btn_load_picture; // 选择本地图片
    @ViewId(R.id.btn_take_photo)
    private Button btn_take_photo;// 拍照修改

    /**
     * Width and height bounds passed to BitmapUtil.getScaledBitmap when a camera photo is scaled
     * before upload.
     */
    private int iconWidth = 200;
    private int iconHeight = 200;
    // 头像上传地址
    private String uploadUrl = ApiConfig.baseUrl + "method=uploadPic&type=userphoto";
    /**
     * Bitmap decoded from the latest camera or gallery result; it is the image that gets uploaded,
     * and it is copied into uploadedBitmap once the upload server accepts it.
     */
    private Bitmap selectedBitmap;
    // 拍照的图片路径
    private String cameraImagePath;
    // 已上传到服务器的头像
    private Bitmap uploadedBitmap = null;
    /**
     * Built once in init and reused for every avatar upload; it reads the upload server's JSON
     * reply, not the user-info update response.
     */
    private ResponseCallback uploadCallback;

    /**
     * The request codes 7, 8, 100 and 8888 are all distinct, which lets onActivityResult route
     * each result to height, weight, gallery or camera handling.
     */
    public static final int takePhotoRequestCode = 8888;// 确定拍照的请求码
    private static final int pickPictureRequestCode = 100;
    private static final int heightRequestCode = 7;// 设置身高
    private static final int weightRequestCode = 8;
    /**
     * Passed as the type to saveUserIcon; only this value makes its success handler store the new
     * image path in userInfo.user.imgUrl.
     */
    private static final int avatarUploadType = 6;// 更新到服务器接口的编码

    /**
     * Both are set in init and used by showUserInfo to load the avatar URL into ci_detail_icon,
     * with the default user_icon drawable given to LoaderOption.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_detail_info_new;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(getString(R.string.title_selfinfo));
        imageLoader = ImageLoader.getInstance();
        displayOptions = LoaderOption.getOptions(R.drawable.user_icon, R.drawable.user_icon,
                R.drawable.user_icon);

        // The upload reply is parsed as JSON, and it only continues when "type" is "success"; its
        // "name" field becomes the imgUrl sent with the user-info update. A body that is not JSON
        // is caught and only logged, so the old avatar stays. An empty body resets the avatar to
        // the default drawable.
        uploadCallback = new ResponseCallback(thisContext, "") {

            @Override
            public void OnSucess(String body, String code, String msg) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json != null && "success".equals(json.opt("type"))) {
                            // 清空头像在缓存中的数据
                            clearImageCache();
                            // 服务器返回的图片路径
                            String imgUrl = json.optString("name");

                            // The update identifies the user by the id and name in the cached
                            // userInfo, so userInfo.user must already be loaded when an upload
                            // completes.
                            RequestParams params = new RequestParams();
                            params.put("userId", "" + userInfo.user.userId);
                            params.put("userName", "" + userInfo.user.userName);
                            params.put("imgUrl", imgUrl);
                            // 修改用户信息
                            saveUserIcon(params, avatarUploadType, PhotoUtils.getUploadedPath(body));
                            // saveUserIcon's success handler draws uploadedBitmap only when it is
                            // non-null, so this assignment is what lets that handler show the
                            // newly uploaded image.
                            uploadedBitmap = selectedBitmap;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply body leaves the avatar view on the default user_icon
                    // drawable.
                    Toast.makeText(DetailInfoNewActivity.this, "", Toast.LENGTH_SHORT).show();
                    ci_detail_icon.setImageResource(R.drawable.user_icon);
                }
            }

            @Override
            public void OnFail(String body, String code) {
                ToastUtil.show("");
            }
        };
    }

    /**
     * 清空头像在缓存中的数据
     */
    private void clearImageCache(){
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
        // cache is cleared on a separate new thread.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(DetailInfoNewActivity.this).clearDiskCache();
            }
        }).start();
    }

    /**
     * 用户信息展示
     */
    private void showUserInfo() {

        // An empty imgUrl shows the default drawable instead of asking ImageLoader to load an
        // empty address.
        if (!TextUtils.isEmpty(userInfo.user.imgUrl)) {
            imageLoader.displayImage(userInfo.user.imgUrl, ci_detail_icon, displayOptions);
        } else {
            ci_detail_icon.setImageResource(R.drawable.user_icon);
        }

        if (!TextUtils.isEmpty(userInfo.user.userName)) {
            tv_detail_name.setText(userInfo.user.userName);
        }

        // When an ID card number is on file, the field stops being clickable, and IdCardUtil masks
        // the number only when it is longer than 15 characters (for example, an 18-character
        // number). When none is on file, tapping the field opens the add-ID-card screen through
        // onClick.
        if (!TextUtils.isEmpty(userInfo.user.idCard)) {
            tv_detail_code.setOnClickListener(null);
            if (userInfo.user.idCard != null && userInfo.user.idCard.length() > 15) {
                tv_detail_code.setText(IdCardUtil.maskIdCard(userInfo.user.idCard));
            }
        } else {
            tv_detail_code.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(userInfo.user.sex)) {
            // Sex codes "1" and "2" and any other non-empty value each set their own label; an
            // empty value leaves the view untouched.
            switch (userInfo.user.sex) {
                case "1":
                    tv_detail_sex.setText("");
                    break;
                case "2":
                    tv_detail_sex.setText("");
                    break;
                default:
                    tv_detail_sex.setText("");
                    break;
            }
        }

        if (!TextUtils.isEmpty(userInfo.user.mobile)) {
            tv_phone.setText(userInfo.user.mobile);
        }
        // Height is stored in metres and shown in whole centimetres. BigDecimal keeps the product
        // exact: "1.15" becomes 115.00 and shows 115. In double arithmetic, 1.15 * 100 is
        // 114.99999999999999, which the int cast would truncate to 114.
        if (!TextUtils.isEmpty(userInfo.user.userHeight)) {
            BigDecimal b = new BigDecimal(userInfo.user.userHeight);
            tv_height.setText("" + (int) b.multiply(new BigDecimal("100")).doubleValue());
        }
        if (!TextUtils.isEmpty(userInfo.user.userWeight)) {
            tv_weight.setText(userInfo.user.userWeight);
        }

        // These listeners are set each time showUserInfo runs (after the fetch and on every
        // onResume); setting a listener again simply replaces the previous one.
        btn_cancel.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_load_picture.setOnClickListener(this);

        rl_top.setOnClickListener(this);
        tvChangeMobile.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        tv_height.setOnClickListener(this);
        rl_weight.setOnClickListener(this);
        tv_weight.setOnClickListener(this);
        rl_change_icon.setOnClickListener(this);
    }

    /**
     * 修改头像
     *
     * @param params
     * @param type      哪个栏目发生的更改
     * @param imageName
     */
    private void saveUserIcon(RequestParams params, final int type, final String imageName) {
        UserRequests.updateUserInfo(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String body, String code, String msg) {
                // An update counts as done only when the response code is exactly "SUCCESS"; any
                // other code shows the server's message and leaves userInfo unchanged.
                if (!"SUCCESS".equals(code)) {
                    ToastUtil.show(msg);
                } else {
                    if (type == avatarUploadType) {
                        userInfo.user.imgUrl = imageName;

                    }
                    // The cached user is saved through UserInfoManager after every successful
                    // update, whatever the type; only the avatar type also changes imgUrl.
                    UserInfoManager.setUserInfo(userInfo);
                    if (uploadedBitmap != null) {
                        ci_detail_icon.setImageBitmap(uploadedBitmap);
                    }
                    ToastUtil.show("");
                }
            }

            @Override
            public void OnFail(String body, String code) {
                ToastUtil.show("");
            }


        }, params);
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Fetches the user for userId. The parsed User replaces userInfo.user and is persisted
        // only when both the parsed user and userInfo are non-null, so a failed parse keeps the
        // cached user. The screen is then redrawn, or only reset to the default avatar when no
        // userInfo exists.
        UserRequests.getUserById(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String body, String code, String msg) {
                User user = JsonParser.parseObject(body, User.class);
                // 刷新用户信息
                if (user != null && userInfo != null) {
                    userInfo.user = user;
                    UserInfoManager.setUserInfo(userInfo);
                }

                // 展示用户信息
                if (userInfo == null) {
                    ci_detail_icon.setImageResource(R.drawable.user_icon);
                } else {
                    showUserInfo();
                }
            }

        }, userId);
    }

    /**
     * 上传本地图片和拍照修改布局
     */
    private void showChangeIconPanel() {
        layoutIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the cached user is reloaded first, because EditHeightActivity and
        // EditWeightActivity save their new values through UserInfoManager before returning.
        if (resultCode == Activity.RESULT_OK) {
            userInfo = UserInfoManager.getUserInfo();
            switch (requestCode) {
                case heightRequestCode:
                    // 更新身高
                    if (data != null) {
                        // The height extra is a whole-centimetre string such as "175", the same
                        // unit showUserInfo displays.
                        tv_height.setText(data.getStringExtra("height"));
                    }
                    break;
                case weightRequestCode:
                    // 更新体重
                    if (data != null) {
                        // The weight extra is the same text the editor stored, such as "62.5".
                        tv_weight.setText(data.getStringExtra("weight"));
                    }
                    break;
                default:
                    break;
            }
        }

        /*
         * 处理拍照完成的结果
         */
        if (requestCode == takePhotoRequestCode && resultCode == Activity.RESULT_OK) {
            // The camera saved the photo to cameraImagePath, which was recorded when the capture
            // started, so the photo is read from that file and scaled to the 200 by 200 bounds. A
            // null bitmap skips the upload but the panel is still hidden.
            selectedBitmap = BitmapUtil.getScaledBitmap(cameraImagePath, iconWidth, iconHeight);
            layoutIcon.setVisibility(View.GONE);
            if (selectedBitmap != null && resultCode == RESULT_OK) {
                //请求网络，传图片
                PhotoUtils.saveAndUpload(uploadCallback, selectedBitmap, uploadUrl);
            }

        } else if (requestCode == pickPictureRequestCode && resultCode == Activity.RESULT_OK
                && data != null) {

            // A gallery result needs the returned Intent, hence the null check on data above; the
            // bitmap is read from it and uploaded the same way as a camera photo.
            selectedBitmap = PhotoUtils.getBitmapFromIntent(data);
            layoutIcon.setVisibility(View.GONE);
            if (selectedBitmap != null && resultCode == RESULT_OK) {
                //请求网络，传图片
                PhotoUtils.saveAndUpload(uploadCallback, selectedBitmap, uploadUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Height and weight open from either their row or their value text; both rl_top and
        // btn_cancel close the avatar panel without starting anything.
        switch (v.getId()) {
            // 修改头像
            case R.id.rl_change_icon:
                showChangeIconPanel();
                break;
            case R.id.activityDetailInfoNew_tvChangeMobile:
                showChangePhonePopup();
                break;
            // Only reachable when no ID card is on file, because showUserInfo registers this
            // listener only in that case.
            case R.id.tv_detail_code:
                // 添加身份证
                Navigator.openAddIdCard(thisContext);
                break;
            case R.id.rl_height:
            case R.id.tv_height:
                startActivityForResult(new Intent(thisContext, EditHeightActivity.class), heightRequestCode);
                break;
            case R.id.rl_weight:
            case R.id.tv_weight:
                startActivityForResult(new Intent(thisContext, EditWeightActivity.class), weightRequestCode);
                break;
            case R.id.rl_top:
            case R.id.btn_cancel:
                layoutIcon.setVisibility(View.GONE);
                break;
            case R.id.btn_load_picture:
                Navigator.pickImage(thisContext, pickPictureRequestCode);

                break;
            case R.id.btn_take_photo:
                // The returned path is where the camera will write the photo; onActivityResult
                // reads it back for takePhotoRequestCode.
                cameraImagePath = Navigator.captureImage(thisContext, takePhotoRequestCode);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so after an editor returns, this redraw
        // uses the userInfo just reloaded there. It also draws the cached user while the fetch
        // started in initData may still be pending.
        showUserInfo();
    }

    /**
     * 展示[修改手机] 弹窗
     */
    private void showChangePhonePopup() {
        // The popup reports the new number through onMobileChanged, which here only updates the
        // displayed text; the popup is centred in tvChangeMobile's window.
        new ChangeMobilePopup(thisContext) {
            @Override
            public void onMobileChanged(String mobile) {
                tv_phone.setText(mobile);
            }
        }.showAtLocation(tvChangeMobile, Gravity.CENTER, 0, 0);
    }
}
