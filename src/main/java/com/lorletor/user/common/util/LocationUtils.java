/*
 * Reports whether system location is on, and starts location updates when it is. Asks the weather
 * endpoint of HealthApi either for the city of the caller or for live weather. Both requests share
 * deliver, which reduces every reply to one string, the result on a SUCCESS flag and otherwise an
 * empty string, and hands it to the listener under the task id "weatherService".
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.location.LocationManager;

import com.ixrelor.imkit.network.OnResponseListener;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.api.HealthApi;

/**
 * 定位城市与天气
 * 城市与天气都由平台的天气接口(weatherService.getWeatherData)给出: 不带城市时按请求方IP给出所在城市(adcode), 带城市(adcode)时给出实时天气(lives)
 */
public class LocationUtils {

    /**
     * 最近一次定位到的城市, 未定位时为null
     */
    public static String cityName;

    /**
     * 系统定位是否打开, 打开时开始定位, 定位到的城市写入cityName
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as enabled, so a device with only network
        // location still starts the helper.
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
        // Uses the same endpoint as requestWeather; the null second argument is the only thing
        // that makes this a city request.
        HealthApi.getWeatherData(deliver(listener), null);
    }

    /**
     * 根据城市获取天气
     */
    public static void requestWeather(OnResponseListener listener, String adcode) {
        HealthApi.getWeatherData(deliver(listener), adcode);
    }

    /**
     * 应答的result在主线程交给listener, 失败时为""
     */
    private static ResponseCallback deliver(final OnResponseListener listener) {
        return new ResponseCallback() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // A SUCCESS flag with a null result is also reduced to "", so listeners only need
                // to check for an empty string and never receive null.
                send("SUCCESS".equals(flag) && result != null ? result : "");
            }

            @Override
            public void OnFail(String code, String msg) {
                send("");
            }

            private void send(String body) {
                // A disabled listener gets nothing, on success or on failure; the last argument
                // false marks the body as not from cache.
                if (!listener.isDisable()) {
                    listener.onResponse(body, "weatherService", false);
                }
            }
        };
    }
}
