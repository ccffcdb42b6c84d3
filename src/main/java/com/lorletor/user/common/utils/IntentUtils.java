/*
 * Static helpers that build Intents and start the app's screens, plus the system camera, gallery,
 * dialer and phone. Most methods only set extras under fixed key names and call startActivity, so
 * each receiving screen must read those same keys. A few choose the target from codes:
 * goDataResult maps a record type to a result screen, while goWardRound and goJDPGDetail build H5
 * URLs from UrlUtils prefixes and open them through goWebView. The methods that return a result
 * use startActivityForResult with the caller's requestCode. The camera helpers also return the
 * file path the photo will be written to, and the caller must keep it until that result arrives.
 */
package com.lorletor.user.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.R;
import com.lorletor.user.activity.LoadingActivity;
import com.lorletor.user.activity.MailActivity;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.WebViewActivity;
import com.lorletor.user.activity.login_reg.ForgetPassActivity;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.activity.login_reg.ResetPassActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.jujk.famousteam.DoctorDetailActivity;
import com.lorletor.user.jujk.famousteam.FamousTeamActivity;
import com.lorletor.user.jujk.famousteam.TeamDetailActivity;
import com.lorletor.user.jujk.healthEducation.EduDetailActivity;
import com.lorletor.user.jujk.healthEducation.HealthEducationActivity;
import com.lorletor.user.jujk.healthEducation.Note;
import com.lorletor.user.mine.AboutUsActivity;
import com.lorletor.user.mine.AddFriendActivity;
import com.lorletor.user.mine.AdviceActivity;
import com.lorletor.user.mine.AppointDetailActivity;
import com.lorletor.user.mine.AppointmentActivity;
import com.lorletor.user.mine.DetailInfoNewActivity;
import com.lorletor.user.mine.DevicesActivity;
import com.lorletor.user.mine.FriendDetailActivity;
import com.lorletor.user.mine.MyDevicesActivity;
import com.lorletor.user.mine.MyFoucsActivity;
import com.lorletor.user.mine.MyFriendsActivity;
import com.lorletor.user.mine.MyOrderListActivity;
import com.lorletor.user.mine.MyServiceActivity;
import com.lorletor.user.mine.OrderDetailActivity;
import com.lorletor.user.mine.ServiceActivity;
import com.lorletor.user.mine.ServiceComplaintActivity;
import com.lorletor.user.mine.ServiceComplaintRecordActivity;
import com.lorletor.user.mine.ServiceEvaluateActivity;
import com.lorletor.user.mine.SettingActivity;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.msgcenter.AlbumActivity;
import com.lorletor.user.msgcenter.MsgCenterActivity;
import com.lorletor.user.msgcenter.im.helper.PublicWay;
import com.lorletor.user.record.BreathResultActivity;
import com.lorletor.user.record.CreateHealtyRecordActivity;
import com.lorletor.user.record.EcgResultActivity;
import com.lorletor.user.record.HealthRecordActivity;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.WeightResultActivity;
import com.lorletor.user.record.XTResultActivity;
import com.lorletor.user.record.XYResultActivity;
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.XZResultActivity;
import com.lorletor.user.service.OrderActivity;
import com.lorletor.user.service.PatientServiceActivity;
import com.lorletor.user.service.ServiceCategoryActivity;
import com.lorletor.user.service.ServiceDetailActivity;
import com.lorletor.user.service.ServiceMustFillActivity;
import com.lorletor.user.service.model.ServiceDetail;
import com.ixrelor.imkit.entity.ArticlesEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Has only static methods and no fields; the shared state it touches is the static PublicWay.num
 * and the user returned by UserInfoManager.
 */
public class IntentUtils {

