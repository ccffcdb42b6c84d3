/*
 * Turns a route string into a screen to open. analysis() splits it into a class name and query
 * parameters, and jump() resolves the class, copies each parameter into a string extra and starts
 * the screen. analysis() must run before jump(), and an empty route leaves both fields as they
 * were.
 */
package com.lorletor.user.common.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用内跳转的路由地址: 界面类名(以"."开头时相对于应用包名), 可带参数, 如 ".mine.MyServiceActivity?history=true"
 * 参数作为字符串extra交给界面
 */
public class JumpBean {

    public String className;
    public Uri params;

    /**
     * 解析路由地址
     */
    public void analysis(String routerUrl) {
        if (TextUtils.isEmpty(routerUrl)) {
            return;
        }
        int index = routerUrl.indexOf('?');
        className = index < 0 ? routerUrl : routerUrl.substring(0, index);
        params = Uri.parse("router://page" + (index < 0 ? "" : routerUrl.substring(index)));
    }

    /**
     * 打开路由地址指向的界面, 不是应用内界面时不跳转
     */
    public void jump(Context context) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        String name = className.startsWith(".") ? context.getPackageName() + className : className;
        Intent intent = new Intent();
        intent.setClassName(context, name);
        // No matching activity in the package means a silent return, with nothing started.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return;
        }
        // A parameter without "=" becomes an extra holding an empty string.
        for (String key : params.getQueryParameterNames()) {
            intent.putExtra(key, params.getQueryParameter(key));
        }
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
