/*
 * Sends account-related requests: login, verification codes, registration, password changes,
 * profile updates, favourites, complaints, evaluations and server lookups. Each one builds a
 * ParamsTool and posts it to a UrlUtils.BASEURL endpoint through a NetManager carrying the
 * caller's HttpListener. logout is the one method that supplies its own listener: after a
 * "SUCCESS" reply it runs clearLocalData, which drops the cached user, finishes activities, opens
 * the login screen, removes stored flags and ends the IM session. getUserImageUrl only builds a
 * URL string and makes no request.
 */
package com.lorletor.user.common.http;

import android.app.Activity;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.ixrelor.imkit.manager.IMMessageManager;

/**
 * Only static helpers with no fields; each call is independent and reports through the listener it
 * is given.
 */
public class UserHttpUtils {

    /**
     * 登录
     */
    public static void login(HttpListener listener,String userName, String pass) {

        String url = UrlUtils.BASEURL + "module=userService&method=etLogin";

        ParamsTool tool = new ParamsTool();
        tool.addParams("logonAcct", userName);
        tool.addParams("password", pass);

        NetManager loginManager = new NetManager(listener);

        loginManager.post(url, tool.getParamString());
    }

    /**
     * 发送验证码
     */
    public static void sendCode(HttpListener listener, String phoneNumber, String intent) {
        String url = UrlUtils.BASEURL + "module=userService&method=getConfirmCode";

        ParamsTool tool = new ParamsTool();
        tool.addParams("mobile", phoneNumber);
        tool.addParams("intent", intent);
        // The user type code is fixed, so every code request from this client carries the same
        // "ptyh" value alongside the caller's intent.
        tool.addParams("userTypeCode", "ptyh");

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, tool.getParamString());
    }

    /**
     * 注册
     *
     * @param listener
     * @param phone
     * @param checkMode
     * @param pass
     * @param IdCard
     */
    public static void registerUser(HttpListener listener, String phone, String checkMode, String pass, String IdCard) {

        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("mobile", phone);
        paramsTool.addParams("confirm", checkMode);
        paramsTool.addParams("password", pass);
        paramsTool.addParams("idCard", IdCard);

        String url = UrlUtils.BASEURL + "module=userService&method=userRegister";

        NetManager loginManager = new NetManager(listener);

        loginManager.post(url, paramsTool.getParamString());

    }

    @Deprecated
    /**
     * 忘记密码
     *
     * @param listener
     * @param phone
     * @param confirm
     * @param password
     */
    public static void forgetPass(HttpListener listener, String phone, String confirm, String password) {

        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("mobile", phone);
        paramsTool.addParams("confirm", confirm);
        paramsTool.addParams("password", password);

        String url = UrlUtils.BASEURL + "module=userService&method=updateUserPwd";

        NetManager loginManager = new NetManager(listener);

        // Adding type after creating the NetManager makes no difference, because the parameter
        // string is read only when post is called. Both this method and modifyUserPwd send type
        // "1".
        paramsTool.addParams("type", "1");

        loginManager.post(url, paramsTool.getParamString());
    }

    /**
     * 修改密码
     *
     * @param listener
     * @param userId
     * @param checkMode
     * @param pass
     */
    public static void modifyUserPwd(HttpListener listener, String userId, String checkMode, String
            pass) {

        ParamsTool paramsTool = new ParamsTool();
        // This change identifies the account by userId, where forgetPass identifies it by mobile
        // number; both also send a confirmation code.
        paramsTool.addParams("userId", userId);
        paramsTool.addParams("confirm", checkMode);
        paramsTool.addParams("password", pass);

        String url = UrlUtils.BASEURL + "module=userService&method=modifyUserPwd";

        NetManager loginManager = new NetManager(listener);

        paramsTool.addParams("type", "1");

        loginManager.post(url, paramsTool.getParamString());
    }


    //退出登录
    public static void logout(final Activity activity, UserInfo userInfo) {
        // Any exception while building or posting the logout request is only logged. In that case
        // local data is not cleared and the user stays logged in.
        try {
            // With no user there is no server session to end, so local data is cleared at once
            // without a request.
            if (userInfo == null){
                clearLocalData(activity);
            }else {
                String url = UrlUtils.BASEURL + "module=userService&method=loginOut";
                ParamsTool tool = new ParamsTool();
                tool.addParams("userId", "" + userInfo.user.userId);

                // Local data is cleared only after the server replies "SUCCESS". Any other code,
                // or a network failure, shows a toast and leaves the user logged in.
                new NetManager(new HttpListener(activity) {
                    @Override
                    public void OnSucess(String result, String retCode, String retMessage) {
                        if ("SUCCESS".equals(retCode)) {
                            clearLocalData(activity);
                        } else {
                            ToastUtil.show("退出失败");
                        }
                    }

                    @Override
                    public void OnFail(String retCode, String retMessage) {
                        ToastUtil.show("退出失败，请检查网络");
                    }
                }).post(url, tool.getParamString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The steps run in this order: drop the cached user, finish the given activity, open login
     * with "relogin", kill both activity stacks, remove three stored keys, and end the IM session.
     * A null activity skips only finish; goLogin still receives it.
     */
    private static void clearLocalData(Activity activity){
        UserInfoManager.setUserInfo(null);
        if (activity != null) {
            activity.finish();
        }
        IntentUtils.goLogin(activity, "relogin");
        BaseActivity.killAll();
        BaseFragmentActivity.killAll();
        // Removing these keys, including the "haveOrderService" flag, keeps the next account from
        // seeing stale flags or login state.
        PrefsUtils.remove("haveOrderService", "loadFromPicturePath", "login_status");//退出登录清除标记
        IMMessageManager.getInstance().endIM();
    }

    /**
     * 用户信息更新
     */
    public static void updateUserInfo(HttpListener listener, ParamsTool paramsTool) {

        String url = UrlUtils.BASEURL + "module=userService&method=userInfoUpdate";

        NetManager loginManager = new NetManager(listener);

        // The caller builds and owns the parameter set, so which profile fields are sent is
        // decided entirely outside this method.
        loginManager.post(url, paramsTool.getParamString());
    }

    public static void resetPass(HttpListener listener, String userId, String prePass,
            String newPass) {
        // Unlike modifyUserPwd, this request sends no confirmation code; the old password is sent
        // instead.
        String url = UrlUtils.BASEURL + "module=userService&method=updateUserPwdNoConfirm";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("oldPassword", prePass);
        tool.addParams("newPassword", newPass);

        new NetManager(listener).post(url, tool.getParamString());

    }


    /**
     * 用户收藏
     * @param listener
     * @param userId
     * @param type
     * @param objectId
     */
    public static void addUserFavor(HttpListener listener, String userId, String type,
            String objectId) {
        // The generic favourite call; the team and doctor helpers below hit the same endpoint with
        // type fixed to "3" and "1" respectively.
        String url = UrlUtils.BASEURL + "module=userFavorService&method=addUserFavor";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("type", type);
        tool.addParams("objectId", objectId);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 用户收藏团队
     * @param listener
     * @param userId
     * @param objectId
     */
    public static void addTeamFavor(HttpListener listener, String userId, String objectId) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=addUserFavor";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        // The three-argument overload sends no isFavor field; the four-argument overload below
        // adds it as given.
        tool.addParams("type", "3");
        tool.addParams("objectId", objectId);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 用户收藏团队
     * @param listener
     * @param userId
     * @param objectId
     * @param isFavor
     */
    public static void addTeamFavor(HttpListener listener, String userId, String objectId, String
            isFavor) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=addUserFavor";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("type", "3");
        tool.addParams("objectId", objectId);
        tool.addParams("isFavor", isFavor);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 用户收藏医生
     * @param listener
     * @param userId
     * @param objectId
     */
    public static void addDoctorFavor(HttpListener listener, String userId, String objectId) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=addUserFavor";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        // Doctor favourites use type "1" on the same addUserFavor endpoint; the isFavor overload
        // below differs only by that extra field.
        tool.addParams("type", "1");
        tool.addParams("objectId", objectId);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 用户收藏医生
     * @param listener
     * @param userId
     * @param objectId
     * @param isFavor
     */
    public static void addDoctorFavor(HttpListener listener, String userId, String objectId,
            String isFavor) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=addUserFavor";
        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("type", "1");
        tool.addParams("objectId", objectId);
        tool.addParams("isFavor", isFavor);
        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 获取投诉类表列表
     * @param listener
     */
    public static void getUserServiceComplainTypes(HttpListener listener){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceComplainTypes";

        // The complaint-type list takes no inputs, so an empty parameter set is posted.
        ParamsTool tool = new ParamsTool();

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 获取投诉列表
     * @param listener
     * @param userId
     * @param compType 投诉类型
     */
    public static void getUserServiceByCompType(HttpListener listener, String userId, String compType){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceByCompType";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("compType", compType);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 投诉提交
     * @param listener
     * @param userId
     * @param compType 投诉类型
     * @param compObjectId
     * @param compContent
     */
    public static void addUserServiceComplain(HttpListener listener, String userId, String compType, String compObjectId, String compContent){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=addUserServiceComplain";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("compType", compType);
        tool.addParams("compObjectId", compObjectId);
        tool.addParams("compContent", compContent);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 查询用户订单投诉信息（包括投诉历史）
     * @param listener
     * @param userId
     * @param compType
     * @param compObjectId
     */
    public static void getUserServiceComplain(HttpListener listener, String userId, String compType, String compObjectId, int startRow, int rows){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceComplain";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("compType", compType);
        tool.addParams("compObjectId", compObjectId);
        // Paging fields are always sent here, with no sentinel for leaving them out.
        tool.addParams("startRow", startRow);
        tool.addParams("rows", rows);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 客户端对用户服务进行评价
     * @param listener
     * @param userServiceId
     * @param grade
     * @param evaluateContent
     */
    public static void addUserServiceEvaluate(HttpListener listener, String userServiceId, int grade, String evaluateContent) {
        String url = UrlUtils.BASEURL + "module=userServiceEvaluateService&method=addUserServiceEvaluate";

        ParamsTool tool = new ParamsTool();
        tool.addParams("userServiceId", userServiceId);
        tool.addParams("grade", grade);
        tool.addParams("evaluateContent", evaluateContent);

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 根据身份证获取用户手机号
     * @param listener
     * @param idCard
     */
    public static void getUserMobileByIdCard(HttpListener listener, String idCard) {
        String url = UrlUtils.BASEURL + "module=userService&method=getUserMobileByIdCard";

        ParamsTool tool = new ParamsTool();
        tool.addParams("idCard", idCard);
        // The type field follows AppConfig.clientType: 2 sends "2", 1 sends "1", and any other
        // value sends no type field at all.
        if (AppConfig.clientType == 2){
            tool.addParams("type", "2");
        } else if (AppConfig.clientType == 1){
            tool.addParams("type", "1");
        }

        new NetManager(listener).post(url, tool.getParamString());
    }

    /**
     * 获取图片服务器地址
     * @param listener
     */
    public static void getPicSrevcerPath(HttpListener listener)
    {
        String url = UrlUtils.BASEURL+ "module=systemService&method=getPicServcerPath";
        NetManager manager = new NetManager(listener);
        // No inputs are needed, so an empty parameter set is posted.
        ParamsTool params = new ParamsTool();
        manager.post(url,params.getParamString());
    }

    /**
     * Only builds a string and sends nothing. userId is appended as given, so "42" yields BASEHOST
     * + "method=getUserImage&userId=42".
     */
    public static String getUserImageUrl(String userId){
        return UrlUtils.BASEHOST + "method=getUserImage&userId="+userId;
    }

}