    /**
     * 跳转到测量
     *
     * @param context
     * @param taskId
     * @param kpiCode
     */
    public static void goMeasure(Context context, String taskId, String kpiCode) {
        // The KPI code is mapped through KpiTypeUtil first, so MeasureActivity gets the mapped
        // type under "type", not the raw code. The new-task flag lets a non-Activity Context, such
        // as an application context, start the screen.
        Intent intent = new Intent(context, MeasureActivity.class);
        intent.putExtra("type", KpiTypeUtil.getKpiType(kpiCode));
        intent.putExtra("planTaskId", taskId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳到主页面
     *
     * @param aty
     */
    public static void goMain(Activity aty) {
        Intent intent = new Intent(aty, MainActivity.class);
        aty.startActivity(intent);
        // Finishing the caller after the start takes it off the back stack, so Back from the main
        // screen does not return to it.
        aty.finish();
    }

    /**
     * 跳转到登录页面
     *
     * @param context
     */
    public static void goLogin(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        // Finishing the caller means pressing Back on the login screen does not return to the page
        // that sent the user here.
        context.finish();
    }

    /**
     * 跳转到WebView
     *
     * @param context
     * @param url
     * @param titleName
     */
    public static void goWebView(Context context, String url, String titleName) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The new-task flag lets this be called from a non-Activity Context; the H5 launchers
        // below all pass through here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Concatenating with "" turns a null url or title into the text "null" rather than leaving
        // the extra missing.
        bundle.putString("url", "" + url);
        bundle.putString("titleName", "" + titleName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 注册页面
     *
     * @param context
     */
    public static void goRegister(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult receives the outcome under requestCode; userName travels under
     * the "userName" extra.
     */
    public static void goForgetPass(Activity context, String userName, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ForgetPassActivity.class);
        intent.putExtra("userName", userName);
        context.startActivityForResult(intent, requestCode);
    }

    public static void goChangePass(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ResetPassActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as the one-argument goLogin, but the note is also passed under "relogin_key".
     */
    public static void goLogin(Activity context, String note) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("relogin_key", note);
        context.startActivity(intent);
        context.finish();
    }

    public static void goDialTel(Context context, String telNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no permission,
        // unlike goCallTel below.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goCallTel(Context context, String telNumber) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a granted CALL_PHONE permission the method returns silently: nothing starts and
        // no permission request is made here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(intent);
        }
    }

    /**
     * 直接调用摄像头
     *
     * @return Path of the file image
     */
    public static String loadImgFromCamera(Activity thisContext, int requestCode) {
        // Returns null when the storage path is null, and then no camera is started. Returns ""
        // when any step throws. Otherwise it returns the absolute path of the JPEG the camera is
        // told to write, which the caller keeps to read the photo once the result for requestCode
        // arrives.
        String mPhotoPath = null;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdStatus = AppUtils.getExternalStoragePath();
            if (sdStatus != null) {
                // Photos go under DCIM/Camera in the external storage root; mkdirs also creates
                // any missing parent folders.
                mPhotoPath = sdStatus + File.separator + "DCIM/Camera";
                File file = new File(mPhotoPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File mPhotoFile = new File(file, getPhotoFileName());
                // A file that already has the same timestamped name is reused, not replaced; two
                // captures within one second produce the same name.
                if (!mPhotoFile.exists()) {
                    mPhotoFile.createNewFile();
                }
                mPhotoPath = mPhotoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                // The path is sent under "loadFromPicturePath" as well as through EXTRA_OUTPUT,
                // the standard extra that tells the camera where to write.
                intent.putExtra("loadFromPicturePath", mPhotoPath);
                thisContext.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in mkdirs, createNewFile or the launch ends here, and the "" return tells
            // the caller that no photo path is valid.
            mPhotoPath = "";
        }

        return mPhotoPath;
    }

    /**
     * 直接调用摄像头
     *
     * @param fragment
     * @param requestCode
     * @return
     */
    public static String loadImgFromCamera(BaseFragment fragment, int requestCode) {
        // Same steps and return values as the Activity overload: null without a storage path, ""
        // on failure, the file path otherwise. The result goes to the fragment's onActivityResult.
        String mPhotoPath = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String sdStatus = AppUtils.getExternalStoragePath();
            if (sdStatus != null) {
                mPhotoPath = sdStatus + File.separator + "DCIM/Camera";
                File file = new File(mPhotoPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File mPhotoFile = new File(file, getPhotoFileName());
                if (!mPhotoFile.exists()) {
                    mPhotoFile.createNewFile();
                }
                mPhotoPath = mPhotoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                intent.putExtra("loadFromPicturePath", mPhotoPath);
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPhotoPath = "";
        }
        return mPhotoPath;
    }

    /**
     * The name is the quoted IMG literal, an underscore, the date as eight digits, an underscore,
     * the 24-hour time as six digits, then ".jpg". Because it only goes down to the second,
     * captures in the same second share a name.
     */
    private static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从相册中选取图片
     */
    public static void loadImgFromPhotos(Activity content, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        content.startActivityForResult(intent, requestCode);
    }

    /**
     * 从系统相册
     *
     * @param fragment
     * @param requestCode
     */
    public static void loadImgFromPhotos(BaseFragment fragment, int requestCode) {
        // Same picker as the Activity overload; the result goes to the fragment's
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用自定义相册
     *
     * @param fragment
     * @param requestCode
     */
    public static void loadImgFromAlbum(BaseFragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AlbumActivity.class);
        // PublicWay.num is a static field shared across the app; each call here overwrites it with
        // 9 before the launch, and the value stays set after the call.
        PublicWay.num = 9;
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用自定义相册
     *
     * @param content
     * @param requestCode
     */
    public static void loadImgFromAlbum(Activity content, int requestCode) {
        Intent intent = new Intent(content, AlbumActivity.class);
        // Same shared-field write as the fragment overload, so either entry point leaves
        // PublicWay.num at 9.
        PublicWay.num = 9;
        content.startActivityForResult(intent, requestCode);
    }

    /**
     * 去我的设备
     *
     * @param thisContext
     */
    public static void goMyDevices(Context thisContext) {
        Intent intent = new Intent(thisContext, MyDevicesActivity.class);
        thisContext.startActivity(intent);
    }

    /**
     * 我的好友
     *
     * @param thisContext
     */
    public static void goMyFriends(Context thisContext) {
        Intent intent = new Intent(thisContext, MyFriendsActivity.class);
        thisContext.startActivity(intent);
    }

    /**
     * 添加好友
     *
     * @param thisContext
     */
    public static void goAddFriend(Context thisContext) {
        Intent intent = new Intent(thisContext, AddFriendActivity.class);
        thisContext.startActivity(intent);
    }

    /**
     * 好友详情
     *
     * @param thisContext
     * @param bean
     * @param myConcern
     */
    public static void goFriendDetail(Context thisContext, FriendBean bean, ArrayList<FriendBean> myConcern) {
        // The friend and the myConcern list are passed whole as extras under the keys "bean" and
        // "myConcern".
        Intent intent = new Intent(thisContext, FriendDetailActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("myConcern", myConcern);
        thisContext.startActivity(intent);
    }

    /**
     * 按状态跳转到对应查房H5页面：1 查房详情，0 查房录入
     *
     * @param context
     * @param surveyId
     * @param status
     * @param userId
     * @param moudleName
     */
    public static void goWardRound(Context context, @NonNull String surveyId, @NonNull String status, String userId, String moudleName) {
        // Needs a logged-in user whose permissions are loaded; without them it shows the
        // login-exception toast and opens nothing.
        UserInfo user = UserInfoManager.getUserInfo();
        if (user != null && user.userPermission != null) {
            String url;
            String titleName;
            // Status "1" opens the detail page with the logged-in user's own id as staffUserId;
            // the userId and moudleName arguments are ignored here. A status other than "1" or "0"
            // opens nothing and shows no toast.
            if ("1".equals(status)) {
                url = UrlUtils.H5_DCPG_ASSESSMENT_DETAIL + "recordId=" + surveyId + "&staffUserId=" + user.user.userId;
                titleName = "查房详情";
                goWebView(context, url, titleName);
            } else if ("0".equals(status)) {
                // Example: status "0", surveyId "42" and userId "7" give H5_JDPG_ASSESSMENT_EDIT +
                // "recordId=42&userId=7". A null or empty moudleName falls back to the fixed
                // title.
                url = UrlUtils.H5_JDPG_ASSESSMENT_EDIT + "recordId=" + surveyId + "&userId=" + userId;
                if (TextUtils.isEmpty(moudleName)) {
                    titleName = "查房";
                } else {
                    titleName = moudleName;
                }
                goWebView(context, url, titleName);
            }
        } else {
            ToastUtil.show(context.getString(R.string.login_exception));
        }
    }

    /**
     * 跳转到设备列表页面
     *
     * @param thisContext
     */
    public static void goDevicesList(Activity thisContext, String deviceType) {
        Intent intent = new Intent(thisContext, DevicesActivity.class);
        // The device type reaches DevicesActivity under "deviceType".
        intent.putExtra("deviceType", deviceType);
        thisContext.startActivity(intent);
    }

    /**
     * 跳转到预约详情页面
     *
     * @param context
     * @param orderId
     */
    public static void goAppointDetail(Context context, String orderId) {
        Intent i = new Intent(context, AppointDetailActivity.class);
        Bundle bundle = new Bundle();
        // The order id is stored under "appointId" in a Bundle, which putExtras then merges into
        // the Intent.
        bundle.putSerializable("appointId", orderId);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * 意见反馈页
     *
     * @param context
     */
    public static void goAdvice(Context context) {
        Intent i = new Intent();
        i.setClass(context, AdviceActivity.class);
        context.startActivity(i);
    }

    /**
     * 常见问题
     *
     * @param context
     */
    public static void goService(Context context) {
        Intent i = new Intent();
        i.setClass(context, ServiceActivity.class);
        context.startActivity(i);
    }

    /**
     * 用户联系邮件
     *
     * @param context
     */
    public static void goMail(Context context) {
        Intent i = new Intent();
        i.setClass(context, MailActivity.class);
        context.startActivity(i);
    }

    /**
     * 投诉建议
     *
     * @param context
     */
    public static void goServiceComplaintActivity(Context context) {
        Intent i = new Intent();
        i.setClass(context, ServiceComplaintActivity.class);
        context.startActivity(i);
    }

    /**
     * 投诉建议记录
     *
     * @param context
     */
    public static void goServiceComplaintRecordActivity(Context context) {
        Intent i = new Intent();
        i.setClass(context, ServiceComplaintRecordActivity.class);
        context.startActivity(i);
    }

    /**
     * 服务评价
     *
     * @param context
     * @param userServiceId
     */
    public static void goServiceEvaluateActivity(Context context, String userServiceId) {
        Intent i = new Intent(context, ServiceEvaluateActivity.class);
        // The service id travels under "key_user_service_id".
        i.putExtra("key_user_service_id", userServiceId);
        context.startActivity(i);
    }

    /**
     * 关于我们
     *
     * @param context
     */
    public static void goAboutUs(Context context) {
        Intent i = new Intent();
        i.setClass(context, AboutUsActivity.class);
        context.startActivity(i);
    }

    public static void getOrderDetail(Activity thisContext, String orderId) {
        Intent intent = new Intent(thisContext, OrderDetailActivity.class);
        // Only starts OrderDetailActivity and returns nothing; concatenating with "" turns a null
        // orderId into the text "null".
        intent.putExtra("orderId", "" + orderId);
        thisContext.startActivity(intent);
    }

    /**
     * 我的预约页
     *
     * @param context
     */
    public static void goMyAppoint(Context context) {
        Intent i = new Intent();
        i.setClass(context, AppointmentActivity.class);
        context.startActivity(i);
    }

    /**
     * 我的服务 -- 我的订单
     *
     * @param content
     */
    public static void goMyOrder(Context content) {
        Intent intent = new Intent(content, MyOrderListActivity.class);
        content.startActivity(intent);
    }

    public static void goHealthRecord(Context context, String userId) {
        Intent intent = new Intent(context, HealthRecordActivity.class);
        // The member whose record is shown is passed under "userId".
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * 下订单
     *
     * @param thisContext
     * @param serviceDetail
     * @param upIds
     */
    public static void goPlaceOrder(Activity thisContext, ServiceDetail serviceDetail, String upIds) {
        // serviceDetail and upIds go under "serviceDetail" and the singular key "upId".
        // goFillNeedMsg sends the same pair to ServiceMustFillActivity, so both screens read
        // identical keys.
        Intent intent = new Intent(thisContext, OrderActivity.class);
        intent.putExtra("serviceDetail", serviceDetail);
        intent.putExtra("upId", upIds);
        thisContext.startActivity(intent);
    }

    /**
     * 如果服务需要填表单，跳转到填表单页面
     *
     * @param thisContext
     * @param serviceDetail
     * @param upIds
     */
    public static void goFillNeedMsg(Activity thisContext, ServiceDetail serviceDetail, String upIds) {
        Intent intent = new Intent(thisContext, ServiceMustFillActivity.class);
        intent.putExtra("serviceDetail", serviceDetail);
        intent.putExtra("upId", upIds);
        thisContext.startActivity(intent);
    }

    /**
     * 跳转服务详情
     *
     * @param content
     * @param serviceId
     * @param typeId
     */
    public static void goServiceDetail(Context content, @NonNull String serviceId, String typeId) {
        Intent intent = new Intent(content, ServiceDetailActivity.class);
        intent.putExtra("serviceId", serviceId);
        // typeId is sent under the key "productName", so the receiving screen must read it from
        // that key.
        intent.putExtra("productName",typeId);
        content.startActivity(intent);
    }

    public static void goServiceList(Context content, String[] status, String productTypeId) {
        Intent intent = new Intent(content, PatientServiceActivity.class);
        // The status array and product type id are passed under "status" and "productTypeId".
        intent.putExtra("status", status);
        intent.putExtra("productTypeId", productTypeId);
        content.startActivity(intent);
    }

    public static void goServiceCategoryList(Context content) {
        Intent intent = new Intent(content, ServiceCategoryActivity.class);
        content.startActivity(intent);
    }

    public static void goFamousTeams(Context content) {
        Intent intent = new Intent(content, FamousTeamActivity.class);
        content.startActivity(intent);
    }

    public static void goTeamDetail(Context content, String teamId, String orgName, String teamName) {
        Intent intent = new Intent(content, TeamDetailActivity.class);
        // This overload sends the team id together with the org and team names.
        intent.putExtra("teamId", teamId);
        intent.putExtra("orgName", orgName);
        intent.putExtra("teamName", teamName);
        content.startActivity(intent);
    }

    public static void goTeamDetail(Context content, String orgId, Boolean isFromHomeServiceProdectList) {
        Intent intent = new Intent(content, TeamDetailActivity.class);
        // This overload sends orgId under the same "teamId" key plus a "showMore" flag, so
        // TeamDetailActivity receives either kind of id under one key.
        intent.putExtra("teamId", orgId);
        intent.putExtra("showMore", isFromHomeServiceProdectList);
        content.startActivity(intent);
    }

    public static void goDocDetail(Context content, String staffId) {
        Intent intent = new Intent(content, DoctorDetailActivity.class);
        intent.putExtra("staffId", staffId);
        content.startActivity(intent);
    }

    public static void goNoteDetail(Activity context, Note note) {
        Intent intent = new Intent(context, EduDetailActivity.class);
        // Example: notesId "12" gives BASEHOST_H5_CHART + "jkxjDetail.htm?notesId=12". The title,
        // picture and summary come from the Note, which must not be null.
        String url = UrlUtils.BASEHOST_H5_CHART + "jkxjDetail.htm?notesId=" + note.notesId;
        intent.putExtra("url", url);
        intent.putExtra("title", note.notesTitle);
        intent.putExtra("picUrl", note.image);
        intent.putExtra("description", note.notesSummary);
        context.startActivity(intent);
    }

    public static void goNoteDetail(Context context, String noteId) {
        Intent intent = new Intent(context, EduDetailActivity.class);
        // Builds the same URL form but sends only "url", so the title, picUrl and description
        // extras are absent.
        String url = UrlUtils.BASEHOST_H5_CHART + "jkxjDetail.htm?notesId=" + noteId;
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void goNoteDetail(Context context, ArticlesEntity entity) {
        Intent intent = new Intent(context, EduDetailActivity.class);
        // The new-task flag lets a non-Activity Context start the screen, which the other two
        // goNoteDetail overloads do not allow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The entity supplies its full URL, so no UrlUtils prefix is added here.
        String url = entity.getUrl();
        intent.putExtra("url", url);
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("picUrl", entity.getPicUrl());
        intent.putExtra("description", entity.getDescription());
        context.startActivity(intent);
    }

    public static void goHealthEducation(Context content) {
        Intent intent = new Intent(content, HealthEducationActivity.class);
        content.startActivity(intent);
    }

    public static void goMsgCenter(Context content) {
        // The cast means a non-Activity Context throws ClassCastException before anything starts.
        Activity activity = (Activity) content;
        Intent intent = new Intent(content, MsgCenterActivity.class);
        content.startActivity(intent);
        // Called right after startActivity, so the custom open animation replaces the default
        // transition for this launch.
        activity.overridePendingTransition(R.anim.chat_activity_open, R.anim.chat_activity_normal);
    }

    public static void goMyServices(Context content) {
        Intent intent = new Intent(content, MyServiceActivity.class);
        content.startActivity(intent);
    }

    public static void goMyServices(Context content, boolean isCancel) {
        Intent intent = new Intent(content, MyServiceActivity.class);
        // The flag travels under the key "history".
        intent.putExtra("history", isCancel);
        content.startActivity(intent);
    }


    public static void goMyFoucs(Context content) {
        Intent intent = new Intent(content, MyFoucsActivity.class);
        content.startActivity(intent);
    }

    public static void goSetting(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void goMyDetailInfo(Activity activity, int code) {
        Intent intent = new Intent(activity, DetailInfoNewActivity.class);
        // The result arrives in the caller's onActivityResult under code.
        activity.startActivityForResult(intent, code);
    }

    public static void goMyDetailInfo(Context context) {
        Intent intent = new Intent(context, DetailInfoNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设备结果页
     */
    public static void goDataResult(Context context, String dataType, String id) {
        Intent intent = null;
        // A switch on a String throws NullPointerException when dataType is null. Each known code
        // opens its own result screen with the record id under "testId"; "XL", "SG" and unknown
        // codes leave intent null. Example: "XT" with id "88" opens XTResultActivity with testId
        // "88".
        switch (dataType) {
            case "XY":
                intent = new Intent(context, XYResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XD":
                intent = new Intent(context, EcgResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "HX":
                intent = new Intent(context, BreathResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "OXY":
                intent = new Intent(context, XYangResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "TZ":
                intent = new Intent(context, WeightResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XT":
                intent = new Intent(context, XTResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XZ":
                intent = new Intent(context, XZResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XL":
            case "SG":
                break;
            default:
                break;
        }
        // The null check is what makes unmatched codes a silent no-op: no screen starts and no
        // message is shown.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 设备结果页
     *
     * @param context
     * @param dataType
     * @param id
     * @param sourceDataType 透传 传递过来的检测类型
     * @param sourceId       透传 传递过来的数据ID
     */
    public static void goDataResult(Context context, String dataType, String id, String sourceDataType, String sourceId) {
        // Differs from the three-argument overload in two codes: "HX" also sends isWrite as false,
        // and "XL" is routed by the passed-through source type. A null dataType throws here as
        // well.
        Intent intent = null;
        switch (dataType) {
            case "XY":
                intent = new Intent(context, XYResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XD":
                intent = new Intent(context, EcgResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "HX":
                intent = new Intent(context, BreathResultActivity.class);
                intent.putExtra("testId", id);
                intent.putExtra("isWrite", false);
                break;
            case "OXY":
                intent = new Intent(context, XYangResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "TZ":
                intent = new Intent(context, WeightResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XL":
                // Example: sourceDataType "XD" and sourceId "5" open EcgResultActivity with testId
                // "5", and the XL record's own id is not used. A null or other source type leaves
                // intent null.
                if (sourceDataType != null) {
                    switch (sourceDataType) {
                        case "XD":
                            intent = new Intent(context, EcgResultActivity.class);
                            intent.putExtra("testId", sourceId);
                            break;
                        case "XY":
                            intent = new Intent(context, XYResultActivity.class);
                            intent.putExtra("testId", sourceId);
                            break;
                        default:
                            break;
                    }
                }

                break;
            case "XT":
                intent = new Intent(context, XTResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "XZ":
                intent = new Intent(context, XZResultActivity.class);
                intent.putExtra("testId", id);
                break;
            case "SG":
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到正在测量动画
     */
    public static void goLoading(Context context, int type) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // The int type reaches LoadingActivity under "type".
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 跳转到个人档案创建页面
     *
     * @param context
     * @param id
     * @param userId
     */
    public static void goCreateProfile(Context context, String id, String userId) {
        Intent intent = new Intent(context, CreateHealtyRecordActivity.class);
        // The report id goes under "assessmentReportId" and the user id under "patientId".
        intent.putExtra("assessmentReportId", id);
        intent.putExtra("patientId", userId);
        context.startActivity(intent);
    }

    /**
     * 跳转阶段性评估
     * 1、若获取不到当前用户信息：提示数据错误。
     * 2、JDXPG：状态 0 跳转评估录入，1 提示等待确认总结，4 跳转评估报告
     * 3、JDPG：跳转个人档案创建页面
     * 4、DCPG：状态 1 查看评估详情，否则跳转评估录入
     * 5、其他：提示数据错误
     *
     * @param context
     * @param serviceId
     * @param surveyMoudleName
     * @param userId
     * @param jdpgCurrentTeamAuditStatus
     * @param surveyMoudleCode
     */
    public static void goJDPGDetail(Context context, String serviceId, String surveyMoudleName, String userId, String jdpgCurrentTeamAuditStatus, String surveyMoudleCode) {
        // Only a null user is rejected here, while goWardRound also requires userPermission. The
        // JDXPG status "4" branch reads user.user.userId.
        UserInfo user = UserInfoManager.getUserInfo();
        String url;
        String title;
        if (user == null) {
            ToastUtil.show(context.getString(R.string.data_err));
        } else {
            // JDXPG: status "0" opens the edit page, "1" shows the wait toast and "4" opens the
            // summary; any other status does nothing. Example: status "4" with serviceId "15"
            // gives H5_JDPG_ASSESSMENT_SUMMARY + "recordId=15&operatorUserId=" + the logged-in id
            // + "&type=3".
            if("JDXPG".equals(surveyMoudleCode)){
                if ("0".equals(jdpgCurrentTeamAuditStatus)) {
                    url = UrlUtils.H5_JDPG_ASSESSMENT_EDIT + "recordId=" + serviceId + "&userId=" + userId;
                    if (TextUtils.isEmpty(surveyMoudleName)) {
                        title = "阶段性评估";
                    } else {
                        title = surveyMoudleName;
                    }
                    goWebView(context, url, title);
                } else if ("1".equals(jdpgCurrentTeamAuditStatus)) {
                    ToastUtil.show(context.getString(R.string.jdpg_wait_summary));
                } else if ("4".equals(jdpgCurrentTeamAuditStatus)) {
                    url = UrlUtils.H5_JDPG_ASSESSMENT_SUMMARY + "recordId=" + serviceId + "&operatorUserId=" + user.user.userId + "&type=3";
                    if (TextUtils.isEmpty(surveyMoudleName)) {
                        title = "阶段评估报告";
                    } else {
                        title = surveyMoudleName;
                    }
                    goWebView(context, url, title);
                }
            }else if("JDPG".equals(surveyMoudleCode)){
                // JDPG ignores the status and name; serviceId becomes the report id and userId the
                // patient id in goCreateProfile.
                goCreateProfile(context, serviceId, userId);
                return;
            }else if("DCPG".equals(surveyMoudleCode)){
                // DCPG status "1" opens the detail page with type=1 and a fixed title. Any other
                // status, null included, opens the same edit URL form as JDXPG status "0".
                if("1".equals(jdpgCurrentTeamAuditStatus)){
                    url = UrlUtils.H5_DCPG_ASSESSMENT_DETAIL + "recordId=" + serviceId + "&type=1";
                    title = "评估详情";
                    goWebView(context, url, title);
                }else {
                    url = UrlUtils.H5_JDPG_ASSESSMENT_EDIT + "recordId=" + serviceId + "&userId=" + userId;
                    if (TextUtils.isEmpty(surveyMoudleName)) {
                        title = "评估";
                    } else {
                        title = surveyMoudleName;
                    }
                    goWebView(context, url, title);
                }
            }else {
                // A null or unrecognised module code shows the data-error toast instead of opening
                // anything.
                ToastUtil.show(context.getString(R.string.data_err));
            }
        }
    }
}
