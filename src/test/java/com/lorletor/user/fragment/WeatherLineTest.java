/*
 * Checks that the home weather line of a logged-in user shows one of three fixed city readings and
 * has a left icon.
 */
package com.lorletor.user.fragment;

import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页的天气：按本机地址定出城市，再取这个城市的实时天气 (平台的天气接口)
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLineTest extends AppTest {

    @Test
    public void homeShowsCityWeather() {
        MainActivity main = AppFlow.loggedIn("13816000007", 166);
        TextView weather = main.findViewById(R.id.tv_weather);
        // 城市由本机的地址而定, 都在天气表里
        waitFor(() -> weather.getText().toString().matches("晴 3℃ 北京|多云 9℃ 上海|小雨 18℃ 深圳"));
        // Index 0 of getCompoundDrawables is the left drawable; non-null means a weather icon was
        // set next to the text.
        assertNotNull(weather.getCompoundDrawables()[0]);
    }
}
