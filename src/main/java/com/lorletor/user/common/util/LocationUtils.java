package com.lorletor.user.common.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.ixrelor.imkit.network.OnResponseListener;
import com.lorletor.user.common.utils.UrlUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 定位城市与天气
 * 天气服务与接口同在服务器地址下: weather/ip 由请求方IP给出城市(adcode), weather/weatherInfo?city= 给出实时天气(lives)
 */
public class LocationUtils {

    /**
     * 最近一次定位到的城市, 未定位时为null
     */
    public static String cityName;

    private static final String WEATHER_URL = UrlUtils.IP + UrlUtils.port + "/weather/";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 系统定位是否打开, 打开时开始定位, 定位到的城市写入cityName
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (enabled) {
            LocationHelper.of(context).start();
        }
        return enabled;
    }

    public static void clearLocation() {
        cityName = null;
    }

    /**
     * 根据IP获取城市
     */
    public static void requestCity(OnResponseListener listener) {
        get(WEATHER_URL + "ip", listener);
    }

    /**
     * 根据城市获取天气
     */
    public static void requestWeather(OnResponseListener listener, String adcode) {
        get(WEATHER_URL + "weatherInfo?city=" + adcode, listener);
    }

    /**
     * 应答原文在主线程交给listener, 失败时为""
     */
    private static void get(final String url, final OnResponseListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver("");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                deliver(response.isSuccessful() ? response.body().string() : "");
            }

            private void deliver(final String body) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listener.isDisable()) {
                            listener.onResponse(body, url, false);
                        }
                    }
                });
            }
        });
    }
}
