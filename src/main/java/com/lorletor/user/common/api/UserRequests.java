/*
 * Collects the user-facing server calls: login, confirm codes, registration, password changes,
 * favourites, complaints, evaluations, user lookups and profile updates. Nearly every method
 * follows one pattern. It builds a URL from ApiConfig.baseUrl plus a module and method query,
 * fills a RequestParams with the arguments, and posts it through a fresh HttpRequest tied to the
 * caller's ResponseCallback, so results arrive asynchronously through that callback. logout
 * differs by supplying its own callback and clearing local session state on success, and
 * getUserImageDesc only returns a URL string without any request. Some lookups add a type or user
 * type code chosen from AppConfig.clientType.
 */
package com.lorletor.user.common.api;

import android.app.Activity;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.ixrelor.imkit.manager.IMMessageManager;

import org.json.JSONObject;

/**
 * Every member is static, so callers use the methods directly without an instance, and no state is
 * kept between calls.
 */
public class UserRequests {

    /**
     * 用户登陆接口
     * @param responseCallback 回调接口
     * @param logonAcct        用户账号,手机号码、身份证号码
     * @param password         用户登录密码
     */
    public static void login(ResponseCallback responseCallback, String logonAcct, String password) {
        // Either account form, phone number or ID card number, goes into the same logonAcct field
        // unchanged by the client.
        String url = ApiConfig.baseUrl + "module=userService&method=etLogin";
        RequestParams reqParams = new RequestParams();
        reqParams.put("logonAcct", logonAcct);
        reqParams.put("password", password);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 获取验证码接口
     * @param responseCallback 回调接口
     * @param mobile           手机号码
     * @param intent           验证码用途
     */
    public static void getConfirmCode(ResponseCallback responseCallback, String mobile, String intent) {
        String url = ApiConfig.baseUrl + "module=userService&method=getConfirmCode";
        RequestParams reqParams = new RequestParams();
        reqParams.put("mobile", mobile);
        reqParams.put("intent", intent);
        // The user type code is fixed to ptyh here, while userBindMobile chooses its code from
        // AppConfig.clientType.
        reqParams.put("userTypeCode", "ptyh");
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 用户注册接口
     * @param responseCallback 回调接口
     * @param mobile           手机号码
     * @param confirm          验证码
     * @param password         用户登录密码
     * @param idCard           身份证号码
     */
    public static void userRegister(ResponseCallback responseCallback, String mobile, String confirm, String password, String idCard) {
        RequestParams reqParams = new RequestParams();
        reqParams.put("mobile", mobile);
        reqParams.put("confirm", confirm);
        reqParams.put("password", password);
        reqParams.put("idCard", idCard);
        String url = ApiConfig.baseUrl + "module=userService&method=userRegister";
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * [废弃] 修改用户密码接口
     * @param responseCallback 回调接口
     * @param mobile           手机号码
     * @param confirm          验证码
     * @param password         新的登陆密码
     */
    @Deprecated
    public static void updateUserPwd(ResponseCallback responseCallback, String mobile, String confirm, String password) {
        // Marked deprecated in favour of modifyUserPwd, which identifies the user by userId
        // instead of mobile number.
        RequestParams reqParams = new RequestParams();
        reqParams.put("mobile", mobile);
        reqParams.put("confirm", confirm);
        reqParams.put("password", password);
        String url = ApiConfig.baseUrl + "module=userService&method=updateUserPwd";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        // type is put after the HttpRequest is created but before buildRequest is called, so it is
        // still part of the posted body.
        reqParams.put("type", "1");
        httpRequest.post(url, reqParams.buildRequest());
    }


    /**
     * 修改/设置用户密码接口(需要验证码支持)
     * @param responseCallback 回调接口
     * @param userId           用户userId
     * @param confirm          验证码
     * @param password         新的登陆密码
     */
    public static void modifyUserPwd(ResponseCallback responseCallback, String userId, String confirm, String password) {
        RequestParams reqParams = new RequestParams();
        // The user is identified by userId rather than by mobile number, and the confirm code is
        // sent alongside the new password.
        reqParams.put("userId", userId);
        reqParams.put("confirm", confirm);
        reqParams.put("password", password);
        String url = ApiConfig.baseUrl + "module=userService&method=modifyUserPwd";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        // As in updateUserPwd, type is fixed at 1 and added before buildRequest, so it travels
        // with the request.
        reqParams.put("type", "1");
        httpRequest.post(url, reqParams.buildRequest());
    }

    /**
     * 退出登录/注销登录
     * @param activity 当前activity
     * @param userInfo 用户信息,为空时直接在本地退出登录
     */
    public static void logout(final Activity activity, final UserInfo userInfo) {
        // Exceptions raised while building or posting the request, or during a direct local
        // logout, are caught and printed, so this method does not throw to its caller.
        try {
            // With no user info there is nothing to report to the server, so only the local
            // session is cleared.
            if (userInfo == null) {
                logoutLocally(activity);
            } else {
                String url = ApiConfig.baseUrl + "module=userService&method=loginOut";
                RequestParams reqParams = new RequestParams();
                // Appending an empty string turns userId into text whatever its declared type.
                reqParams.put("userId", userInfo.user.userId + "");
                // The anonymous callback is built with the activity and captures it, so the
                // success path can finish that same activity.
                new HttpRequest(new ResponseCallback(activity) {

                    @Override
                    public void OnSucess(String url, String resultCode, String msg) {
                        // Local state is cleared only when the server answers with the exact code
                        // SUCCESS; any other code, or a failed request, leaves the user logged in
                        // locally.
                        if ("SUCCESS".equals(resultCode)) {
                            logoutLocally(activity);
                        } else {
                            ToastUtil.show("");
                        }
                    }

                    @Override
                    public void OnFail(String url, String e) {
                        ToastUtil.show("");
                    }
                }).post(url, reqParams.buildRequest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the session in a fixed order: clear the cached user, finish the given activity if
     * there is one, open the re-login screen, close every activity tracked by both base classes,
     * drop stored preferences, then end the IM session.
     */
    private static void logoutLocally(Activity activity) {
        //移除userInfo信息
        UserInfoManager.setUserInfo(null);
        if (activity != null) {
            activity.finish();
        }
        Navigator.reLogin(activity, "relogin");
        BaseActivity.killAll();
        BaseFragmentActivity.killAll();
        // Only these three preference keys are removed; other stored preferences survive logout.
        PrefsUtils.remove("haveOrderService", "loadFromPicturePath", "login_status");
        // The IM session is ended last, after the UI and the stored state have already been reset.
        IMMessageManager.getInstance().endIM();
    }

    /**
     * 更新用户信息
     * @param responseCallback 回调接口
     * @param requestParams    请求参数
     */
    public static void updateUserInfo(ResponseCallback responseCallback, RequestParams requestParams) {
        String url = ApiConfig.baseUrl + "module=userService&method=userInfoUpdate";
        // Nothing is added here, so every field the server should receive, including the user id,
        // must already be in requestParams.
        new HttpRequest(responseCallback).post(url, requestParams.buildRequest());
    }

    /**
     * 修改/设置用户密码接口(无验证码支持)
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param oldPassword      用户原始登陆密码
     * @param newPassword      用户新登陆密码
     */
    public static void updateUserPwdNoConfirm(ResponseCallback responseCallback, String userId, String oldPassword, String newPassword) {
        // Unlike modifyUserPwd, this needs no confirm code; the old password is sent in its place
        // with the new one.
        String url = ApiConfig.baseUrl + "module=userService&method=updateUserPwdNoConfirm";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("oldPassword", oldPassword);
        reqParams.put("newPassword", newPassword);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 添加/删除收藏
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param type             收藏类型
     * @param objectId         收藏对象编号
     */
    public static void addUserFavor(ResponseCallback responseCallback, String userId, String type, String objectId) {
        // Generic form of the favourite call: type is passed through as given, while the variants
        // below fix it to 1 or 3.
        String url = ApiConfig.baseUrl + "module=userFavorService&method=addUserFavor";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("type", type);
        reqParams.put("objectId", objectId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 收藏接口(type为3)
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param objectId         收藏对象编号
     */
    public static void addUserFavorTypeThree(ResponseCallback responseCallback, String userId, String objectId) {
        String url = ApiConfig.baseUrl + "module=userFavorService&method=addUserFavor";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        // Type is fixed at 3 and no isFavor field is sent; the WithFlag variant adds isFavor to
        // the same request.
        reqParams.put("type", "3");
        reqParams.put("objectId", objectId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /** 收藏/取消收藏(type为3) */
    public static void addUserFavorTypeThreeWithFlag(ResponseCallback responseCallback, String userId, String objectId, String isFavor){
        String url = ApiConfig.baseUrl + "module=userFavorService&method=addUserFavor";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("type", "3");
        reqParams.put("objectId", objectId);
        // isFavor is forwarded unchanged as a string; the endpoint and the other fields match
        // addUserFavorTypeThree.
        reqParams.put("isFavor", isFavor);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 收藏接口(type为1)
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param objectId         收藏对象编号
     */
    public static void addUserFavorTypeOne(ResponseCallback responseCallback, String userId, String objectId) {
        String url = ApiConfig.baseUrl + "module=userFavorService&method=addUserFavor";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        // Same request as the type 3 variant, with type fixed at 1.
        reqParams.put("type", "1");
        reqParams.put("objectId", objectId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }
    /** 收藏/取消收藏(type为1) */
    public static void addUserFavorTypeOneWithFlag(ResponseCallback responseCallback, String userId, String objectId, String isFavor){
        String url = ApiConfig.baseUrl + "module=userFavorService&method=addUserFavor";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("type", "1");
        reqParams.put("objectId", objectId);
        // isFavor is forwarded unchanged; apart from the fixed type of 1, this matches
        // addUserFavorTypeThreeWithFlag.
        reqParams.put("isFavor", isFavor);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }


    /**
     * 服务投诉枚举返回接口
     * @param responseCallback 回调接口
     */
    public static void getUserServiceComplainTypes(ResponseCallback responseCallback) {
        String url = ApiConfig.baseUrl + "module=userServicePoService&method=getUserServiceComplainTypes";
        // No arguments are sent, yet the empty RequestParams still goes through buildRequest like
        // every other call.
        RequestParams reqParams = new RequestParams();
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 获取指定投诉类型的服务信息
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param compType         投诉类型
     */
    public static void getUserServiceByCompType(ResponseCallback responseCallback, String userId, String compType) {
        String url = ApiConfig.baseUrl + "module=userServicePoService&method=getUserServiceByCompType";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("compType", compType);
        // Both the user and the complaint type filter the returned service list.
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 新增服务投诉接口
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param compType         服务投诉类型
     * @param compObjectId     投诉对象编号
     * @param compContent      投诉内容
     */
    public static void addUserServiceComplain(ResponseCallback responseCallback, String userId, String compType, String compObjectId, String compContent) {
        String url = ApiConfig.baseUrl + "module=userServicePoService&method=addUserServiceComplain";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("compType", compType);
        reqParams.put("compObjectId", compObjectId);
        // The complaint ties a type, a target object and free text to the user; all four values
        // are strings passed through unchanged.
        reqParams.put("compContent", compContent);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 获取服务投诉信息列表接口
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param compType         服务投诉类型
     * @param compObjectId     投诉对象编号
     * @param startRow         分页开始行编号
     * @param rows             每页行容量
     */
    public static void getUserServiceComplain(ResponseCallback responseCallback, String userId, String compType, String compObjectId,
                                              int startRow, int rows) {
        String url = ApiConfig.baseUrl + "module=userServicePoService&method=getUserServiceComplain";
        RequestParams reqParams = new RequestParams();
        reqParams.put("userId", userId);
        reqParams.put("compType", compType);
        reqParams.put("compObjectId", compObjectId);
        // The paging values are put as ints rather than strings, together with the user, type and
        // object filters.
        reqParams.put("startRow", startRow);
        reqParams.put("rows", rows);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 评价对象枚举返回接口
     * @param responseCallback 回调接口
     */
    public static void listEvaluateScoreTarget(ResponseCallback responseCallback) {
        String url = ApiConfig.baseUrl + "module=userServiceEvaluateService&method=listEvaluateScoreTarget";
        // Takes no input; the empty parameter set is still built and posted.
        RequestParams reqParams = new RequestParams();
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 问诊服务评价详细信息返回接口
     * @param responseCallback 回调接口
     * @param msgId            消息编号
     */
    public static void getUserServiceEvaluate(ResponseCallback responseCallback, String msgId) {
        String url = ApiConfig.baseUrl + "module=userServiceEvaluateService&method=getUserServiceEvaluate";
        RequestParams reqParams = new RequestParams();
        // The evaluation is looked up by message id alone, with no user id.
        reqParams.put("msgId", msgId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 取得评判标签
     * @param responseCallback 回调接口
     */
    public static void listEvaluateTag(ResponseCallback responseCallback) {
        String url = ApiConfig.baseUrl + "module=userServiceEvaluateService&method=listEvaluateTag";
        // Like listEvaluateScoreTarget, this posts an empty parameter set.
        RequestParams reqParams = new RequestParams();
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 评价问诊接口
     * @param responseCallback 回调接口
     * @param userServiceId    问诊编号
     * @param evaluateTarget   评价对象
     * @param evaluateContent  评价内容
     * @param msgId            请求消息编号
     */
    public static void addUserServiceEvaluate(ResponseCallback responseCallback, String userServiceId, JSONObject evaluateTarget,
                                              String evaluateContent, String msgId) {
        String url = ApiConfig.baseUrl + "module=userServiceEvaluateService&method=addUserServiceEvaluate";
        RequestParams reqParams = new RequestParams();

        reqParams.put("userServiceId", userServiceId);
        // evaluateTarget is handed to put as a JSONObject, not converted to text here, so
        // RequestParams decides how it is written into the request.
        reqParams.put("evaluateTarget", evaluateTarget);
        reqParams.put("evaluateContent", evaluateContent);
        reqParams.put("msgId", msgId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }


    /**
     * 根据身份证查询用户手机号
     * @param responseCallback 回调接口
     * @param idCard           身份证号码
     */
    public static void getUserMobileByIdCard(ResponseCallback responseCallback, String idCard) {
        // The idCard value is sent as given, with no format check on the client.
        String url = ApiConfig.baseUrl + "module=userService&method=getUserMobileByIdCard";
        RequestParams reqParams = new RequestParams();
        reqParams.put("idCard", idCard);
        // type mirrors AppConfig.clientType only when it is 1 or 2; for any other value no type
        // field is sent.
        if (AppConfig.clientType == 2) {
            reqParams.put("type", "2");
        } else if (AppConfig.clientType == 1) {
            reqParams.put("type", "1");
        }
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 通过手机号码查询用户
     * @param responseCallback 回调接口
     * @param mobile           手机号码
     */
    public static void getUserByMobile(ResponseCallback responseCallback, String mobile) {
        String url = ApiConfig.baseUrl + "module=userService&method=getUserByMobile";
        RequestParams reqParams = new RequestParams();
        reqParams.put("mobile", mobile);
        // Same choice as getUserMobileByIdCard: type 2 or 1 follows clientType, and other values
        // send no type.
        if (AppConfig.clientType == 2) {
            reqParams.put("type", "2");
        } else if (AppConfig.clientType == 1) {
            reqParams.put("type", "1");
        }
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 获取图片服务器路径接口
     * @param responseCallback 回调接口
     */
    public static void getPicServerPath(ResponseCallback responseCallback) {
        // No parameters are sent; the endpoint's method name is kept exactly as the server spells
        // it.
        String url = ApiConfig.baseUrl + "module=systemService&method=getPicServcerPath";
        RequestParams reqParams = new RequestParams();
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 根据userID获取用户头像地址
     * @param userId 用户编号
     * @return 用户头像地址
     */
    public static String getUserImageDesc(String userId) {
        // Only builds a URL on ApiConfig.imageUrl and sends nothing; userId is appended as is, so
        // an id of 42 yields imageUrl followed by method=getUserImageDesc&userId=42.
        String userImageDescUrl = ApiConfig.imageUrl + "method=getUserImageDesc&userId=" + userId;
        return userImageDescUrl;
    }

    /**
     * 获取用户个人信息接口
     * @param responseCallback 回调接口
     * @param userId           用户编号
     */
    public static void getUserById(ResponseCallback responseCallback, String userId) {
        String url = ApiConfig.baseUrl + "module=userService&method=getUserById";
        RequestParams reqParams = new RequestParams();
        // Looks up the profile by userId alone; the caller reads the user data from the callback.
        reqParams.put("userId", userId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 取得用户认证信息
     * @param responseCallback 回调接口
     * @param userId           用户编号
     */
    public static void getUserAuthenticationInfo(ResponseCallback responseCallback, String userId) {
        String url = ApiConfig.baseUrl + "module=userService&method=getUserAuthenticationInfo";
        RequestParams reqParams = new RequestParams();
        // Same shape as getUserById, but against the authentication info method.
        reqParams.put("userId", userId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 用户绑定手机号接口
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param mobile           手机号码
     * @param confirm          用户验证码
     */
    public static void userBindMobile(ResponseCallback responseCallback, String userId, String mobile, String confirm) {
        String url = ApiConfig.baseUrl + "module=userService&method=userBindMobile";
        RequestParams reqParams = new RequestParams();
        reqParams.put("mobile", mobile);
        reqParams.put("confirm", confirm);
        reqParams.put("userId", userId);
        // userTypeCode is empty for client type 2, ptyh for client type 1, and left out entirely
        // for any other client type.
        if (AppConfig.clientType == 2) {
            reqParams.put("userTypeCode", "");
        } else if (AppConfig.clientType == 1) {
            reqParams.put("userTypeCode", "ptyh");
        }
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }

    /**
     * 绑定身份证同时生成用户病历
     * @param responseCallback 回调接口
     * @param userId           用户编号
     * @param idCard           身份证号码
     */
    public static void bindIdCardCreateDocument(ResponseCallback responseCallback, String userId, String idCard) {
        // The method name in the query is kept exactly as the server spells it; the ID card and
        // the user id are the only fields sent.
        String url = ApiConfig.baseUrl + "module=userService&method=bindIdCardCreateDocment";
        RequestParams reqParams = new RequestParams();
        reqParams.put("idCard", idCard);
        reqParams.put("userId", userId);
        new HttpRequest(responseCallback).post(url, reqParams.buildRequest());
    }
}
