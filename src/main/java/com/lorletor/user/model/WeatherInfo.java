/*
 * Wraps a list of live weather entries and maps each entry's weather text to an icon drawable.
 * getWeatherRes returns 0 when the text is null or matches no case.
 */
package com.lorletor.user.model;

import com.lorletor.user.R;

import java.util.List;

public class WeatherInfo {

    private List<Weather> lives;

    public List<Weather> getLives() {
        return lives;
    }

    public void setLives(List<Weather> lives) {
        this.lives = lives;
    }

    public static class Weather {

        public String city;
        public String weather;
        public String temperature;

        /**
         * Only the part before the first hyphen is matched. Example: "小雨-中雨" becomes "小雨" and
         * returns ic_xiaoyu, while a text that starts with a hyphen becomes empty and returns 0.
         */
        public int getWeatherRes(){
            if (weather == null)
                return 0;
            // 形如"小雨-中雨"时取前半部分
            String result = weather;
            if (weather.contains("-")){
               result = weather.substring(0,weather.indexOf("-"));
            }

            switch (result){
                case"晴":return R.drawable.ic_qin;
                case"多云":return R.drawable.ic_duoyun;
                case"阴":return R.drawable.ic_yin;
                case"阵雨":return R.drawable.ic_zhenyu;
                // Several texts share one icon: hail with thunderstorm falls through to the
                // thunderstorm icon.
                case"雷阵雨并伴有冰雹":
                case"雷阵雨":return R.drawable.ic_leizhenyu;
                case"雨夹雪":return R.drawable.ic_yujiaxue;
                case "小雨":return R.drawable.ic_xiaoyu;
                case"中雨":return R.drawable.ic_zhongyu;
                case "大雨":return R.drawable.ic_dayu;
                case"暴雨":return R.drawable.ic_baoyu;
                case "大暴雨":return R.drawable.ic_dabaoyu;
                case "特大暴雨":return R.drawable.ic_tedabaoyu;
                case "阵雪":return R.drawable.ic_zhenxue;
                case "小雪":return R.drawable.iuc_xiaoxue;
                case "中雪":return R.drawable.ic_zhongxue;
                case "大雪":return R.drawable.ic_daxue;
                case "暴雪":return R.drawable.ic_baoxue;
                case "雾":return R.drawable.ic_wu;
                case"冻雨":return R.drawable.ic_dongyu;
                case"浮尘" :return R.drawable.ic_fuchen;
                // The three sand and dust texts all fall through to ic_yangsha.
                case "沙尘暴":
                case"强沙尘暴":
                case"扬沙":
                    return R.drawable.ic_yangsha;
                case"霾":return R.drawable.ic_mai;
            }
            // Matching is exact. 0 is never a generated resource id, so it marks "no icon".
            return 0;
        }



    }
}
