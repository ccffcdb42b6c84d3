package com.lorletor.devices;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 替身：手机的地理编码服务 (Geocoder.getFromLocation) 的 Robolectric shadow，
 * 在 src/test/resources/robolectric.properties 的 shadows= 中登记。
 * 按一张小城市表给出位置所在的城市：离位置最近、且相距不到 1 度的城市中心，其名作为地址的 locality；
 * 不在任何城市附近时没有地址 (空表)。
 */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {

    /** 城市名, 中心纬度, 中心经度 */
    private static final Object[][] CITIES = {
            {"北京市", 39.904, 116.407},
            {"上海市", 31.230, 121.474},
            {"深圳市", 22.543, 114.058},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // No range check here: a latitude outside -90..90 or a longitude outside -180..180 just
        // gives an empty list, whereas Android's Geocoder throws IllegalArgumentException.
        String name = null;
        double nearest = 1;
        for (Object[] city : CITIES) {
            double distance = Math.hypot(latitude - (double) city[1], longitude - (double) city[2]);
            if (distance < nearest) {
                nearest = distance;
                name = (String) city[0];
            }
        }
        List<Address> addresses = new ArrayList<>();
        if (name != null && maxResults > 0) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(name);
            addresses.add(address);
        }
        return addresses;
    }
}
