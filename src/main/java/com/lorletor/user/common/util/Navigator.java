/*
 * Static helpers that build an Intent for one screen of the app, attach the extras that screen
 * reads by string key, and start it from the caller's Context, Activity or BaseFragment. The class
 * keeps no fields of its own. Its only side effects beyond starting screens are the shared
 * AlbumSettings.maxCount set by the album launchers, preference maps written through PrefsUtils by
 * three launchers, and one ActionStats event. Some methods route by a code: the result and record
 * launchers switch on a test code, and the assessment launchers choose a web page URL from
 * ApiConfig and hand it to openWebView. Methods that set FLAG_ACTIVITY_NEW_TASK can start from any
 * Context, while the picker and camera helpers start for a result so the caller gets the outcome
 * under the requestCode it passed.
 */
package com.lorletor.user.common.util;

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

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.activity.CrashActivity;
import com.lorletor.user.activity.DragImageActivity;
import com.lorletor.user.activity.GuidePage;
import com.lorletor.user.activity.LoadingActivity;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.WebViewActivity;
import com.lorletor.user.activity.login_reg.AddIdCardActivity;
import com.lorletor.user.activity.login_reg.ForgetPassActivity;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.activity.login_reg.ResetPassActivity;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.appoint.AppointSuccessActivity;
import com.lorletor.user.attendance.IntegralRewardsDialogActivity;
import com.lorletor.user.attendance.MemberRankActivity;
import com.lorletor.user.attendance.MyIntegralActivity;
import com.lorletor.user.attendance.SignDialogActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.groupsport.GroupSportActivity;
import com.lorletor.user.groupsport.RuningActivity;
import com.lorletor.user.groupsport.SetTargetTZActivity;
import com.lorletor.user.groupsport.StepPraiseActivity;
import com.lorletor.user.groupsport.StepRecordActivity;
import com.lorletor.user.groupsport.TargetTZActivity;
import com.lorletor.user.groupsport.WeightPkActivity;
import com.lorletor.user.healthcenter.TodayTaskActivity;
import com.lorletor.user.healthcenter.WeightEstimationActivity;
import com.lorletor.user.healthclass.activity.HealthClassCollectActivity;
import com.lorletor.user.healthclass.activity.HealthClassDetailActivity;
import com.lorletor.user.healthclass.activity.HealthClassJingpinActivity;
import com.lorletor.user.healthclass.activity.HealthClassListActivity;
import com.lorletor.user.healthclass.activity.HealthClassSearchActivity;
import com.lorletor.user.jujk.famousteam.DoctorDetailActivity;
import com.lorletor.user.jujk.famousteam.FamousTeamActivity;
import com.lorletor.user.jujk.famousteam.TeamDetailActivity;
import com.lorletor.user.jujk.healthEducation.EduDetailActivity;
import com.lorletor.user.jujk.healthEducation.HealthEducationActivity;
import com.lorletor.user.jujk.healthEducation.Note;
import com.lorletor.user.mine.AboutUsActivity;
import com.lorletor.user.mine.AddFriendActivity;
import com.lorletor.user.mine.AdviceActivity;
import com.lorletor.user.mine.AdvisoryListActivity;
import com.lorletor.user.mine.AppointDetailActivity;
import com.lorletor.user.mine.AppointmentActivity;
import com.lorletor.user.mine.BindBraceletActivity;
import com.lorletor.user.mine.ChooseBraceletActivity;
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
import com.lorletor.user.mine.SubServiceDetailActivity;
import com.lorletor.user.mine.bean.AdRecord;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.msgcenter.AlbumActivity;
import com.lorletor.user.msgcenter.ChatRecordActivity;
import com.lorletor.user.msgcenter.MsgCenterActivity;
import com.lorletor.user.msgcenter.im.config.AlbumSettings;
import com.lorletor.user.record.BloodGlucoseRecordActivity;
import com.lorletor.user.record.BreathResultActivity;
import com.lorletor.user.record.CreateHealtyRecordActivity;
import com.lorletor.user.record.EcgResultActivity;
import com.lorletor.user.record.HealthRecordActivity;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.RecordHistoryActivity;
import com.lorletor.user.record.WeightResultActivity;
import com.lorletor.user.record.XLResultActivity;
import com.lorletor.user.record.XTLargeCurveActivity;
import com.lorletor.user.record.XTResultActivity;
import com.lorletor.user.record.XYResultActivity;
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.XZResultActivity;
import com.lorletor.user.record.guidance.GuidanceBaseActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.service.OrderActivity;
import com.lorletor.user.service.SearchServiceActivity;
import com.lorletor.user.service.ServiceListActivity;
import com.lorletor.user.service.ServiceMustFillActivity;
import com.lorletor.user.service.ServiceQRcodeActivity;
import com.lorletor.user.service.ShopDetailActivity;
import com.lorletor.user.service.ShopMallActivity;
import com.lorletor.user.service.model.ServiceDetail;
import com.lorletor.user.stationletter.activity.MailInfoDetailActivity;
import com.lorletor.user.stationletter.activity.MailMsgActivity;
import com.lorletor.user.stationletter.activity.MailNotificationActivity;
import com.lorletor.user.stationletter.activity.MedicationActivity;
import com.lorletor.user.stationletter.model.MedicneMsg;
import com.ixrelor.imkit.entity.ArticlesEntity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Navigator {

    /**
     * Starts XTLargeCurveActivity with the curve url and a type string. setFlags replaces any
     * flags already on the Intent, and FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * non-Activity Context such as the application context, which Android can otherwise reject.
     */
    public static void openLargeCurve(Context context, String url, String type) {
        Intent intent = new Intent(context, XTLargeCurveActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen as the three-argument overload but writes no "type" extra at all, so
     * the receiver sees a missing key rather than a null type.
     */
    public static void openLargeCurve(Context context, String url) {
        Intent intent = new Intent(context, XTLargeCurveActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Routes to one of two history screens by the raw type code the caller passes.
     */
    public static void openRecordHistory(Context context, String userId, String type) {
        // The literal is compared first, so a null type falls through to the generic branch
        // instead of throwing. The "XT" path starts BloodGlucoseRecordActivity with no extras at
        // all: neither userId nor the converted type is attached in this branch.
        if ("XT".equals(type)) {
            Intent xtIntent = new Intent(context, BloodGlucoseRecordActivity.class);
            xtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(xtIntent);
            return;
        }
        Intent intent;
        intent = new Intent(context, RecordHistoryActivity.class);
        intent.putExtra("userId", userId);
        // The code is converted by KpiTypeUtil.getKpiType before it is stored, so
        // RecordHistoryActivity receives the converted value, not the code the caller passed.
        intent.putExtra("type", KpiTypeUtil.getKpiType(type));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openBindBracelet(Context context, String type) {
        Intent intent = new Intent(context, BindBraceletActivity.class);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openChooseBracelet(Context context) {
        Intent intent = new Intent(context, ChooseBraceletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWeightEstimation(Context context) {
        Intent intent = new Intent(context, WeightEstimationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passes the test id of an existing result so the screen can show that one record.
     */
    public static void openXlResult(Context context, String testId) {
        Intent intent = new Intent(context, XLResultActivity.class);
        intent.putExtra("testId", testId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openHealthClassJingpin(Context context) {
        Intent intent = new Intent(context, HealthClassJingpinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openHealthClassCollect(Context context) {
        Intent intent = new Intent(context, HealthClassCollectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openHealthClassSearch(Context context) {
        Intent intent = new Intent(context, HealthClassSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * classId picks the class whose detail is shown.
     */
    public static void openHealthClassDetail(Context context, String classId) {
        Intent intent = new Intent(context, HealthClassDetailActivity.class);
        intent.putExtra("classId", classId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts with no flags, so callers should pass an Activity Context; the same holds for every
     * launcher here that takes a Context and neither sets nor adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openSetTargetTz(Context context) {
        context.startActivity(new Intent(context, SetTargetTZActivity.class));
    }

    public static void openWeightPk(Context context) {
        context.startActivity(new Intent(context, WeightPkActivity.class));
    }

    /**
     * The three weights go in as double extras, so the receiver must read them as doubles; a read
     * of the same key as float or int does not match the stored type and yields the default.
     */
    public static void openTargetTz(Context context, double initTZ, double nowTZ, double aimTZ) {
        Intent intent = new Intent(context, TargetTZActivity.class);
        intent.putExtra("initTZ", initTZ);
        intent.putExtra("nowTZ", nowTZ);
        intent.putExtra("aimTZ", aimTZ);
        context.startActivity(intent);
    }

    public static void openSubServiceDetail(Context context, String serviceDetId) {
        Intent intent = new Intent(context, SubServiceDetailActivity.class);
        intent.putExtra("serviceDetId", serviceDetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Like openRecordHistory, converts the caller's type code through KpiTypeUtil before storing
     * it, and sends it alongside planTaskId.
     */
    public static void openMeasure(Context context, String planTaskId, String type) {
        Intent it = new Intent(context, MeasureActivity.class);
        it.putExtra("type", KpiTypeUtil.getKpiType(type));//体征类型
        it.putExtra("planTaskId", planTaskId);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Starts MainActivity and then finishes the caller, so back from the main screen does not
     * return to the finished screen. No flags are set, so any activities below the caller in the
     * task stay where they are.
     */
    public static void returnToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // addFlags keeps any flags already on the Intent, unlike the setFlags calls elsewhere; on
        // a fresh Intent the two give the same result.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as returnToMain but also sends the page index the caller chose under the "page" key.
     */
    public static void openMainPage(Activity activity, int page) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("page", page);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Alias that behaves exactly like returnToMain.
     */
    public static void openMainPage(Activity activity) {
        returnToMain(activity);
    }

    /**
     * Alias that behaves exactly like backToLogin.
     */
    public static void openLoginPage(Activity activity) {
        backToLogin(activity);
    }

    /**
     * Starts GuidePage with no flags and, unlike the login and main launchers, leaves the caller
     * running.
     */
    public static void openGuidePage(Context context, int type) {
        Intent intent = new Intent(context, GuidePage.class);
        // type is read by GuidePage: 1 goes on to login, 2 to the main page.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Starts LoginActivity and finishes the caller; reLogin does the same but adds a relogin_key
     * extra.
     */
    public static void backToLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }


    /**
     * Packs url and titleName into a Bundle that is merged into the Intent extras, with NEW_TASK
     * so it can start from any Context.
     */
    public static void openWebView(Context activity, String url, String titleName) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Concatenating with "" turns a null argument into the four-character text "null", so the
        // receiver never gets a null string under these keys; an empty argument stays empty.
        bundle.putString("url", "" + url);
        bundle.putString("titleName", "" + titleName);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same as openWebView plus a showTitle flag; when openWebView is used instead the receiver
     * finds no showTitle key and falls back to its own default.
     */
    public static void openWebViewWithTitle(Context activity, String url, String titleName, boolean showTitle) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("url", "" + url);
        bundle.putString("titleName", "" + titleName);
        bundle.putBoolean("showTitle", showTitle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * An empty Intent with setClass is equivalent to the two-argument Intent constructor used
     * elsewhere.
     */
    public static void openRegister(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts ForgetPassActivity for a result with userName prefilled; the outcome returns to the
     * caller's onActivityResult under requestCode.
     */
    public static void openForgetPassForResult(Activity activity, String userName, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ForgetPassActivity.class);
        intent.putExtra("userName", userName);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openResetPass(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ResetPassActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns to LoginActivity with a key that tells it why the user is sent back, and finishes
     * the caller so back cannot reach it.
     */
    public static void reLogin(Activity activity, String key) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("relogin_key", key);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 拨打电话
     *
     * @param context   上下文
     * @param telephone 手机号码
     */
    public static void dialPhone(Context context, String telephone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed and the user still presses call.
        Intent calIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
        calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(calIntent);
    }

    /**
     * 直接打电话
     *
     * @param context   上下文
     * @param telephone 手机号码
     */
    public static void callPhone(Context context, String telephone) {
        // ACTION_CALL places the call at once, which needs the CALL_PHONE runtime permission.
        Intent calIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
        calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The permission is only checked, never requested. When it is not granted the method
        // returns without starting anything and without telling the caller, so a caller that needs
        // feedback must check or request CALL_PHONE itself first.
        int selfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (selfPermission == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(calIntent);
        }
    }

    /**
     * @param requestCode 请求码
     * @return 拍照临时文件路径, 空字符串表示启动失败
     */
    public static String captureImage(Activity activity, int requestCode) {
        // Three outcomes: the absolute path of the prepared file when the camera was launched,
        // null when AppUtils.getExternalStoragePath returns null and nothing is launched, and an
        // empty string when any step throws. Callers therefore need to check for both null and
        // empty before using the result.
        String photoFileName = "";
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String picturePath = AppUtils.getExternalStoragePath();// 获取sdcard根目录
            if (picturePath == null) {
                // A null storage root yields null, not the empty string, and skips the camera
                // launch.
                photoFileName = null;
            } else {
                // The photo goes into DCIM/Camera under the storage root; a root of /sdcard, for
                // example, gives /sdcard/DCIM/Camera.
                picturePath = picturePath + File.separator + "DCIM/Camera";
                File picDir = new File(picturePath);// 存放照片的常见存放文件夹
                if (!picDir.exists()) {// 如果没有，则进行创建
                    // mkdirs also creates missing parents; its boolean result is not checked, so
                    // if it fails, createNewFile below throws and the catch turns the result into
                    // an empty string.
                    picDir.mkdirs();
                }

                // The name comes from createImageFileName and has one-second resolution.
                File photoFile = new File(picDir, createImageFileName());
                // An existing file with the same name, as when two captures fall in the same
                // second, is reused rather than replaced, and the same path is handed to the
                // camera again.
                if (!photoFile.exists()) {// 如果没有，则创建新的空白文件
                    photoFile.createNewFile();
                }
                // The path is returned so the caller can find the image in this file once the
                // result arrives, since EXTRA_OUTPUT asks the camera to write there.
                photoFileName = photoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));// 拍照后存放照片的地方
                intent.putExtra("loadFromPicturePath", photoFileName);// 临时存放照片路径
                // The result comes back to the activity's onActivityResult under requestCode.
                activity.startActivityForResult(intent, requestCode);// 跳转完拍照，返回并携带信息
            }
        } catch (Exception e) {
            // Any exception, such as an IOException from createNewFile or a failure to find an app
            // that handles the capture action, ends up here and turns the return value into an
            // empty string.
            e.printStackTrace();
            photoFileName = "";
        }
        return photoFileName;
    }

    /**
     * @param requestCode 请求码
     * @return 拍照临时文件路径, 空字符串表示启动失败
     */
    public static String captureImageFromFragment(BaseFragment activity, int requestCode) {
        // Same steps and return values as captureImage, but the camera is started through the
        // given BaseFragment's startActivityForResult instead of an Activity's. The Intent is
        // built before the try block, which does not change the outcome.
        String photoFileName = "";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String picturePath = AppUtils.getExternalStoragePath();// 获取sdcard根目录
            if (picturePath == null) {
                // As in captureImage, a missing storage root returns null and launches nothing.
                photoFileName = null;
            } else {
                picturePath = picturePath + File.separator + "DCIM/Camera";
                File picDir = new File(picturePath);// 存放照片的常见存放文件夹
                if (!picDir.exists()) {// 如果没有，则进行创建
                    picDir.mkdirs();
                }

                File photoFile = new File(picDir, createImageFileName());
                if (!photoFile.exists()) {// 如果没有，则创建新的空白文件
                    photoFile.createNewFile();
                }
                photoFileName = photoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));// 拍照后存放照片的地方
                intent.putExtra("loadFromPicturePath", photoFileName);// 临时存放照片路径
                // The result is delivered through the fragment under requestCode, not through the
                // host Activity's own request.
                activity.startActivityForResult(intent, requestCode);// 跳转完拍照，返回并携带信息
            }
        } catch (Exception e) {
            e.printStackTrace();
            photoFileName = "";
        }
        return photoFileName;
    }


    /**
     * Builds a name from the current time: the literal IMG, quoted so the formatter does not read
     * its letters as pattern fields, an underscore, the date as yyyyMMdd, another underscore, the
     * time as HHmmss in 24-hour form, and a .jpg suffix. SimpleDateFormat uses the device's
     * default locale and time zone.
     */
    private static String createImageFileName() {
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        String dateTimeString = dateFormat.format(date);
        String imageFileName = dateTimeString + ".jpg";
        return imageFileName;
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same picker request as pickImage, started through the fragment so the result comes back to
     * it.
     */
    public static void pickImageFromFragment(BaseFragment activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the Intent from the fragment's getContext(), so the fragment must be attached to a
     * host when this is called.
     */
    public static void openAlbumFromFragment(BaseFragment activity, int requestCode) {
        Intent intent = new Intent(activity.getContext(), AlbumActivity.class);
        // maxCount is a static field shared across the app, so this line sets a limit of 9 for the
        // next album session and overwrites whatever limit another caller set before.
        AlbumSettings.maxCount = 9;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Same shared limit of 9 as the fragment variant; it is set before the start call so the
        // value is already in place when AlbumActivity is created.
        AlbumSettings.maxCount = 9;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMyDevices(Context context) {
        context.startActivity(new Intent(context, MyDevicesActivity.class));
    }

    public static void openMyFriends(Context context) {
        context.startActivity(new Intent(context, MyFriendsActivity.class));
    }

    public static void openAddFriend(Context context) {
        context.startActivity(new Intent(context, AddFriendActivity.class));
    }

    /**
     * bean and the myConcern list travel as extras; ArrayList is Serializable, so the list is
     * stored through the Serializable overload of putExtra.
     */
    public static void openFriendDetail(Context activity, FriendBean bean, ArrayList<FriendBean> myConcern) {
        Intent intent = new Intent(activity, FriendDetailActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("myConcern", myConcern);
        activity.startActivity(intent);
    }

    /**
     * Takes an Activity rather than a Context and starts with no flags.
     */
    public static void openDevices(Activity activity, String deviceType) {
        Intent intent = new Intent(activity, DevicesActivity.class);
        intent.putExtra("deviceType", deviceType);
        activity.startActivity(intent);
    }

    public static void openAppointDetail(Context context, String appointId) {
        Intent intent = new Intent(context, AppointDetailActivity.class);
        Bundle bundle = new Bundle();
        // A String is Serializable, so putSerializable accepts it and the id is stored under
        // appointId in the Bundle.
        bundle.putSerializable("appointId", appointId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAdvice(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AdviceActivity.class);
        activity.startActivity(intent);
    }

    public static void openService(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ServiceActivity.class);
        activity.startActivity(intent);
    }

    public static void openMailMsg(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MailMsgActivity.class);
        activity.startActivity(intent);
    }

    /**
     * type and status both go through to MailInfoDetailActivity unchanged; status is an int extra,
     * so the receiver must read it as an int.
     */
    public static void openMailInfoDetail(Context activity, String type, int status) {
        Intent intent = new Intent(activity, MailInfoDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        activity.startActivity(intent);
    }

    /**
     * The request code is fixed at 1, so the caller's onActivityResult must match on 1 and cannot
     * tell this result apart from any other request it starts with code 1.
     */
    public static void openMailNotificationForResult(Activity activity, int status, String typeCode) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("typeCode", typeCode);
        intent.setClass(activity, MailNotificationActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    public static void openMedication(Context activity, List<MedicneMsg.DrugListBean> list) {
        Intent intent = new Intent(activity, MedicationActivity.class);
        // The cast requires a List that implements Serializable, such as ArrayList; any other
        // implementation makes the cast throw ClassCastException before the screen starts.
        intent.putExtra("list", (Serializable) list);
        activity.startActivity(intent);
    }

    public static void openServiceComplaint(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ServiceComplaintActivity.class);
        activity.startActivity(intent);
    }

    public static void openServiceComplaintRecord(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ServiceComplaintRecordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stores the id under key_user_service_id, the same key openServiceEvaluateWithMsg uses before
     * it adds msgId.
     */
    public static void openServiceEvaluate(Context activity, String userServiceId) {
        Intent intent = new Intent(activity, ServiceEvaluateActivity.class);
        intent.putExtra("key_user_service_id", userServiceId);
        activity.startActivity(intent);
    }

    public static void openServiceEvaluateWithMsg(Context activity, String userServiceId, String msgId) {
        Intent intent = new Intent(activity, ServiceEvaluateActivity.class);
        intent.putExtra("key_user_service_id", userServiceId);
        intent.putExtra("msgId", msgId);
        activity.startActivity(intent);
    }

    public static void openAdvisoryList(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvisoryListActivity.class);
        activity.startActivity(intent);
    }

    public static void openAboutUs(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

    public static void openOrderDetail(Activity activity, String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // Appending "" turns a null orderId into the text "null", so the extra is never a null
        // string.
        intent.putExtra("orderId", orderId + "");
        activity.startActivity(intent);
    }

    /**
     * The only launcher in the mine group that sets NEW_TASK, so it can start from a non-Activity
     * Context.
     */
    public static void openAppointment(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AppointmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openMyOrderList(Context activity) {
        activity.startActivity(new Intent(activity, MyOrderListActivity.class));
    }

    /**
     * userId selects whose health record is shown.
     */
    public static void openHealthRecord(Context activity, String userId) {
        Intent intent = new Intent(activity, HealthRecordActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * 直接下单购买的界面
     */
    public static void openOrder(Activity activity, ServiceDetail serviceDetail, String upId) {
        // Delegates with a null recommendUserId, which is still written as an extra, so the
        // receiver finds the key present with a null value.
        openOrderWithRecommend(activity, serviceDetail, upId, null);
    }

    /**
     * 直接下单购买的界面
     *
     * @param recommendUserId 推荐的好友用户id
     */
    public static void openOrderWithRecommend(Activity activity, ServiceDetail serviceDetail, String upId,
                                              String recommendUserId) {
        // Carries a whole ServiceDetail object. openOrderWithPriceAndRecommend reaches the same
        // OrderActivity with a price and raw strings instead, so OrderActivity sees either
        // serviceDetail or the price keys, depending on which path was used.
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("serviceDetail", serviceDetail);
        intent.putExtra("upId", upId);
        intent.putExtra("recommendUserId", recommendUserId);
        activity.startActivity(intent);
    }

    /**
     * 直接下单购买的界面
     *
     * @param orderBusinessDets 业务数据
     * @param needMsgData       需要填写的信息
     */
    public static void openOrderWithPrice(Activity activity, String upId, String orderBusinessDets,
                                          String needMsgData, double price) {
        // Delegates with a null recommendUserId, written as a present key with a null value.
        openOrderWithPriceAndRecommend(activity, upId, orderBusinessDets, needMsgData, price, null);
    }

    /**
     * 直接下单购买的界面
     *
     * @param orderBusinessDets 业务数据
     * @param needMsgData       需要填写的信息
     * @param recommendUserId   推荐的好友用户id
     */
    public static void openOrderWithPriceAndRecommend(Activity activity, String upId, String orderBusinessDets,
                                                      String needMsgData, double price, String recommendUserId) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("upId", upId);
        intent.putExtra("orderBusinessDets", orderBusinessDets);
        intent.putExtra("needMsgData", needMsgData);
        // price is stored as a double, so the receiver must read it as a double.
        intent.putExtra("price", price);
        intent.putExtra("recommendUserId", recommendUserId);
        activity.startActivity(intent);
    }

    /**
     * 必填资料的服务界面
     */
    public static void openMustFillService(Activity activity, ServiceDetail serviceDetail, String upId) {
        // Sends the same serviceDetail and upId keys as openOrderWithRecommend, but to
        // ServiceMustFillActivity.
        Intent intent = new Intent(activity, ServiceMustFillActivity.class);
        intent.putExtra("serviceDetail", serviceDetail);
        intent.putExtra("upId", upId);
        activity.startActivity(intent);
    }

    /**
     * 打开详情h5界面
     */
    public static void openServiceWebUrl(Context context, @NonNull String upId, String title) {
        // Builds the detail URL by appending upId and fromapp=Y with '&' to
        // ApiConfig.SERVICE_DETAIL_URL, then opens it in ShopDetailActivity with upId also passed
        // on its own. For upId "42" the appended part is "&upId=42&fromapp=Y".
        openShopDetail(context, ApiConfig.SERVICE_DETAIL_URL + "&upId=" + upId + "&fromapp=Y", upId);
    }

    /**
     * Builds the same URL and opens the same screen as the three-argument overload.
     */
    public static void openServiceWebUrl(Context context, @NonNull String upId, String title, String doctorId) {
        openShopDetail(context, ApiConfig.SERVICE_DETAIL_URL + "&upId=" + upId + "&fromapp=Y", upId);
    }

    /**
     * 状态筛选的产品列表
     *
     * @see ServiceListActivity
     */
    public static void openServiceList(Context context, String[] status, String productTypeId, String categoryName) {
        Intent intent = new Intent(context, ServiceListActivity.class);
        Bundle bundle = new Bundle();
        // status is stored only when non-null, so a null array leaves the key absent;
        // productTypeId and categoryName are always written, even when null.
        if (status != null) {
            bundle.putStringArray("status", status);
        }
        bundle.putString("productTypeId", productTypeId);
        bundle.putString("categoryName", categoryName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 根据产品类型
     */
    public static void openServiceListByCategory(Context context, String productTypeId, String categoryName) {
        // Passes no status filter, so the list screen gets only the type id and the category name.
        openServiceList(context, (String[]) null, productTypeId, categoryName);
    }

    /**
     * Writes only classify, so status, productTypeId and categoryName are all absent for this
     * entry path.
     */
    public static void openServiceListByClassify(Context context, String classify) {
        Intent intent = new Intent(context, ServiceListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("classify", classify);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开商品列表
     */
    public static void openShopMall(Context context) {
        // Fixed configuration: a title, loadLocation true, the URL from ApiConfig.SHOP_MALL_URL
        // and canBack true. openDoctorServiceMall uses the same four keys with a different title
        // and URL, and openStaffServiceMall turns loadLocation off.
        Intent intent = new Intent(context, ShopMallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", "服务");
        bundle.putBoolean("loadLocation", true);
        bundle.putString("url", ApiConfig.SHOP_MALL_URL);
        bundle.putBoolean("canBack", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openFamousTeam(Context context) {
        context.startActivity(new Intent(context, FamousTeamActivity.class));
    }

    public static void openTeamDetail(Context context, String teamId, String orgName, String deptName) {
        Intent intent = new Intent(context, TeamDetailActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("orgName", orgName);
        // deptName is stored under the key teamName, so the receiver reads it by that name.
        intent.putExtra("teamName", deptName);
        context.startActivity(intent);
    }

    public static void openTeamDetailWithMore(Context context, String teamId, Boolean showMore) {
        Intent intent = new Intent(context, TeamDetailActivity.class);
        intent.putExtra("teamId", teamId);
        // Because showMore is a boxed Boolean, this resolves to the Serializable overload of
        // putExtra; a null argument is allowed and is stored as a null value under showMore.
        intent.putExtra("showMore", showMore);
        context.startActivity(intent);
    }

    public static void openDoctorDetail(Context context, String staffId) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("staffId", staffId);
        context.startActivity(intent);
    }

    public static void openEduDetail(Activity activity, Note note) {
        Intent intent = new Intent(activity, EduDetailActivity.class);
        // note must be non-null. The URL joins ApiConfig.BASE_H5_URL, the jkxjDetail.htm page and
        // notesId, so notesId "7" gives BASE_H5_URL + "jkxjDetail.htm?notesId=7".
        intent.putExtra("url", ApiConfig.BASE_H5_URL + "jkxjDetail.htm?notesId=" + note.notesId);
        intent.putExtra("title", note.notesTitle);
        intent.putExtra("picUrl", note.image);
        intent.putExtra("description", note.notesSummary);
        activity.startActivity(intent);
    }

    /**
     * Sends only the URL, so title, picUrl and description are absent, unlike openEduDetail and
     * openEduArticle.
     */
    public static void openEduDetailById(Context context, String notesId) {
        Intent intent = new Intent(context, EduDetailActivity.class);
        intent.putExtra("url", ApiConfig.BASE_H5_URL + "jkxjDetail.htm?notesId=" + notesId);
        context.startActivity(intent);
    }

    /**
     * article must be non-null; its four fields fill the same keys openEduDetail fills from a
     * Note, and NEW_TASK allows a non-Activity caller.
     */
    public static void openEduArticle(Context context, ArticlesEntity article) {
        Intent intent = new Intent(context, EduDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", article.getUrl());
        intent.putExtra("title", article.getTitle());
        intent.putExtra("picUrl", article.getPicUrl());
        intent.putExtra("description", article.getDescription());
        context.startActivity(intent);
    }

    public static void openHealthEducation(Context context) {
        context.startActivity(new Intent(context, HealthEducationActivity.class));
    }

    public static void openMsgCenter(Context context, String oppositeName) {
        // Casts context to Activity up front, so an application or service Context throws
        // ClassCastException before anything starts.
        Activity activity = ((Activity) context);
        Intent intent = new Intent(context, MsgCenterActivity.class);
        intent.putExtra("oppositeName", oppositeName);
        context.startActivity(intent);
        // overridePendingTransition must come right after startActivity to replace that
        // transition's default animation with the chat open animation.
        activity.overridePendingTransition(R.anim.chat_activity_open, R.anim.chat_activity_normal);
    }

    public static void openChatRecord(Context context, AdRecord adRecord) {
        Intent intent = new Intent(context, ChatRecordActivity.class);
        // Single-record entry path: the whole AdRecord goes under "record", while
        // openGroupChatRecord reaches the same screen with groupId and nickName instead.
        intent.putExtra("record", adRecord);
        context.startActivity(intent);
    }

    /**
     * 打开群聊信息界面
     */
    public static void openGroupChatRecord(Context activity, String groupId, String name) {

        // Group path: no "record" extra is present, so ChatRecordActivity has to tell the two
        // entry paths apart by which keys exist.
        Intent intent = new Intent(activity, ChatRecordActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("nickName", name);
        activity.startActivity(intent);

    }

    public static void openMyService(Context context) {
        context.startActivity(new Intent(context, MyServiceActivity.class));
    }

    /**
     * 打开我的历史服务
     *
     * @param historyState 如果需要打开历史
     */
    public static void openMyServiceHistory(Context context, boolean historyState) {
        // openMyService starts the same screen without the "history" key, so the receiver's
        // default applies there.
        Intent intent = new Intent(context, MyServiceActivity.class);
        intent.putExtra("history", historyState);
        context.startActivity(intent);
    }

    public static void openMyFocus(Context context) {
        context.startActivity(new Intent(context, MyFoucsActivity.class));
    }

    public static void openSetting(Context activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * The edited details come back to the caller's onActivityResult under requestCode;
     * openDetailInfo starts the same screen without a result.
     */
    public static void openDetailInfoForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DetailInfoNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDetailInfo(Context context) {
        context.startActivity(new Intent(context, DetailInfoNewActivity.class));
    }

    /**
     * Maps a test code to its result screen and passes testId. Switching on a String throws
     * NullPointerException when testCode is null.
     */
    public static void openResultByType(Context context, String testCode, String testId) {
        Intent intent = null;
        // Seven codes are handled. For example "XD" with testId "t1" starts EcgResultActivity with
        // testId "t1"; any other code, such as "XL", leaves intent null, unlike
        // openResultByTypeAndSub.
        switch (testCode) {
            case "XY":
                intent = new Intent(context, XYResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XD":
                intent = new Intent(context, EcgResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "HX":
                intent = new Intent(context, BreathResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "OXY":
                intent = new Intent(context, XYangResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "TZ":
                intent = new Intent(context, WeightResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XZ":
                intent = new Intent(context, XZResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XT":
                intent = new Intent(context, XTResultActivity.class);
                intent.putExtra("testId", testId);
                break;
        }
        // An unmatched code starts nothing and gives no feedback.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Same mapping as openResultByType, except that "HX" also sets isWrite and "XL" is resolved by
     * a nested switch on typeCode. A null testCode throws here too.
     */
    public static void openResultByTypeAndSub(Context context, String testCode, String testId, String typeCode, String subId) {
        Intent intent = null;
        switch (testCode) {
            case "XY":
                intent = new Intent(context, XYResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XD":
                intent = new Intent(context, EcgResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "HX": {
                intent = new Intent(context, BreathResultActivity.class);
                intent.putExtra("testId", testId);
                // isWrite false is sent only on this path; openResultByType leaves it absent so
                // the receiver's default applies.
                intent.putExtra("isWrite", false);
            }
            break;
            case "OXY":
                intent = new Intent(context, XYangResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "TZ":
                intent = new Intent(context, WeightResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XL":
                // For "XL" the screen is chosen by typeCode and the id passed is subId, not
                // testId: typeCode "XY" with subId "s9" starts XYResultActivity with testId "s9".
                // typeCode is null-checked first because switching on a null String would throw; a
                // null or unmatched typeCode starts nothing.
                if (typeCode != null) {
                    switch (typeCode) {
                        case "XY":
                            intent = new Intent(context, XYResultActivity.class);
                            intent.putExtra("testId", subId);
                            break;
                        case "XD":
                            intent = new Intent(context, EcgResultActivity.class);
                            intent.putExtra("testId", subId);
                            break;
                    }
                }
                break;
            case "XZ":
                intent = new Intent(context, XZResultActivity.class);
                intent.putExtra("testId", testId);
                break;
            case "XT":
                intent = new Intent(context, XTResultActivity.class);
                intent.putExtra("testId", testId);
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * openType goes through under "type" as an int.
     */
    public static void openLoading(Context context, int openType) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra("type", openType);
        context.startActivity(intent);
    }

    /**
     * Starts record creation for one assessment report and patient; openAssessment reaches it for
     * the JDPG type.
     */
    public static void openCreateHealthRecord(Context context, String assessmentReportId, String patientId) {
        Intent intent = new Intent(context, CreateHealtyRecordActivity.class);
        intent.putExtra("assessmentReportId", assessmentReportId);
        intent.putExtra("patientId", patientId);
        context.startActivity(intent);
    }

    /**
     * 跳转评估详情界面
     *
     * @param assessmentReportId 评估报告id
     * @param title              评估详情界面标题
     * @param pastName           用户id
     * @param isEntityUser       状态, 为null时按"0"处理
     * @param typeCode           服务的类型编码
     */
    public static void openAssessment(Context context, String assessmentReportId, String title, String pastName, String isEntityUser, String typeCode) {
        // Reads the current user first; without one it shows the data_err toast and returns before
        // any branch runs.
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo == null) {
            ToastUtil.show(context.getString(R.string.data_err));
            return;
        }
        // A null status is treated as "0", which picks the assessment page in both the JDXPG and
        // the DCPG branches.
        if (isEntityUser == null) {
            isEntityUser = "0";
        }
        // Three statuses are handled: "0" opens ASSESSMENT_URL with recordId and userId set to
        // pastName, "1" shows the jdpg_wait_summary toast, and "4" opens ASSESSMENT_REPORT_URL
        // with the current user's id as operatorUserId and type=3. Any other status does nothing.
        if ("JDXPG".equals(typeCode)) {
            if ("0".equals(isEntityUser)) {
                // The query text is appended straight after the base; assessmentReportId "r1" with
                // pastName "u2" gives ASSESSMENT_URL + "recordId=r1&userId=u2".
                String url = ApiConfig.ASSESSMENT_URL + "recordId=" + assessmentReportId + "&userId=" + pastName;
                // An empty or null title falls back to a built-in default title; the same fallback
                // repeats in the other web branches.
                if (TextUtils.isEmpty(title)) {
                    openWebView(context, url, "阶段性评估");
                } else {
                    openWebView(context, url, title);
                }
            } else if ("1".equals(isEntityUser)) {
                ToastUtil.show(context.getString(R.string.jdpg_wait_summary));
            } else if ("4".equals(isEntityUser)) {
                // userInfo.user is dereferenced only on this path, so it must be set whenever a
                // status of "4" can arrive.
                String url = ApiConfig.ASSESSMENT_REPORT_URL + "recordId=" + assessmentReportId + "&operatorUserId=" + userInfo.user.userId + "&type=3";
                if (TextUtils.isEmpty(title)) {
                    openWebView(context, url, "阶段评估报告");
                } else {
                    openWebView(context, url, title);
                }
            }
        } else if ("JDPG".equals(typeCode)) {
            // Uses neither the status nor the title; pastName is passed on as patientId.
            openCreateHealthRecord(context, assessmentReportId, pastName);
        } else if ("DCPG".equals(typeCode)) {
            // In DCPG only "1" opens ASSESSMENT_DETAIL_URL with type=1 and a fixed title; every
            // other status, including a null mapped to "0", opens the assessment page.
            if ("1".equals(isEntityUser)) {
                String url = ApiConfig.ASSESSMENT_DETAIL_URL + "recordId=" + assessmentReportId + "&type=1";
                openWebView(context, url, "评估详情");
            } else {
                String url = ApiConfig.ASSESSMENT_URL + "recordId=" + assessmentReportId + "&userId=" + pastName;
                if (TextUtils.isEmpty(title)) {
                    openWebView(context, url, "评估");
                } else {
                    openWebView(context, url, title);
                }
            }
        } else {
            // An unrecognised or null typeCode shows the data_err toast and opens nothing.
            ToastUtil.show(context.getString(R.string.data_err));
        }
    }

    /**
     * 打开查房评价
     */
    public static void openRoomAssessment(Context context, @NonNull String assessmentReportId, @NonNull String originName, String pastName, String title) {
        UserInfo userInfo = UserInfoManager.getUserInfo();
        // Both the user and userPermission must be present, otherwise the login_exception toast is
        // shown and nothing opens.
        if (userInfo == null || userInfo.userPermission == null) {
            ToastUtil.show(context.getString(R.string.login_exception));
            return;
        }
        // originName "0" opens the assessment page for pastName; every other value opens
        // ASSESSMENT_DETAIL_URL with the current user's id as staffUserId and a fixed title. The
        // @NonNull annotations are lint hints and add no runtime check, so a null originName also
        // takes the second branch.
        if ("0".equals(originName)) {
            String url = ApiConfig.ASSESSMENT_URL + "recordId=" + assessmentReportId + "&userId=" + pastName;
            if (TextUtils.isEmpty(title)) {
                openWebView(context, url, "查房");
            } else {
                openWebView(context, url, title);
            }
        } else {
            String url = ApiConfig.ASSESSMENT_DETAIL_URL + "recordId=" + assessmentReportId + "&staffUserId=" + userInfo.user.userId;
            openWebView(context, url, "查房详情");
        }
    }

    /**
     * source goes through unchanged so GuidanceBaseActivity knows where it was opened from.
     */
    public static void openGuidance(Context context, String source) {
        Intent intent = new Intent(context, GuidanceBaseActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public static void openSearchService(Context context) {
        context.startActivity(new Intent(context, SearchServiceActivity.class));
    }

    public static void openSearchServiceFiltered(Context context, String orgId, String deptId, String typeId) {
        Intent intent = new Intent(context, SearchServiceActivity.class);
        Bundle bundle = new Bundle();
        // Each filter is stored only when non-empty, so null and "" both leave its key absent, and
        // deptId goes under the key depId. For example ("o1", "", "t3") stores orgId o1 and
        // productTypeId t3 only.
        if (!TextUtils.isEmpty(orgId)) {
            bundle.putString("orgId", orgId);
        }
        if (!TextUtils.isEmpty(deptId)) {
            bundle.putString("depId", deptId);
        }
        if (!TextUtils.isEmpty(typeId)) {
            bundle.putString("productTypeId", typeId);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openHealthClassList(Context context) {
        context.startActivity(new Intent(context, HealthClassListActivity.class));
    }

    public static void openTodayTask(Context context) {
        context.startActivity(new Intent(context, TodayTaskActivity.class));
    }

    public static void openDragImage(Activity activity, String url) {
        Intent intent = new Intent(activity, DragImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Replaces the default transition with the zoom-in and zoom-out pair; like openMsgCenter,
        // this must run right after startActivity.
        activity.overridePendingTransition(R.anim.chat_button_zoom_in, R.anim.chat_button_zoom_out);
    }

    /**
     * 崩溃界面
     */
    public static void openCrash(Context context) {
        // NEW_TASK lets this start from a non-Activity Context.
        Intent intent = new Intent(context, CrashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApplyAppoint(Context context) {
        context.startActivity(new Intent(context, ApplyAppointActivity.class));
    }

    /**
     * 打开生成二维码界面
     */
    public static void openQrCode(Context context, String shareLink, String productName, double productPrice) {
        // productPrice is stored as a double in the Bundle next to the share link and the product
        // name.
        Intent intent = new Intent(context, ServiceQRcodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("shareLink", shareLink);
        bundle.putString("productName", productName);
        bundle.putDouble("productPrice", productPrice);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openRuning(Context context) {
        context.startActivity(new Intent(context, RuningActivity.class));
    }

    public static void openGroupSport(Context context) {
        context.startActivity(new Intent(context, GroupSportActivity.class));
    }

    /**
     * userExerciseId selects the exercise entry the praise screen shows.
     */
    public static void openStepPraise(Context context, String userExerciseId) {
        Intent intent = new Intent(context, StepPraiseActivity.class);
        intent.putExtra("userExerciseId", userExerciseId);
        context.startActivity(intent);
    }

    public static void openStepRecord(Context context) {
        context.startActivity(new Intent(context, StepRecordActivity.class));
    }

    /**
     * Both service detail overloads end here; the URL and upId travel together in one Bundle.
     */
    public static void openShopDetail(Context context, String url, String upId) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("upId", upId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts the dialog with NEW_TASK, then records today's date in preferences.
     */
    public static void openSignDialog(Context context) {
        Intent intent = new Intent(context, SignDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //保存缓存
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's date, formatted as yyyy-MM-dd in the default time zone, becomes the only key of
        // a fresh map valued true, passed to PrefsUtils under signDialogKey. The write runs after
        // startActivity returns, so it is skipped if the start throws.
        HashMap<String, Boolean> map = new HashMap<>();
        map.put(date, true);
        PrefsUtils.put(PrefKeys.signDialogKey, map);
    }

    public static void openMemberRank(Context context) {
        context.startActivity(new Intent(context, MemberRankActivity.class));
    }

    public static void openMyIntegral(Context context) {
        context.startActivity(new Intent(context, MyIntegralActivity.class));
    }

    public static void openIntegralRewards(Context context) {
        Intent intent = new Intent(context, IntegralRewardsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //保存缓存
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Same date-keyed map as openSignDialog, stored under birthdayIntegralDialogKey instead.
        HashMap<String, Boolean> map = new HashMap<>();
        map.put(date, true);
        PrefsUtils.put(PrefKeys.birthdayIntegralDialogKey, map);
    }

    public static void openAddIdCard(Context context) {
        Intent intent = new Intent(context, AddIdCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Unlike the two date-keyed maps, this one uses the fixed key isShow, so the stored flag
        // does not change from day to day.
        HashMap<String, Boolean> map = new HashMap<>();
        map.put("isShow", true);
        PrefsUtils.put(PrefKeys.idCardDialogKey, map);
    }

    /**
     * staffName goes in through a Bundle merged into the extras.
     */
    public static void openAppointSuccess(Context context, String staffName) {
        Intent intent = new Intent(context, AppointSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("staffName", staffName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same four keys as openShopMall with a different title and ApiConfig.APPOINT_SERVICE_URL.
     */
    public static void openDoctorServiceMall(Context context) {
        Intent intent = new Intent(context, ShopMallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", "约诊服务");
        bundle.putBoolean("loadLocation", true);
        bundle.putString("url", ApiConfig.APPOINT_SERVICE_URL);
        bundle.putBoolean("canBack", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openStaffServiceMall(Context context, String staffId, String supId) {
        Intent intent = new Intent(context, ShopMallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", "约诊服务");
        bundle.putBoolean("loadLocation", false);
        // loadLocation is false here, and the URL carries staffId and supId as userId, so staffId
        // "s1" with supId "u1" gives STAFF_SERVICE_URL + "staffId=s1&userId=u1".
        bundle.putString("url", ApiConfig.STAFF_SERVICE_URL + "staffId=" + staffId + "&userId=" + supId);
        bundle.putBoolean("canBack", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts the record list directly, the same screen openRecordHistory reaches for the "XT"
     * code.
     */
    public static void openBloodGlucoseRecord(Context context) {
        context.startActivity(new Intent(context, BloodGlucoseRecordActivity.class));
    }

    public static void openMeasureBloodGlucose(Context context) {
        Intent it = new Intent(context, MeasureActivity.class);
        // The type is the literal 3 rather than a value from KpiTypeUtil as in openMeasure, and
        // neither planTaskId nor a flag is set. The stats event after the start runs only if
        // startActivity returns without throwing.
        it.putExtra("type", 3);//体征类型
        context.startActivity(it);
        // 埋点
        ActionStats.collectEvent("1", "记录健康_测血糖");
    }

}
