/*
 * Calls the attendance and integral (points) services and binds their results to a sign-in view.
 * Each request method builds its URL from ApiConfig.baseUrl, fills RequestParams and posts through
 * a new HttpRequest that reports to the given callback. bindSignView ties these together: it loads
 * the current attendance via getAttendanceInfo and signs in on click via signIn. It also opens a
 * calendar popup whose months are filled by loadMonthSigns from getAttendanceRecord. showSignInfo
 * turns an attendance JSON object into the view's signed state, streak and total score.
 */
package com.lorletor.user.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.attendance.SignCalendarPopup;
import com.lorletor.user.attendance.widget.SignCalendarView;
import com.lorletor.user.attendance.widget.SignView;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.helper.SimpleResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceApi {

    /**
     * From bindSignView, the response data is handed to showSignInfo as a single attendance JSON
     * object.
     */
    public static void getAttendanceInfo(ResponseCallback responseCallback
            , String userId, int type) {
        String url = ApiConfig.baseUrl + "module=attendanceService&method=getAttendanceInfo";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("type", type);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * On success, bindSignView passes the returned data to showSignInfo with the gain shown, so
     * the data is read for score as well as the attendance fields.
     */
    public static void signIn(ResponseCallback responseCallback
            , String userId, int type) {

        String url = ApiConfig.baseUrl + "module=attendanceService&method=attendance";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("type", type);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());

    }

    public static void changeIntegral(ResponseCallback responseCallback
            , String userId, int exchangeId) {

        String url = ApiConfig.baseUrl + "module=integralService&method=changeIntegral";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // exchangeId goes out under the key "type", not under its own name.
        params.put("type", exchangeId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());

    }

    /**
     * Overload that always enables the calendar popup on day clicks.
     */
    public static void bindSignView(@Nullable final Context context
            , @NonNull final SignView signView, final String userId, final int type) {
        bindSignView(context, signView, userId, type, true);
    }

    public static void bindSignView(@Nullable final Context context
            , @NonNull final SignView signView, final String userId
            , final int type, final boolean showCalendar) {

        // Listeners are registered first; the getAttendanceInfo request below then fills the view
        // without any user action.
        signView.setOnInnerItemClickListener(new SignView.OnInnerItemClickListener() {
            @Override
            public void onDayClick(int position, Date date) {
                // With showCalendar false, day clicks do nothing.
                if (showCalendar) {
                    final SignCalendarPopup popup = new SignCalendarPopup(signView.getType());
                    popup.setChangeListener(new SignCalendarView.OnCalendarChangeListener() {
                        @Override
                        public void onDateClick(int position, int currentPosition) {
                        }

                        @Override
                        public void onMonthShown(RecyclerView v, int currentItem) {
                            // Each month the calendar shows triggers a fresh record request, with
                            // currentItem passed to loadMonthSigns as the month index.
                            loadMonthSigns(context, currentItem, popup, userId, type);
                        }

                        @Override
                        public void onRightArrowClick(View view) {
                            popup.dismiss();
                        }
                    });

                    // Bound with no sign data, so the popup shows the current date before the
                    // record request returns; loadMonthSigns rebinds it later.
                    popup.bindData(new Date(), null);

                    // Date.getMonth is zero-based, the same as Calendar.MONTH, which
                    // loadMonthSigns sets from this value.
                    loadMonthSigns(context, new Date().getMonth(), popup, userId, type);
                    popup.showAtLocation(signView, Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onSignClick(View v, boolean isSigned) {
                // An already-signed view only shows a toast; no request is sent.
                if (isSigned) {
                    ToastUtil.show(context.getString(R.string.sign_already));
                } else {
                    signIn(new SimpleResponseCallback(context) {
                        @Override
                        protected void handleSuccess(String data, String errorMsg, String responseText) {
                            // true makes showSignInfo display the score gained by this sign-in.
                            showSignInfo(signView, data, true);
                        }
                    }, userId, type);
                }
            }

            @Override
            public void onSignFinished() {

            }
        });


        getAttendanceInfo(new SimpleResponseCallback(context) {
            @Override
            protected void handleSuccess(final String data, String errorMsg, String responseText) {
                // false: the initial load fills the view's state but shows no gain.
                showSignInfo(signView, data, false);
            }
        }, userId, type);

    }

    /**
     * Fetches one month of attendance records and binds them to the popup as a map keyed by day of
     * month. The request date is the first day of the given month in the current year. For
     * example, month 0 gives the first of January of this year, sent as "date" in yyyy-MM-dd form.
     */
    private static void loadMonthSigns(@Nullable Context context
            , int month, final SignCalendarPopup popup, final String userId, final int type) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar is lenient by default, so a month of 12 rolls over into January of the next
        // year.
        calendar.set(calendar.get(Calendar.YEAR), month, 1);

        // One format serves both to send the month's first day and to parse each record's
        // attendanceTime.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


        getAttendanceRecord(new SimpleResponseCallback(context) {
            @Override
            protected void handleSuccess(String data, String errorMsg, String responseText) {
                HashMap<String, Object> signedMap = new HashMap<>();
                try {

                    JSONArray signArray = new JSONArray(data);
                    for (int i = 0; signArray != null && i < signArray.length(); i++) {
                        JSONObject dayObj = signArray.getJSONObject(i);

                        HashMap<String, Object> dayMap = new HashMap<>();
                        // Each day entry holds "signed" (default false) and "giftNum", which is
                        // read from extraScore (default 0).
                        dayMap.put("signed", dayObj.optBoolean("signed", false));
                        dayMap.put("giftNum", dayObj.optInt("extraScore", 0));

                        String date = dayObj.optString("attendanceTime");
                        // parse reads only the leading yyyy-MM-dd part and ignores trailing text
                        // such as a time. An empty attendanceTime throws ParseException.
                        Date signDate = dateFormat.parse(date);

                        Calendar dayCalendar = Calendar.getInstance();
                        dayCalendar.setTime(signDate);

                        // Keyed by the day-of-month string, so a record on the 5th goes under "5".
                        // A second record for the same day overwrites the first.
                        signedMap.put(String.valueOf(dayCalendar.get(Calendar.DATE)), dayMap);
                    }

                } catch (JSONException e) {
                    // Any error ends the loop; the entries read before it stay in signedMap.
                    e.printStackTrace();

                } catch (NullPointerException e) {
                    e.printStackTrace();

                } catch (ParseException e) {
                    e.printStackTrace();

                } finally {
                    // Runs even after an error, so the popup is always rebound to the requested
                    // month with whatever entries were collected.
                    popup.bindData(calendar.getTime(), signedMap);
                }

            }
        }, userId, dateFormat.format(calendar.getTime()), type);
    }

    /**
     * Reads score (shown only when showGainInfo is true), attendanceTime, seriesNum as the streak,
     * and totalScore. optInt turns a missing number into 0.
     */
    public static void showSignInfo(SignView signView, String data, boolean showGainInfo) {
        try {

            // Here attendanceTime carries a full timestamp, unlike the date-only parsing in
            // loadMonthSigns.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject attendanceObj = new JSONObject(data);

            if (showGainInfo) {
                signView.showGain(attendanceObj.optInt("score"));
            }

            String attendanceTime = attendanceObj.optString("attendanceTime");
            int weeksAttendance = attendanceObj.optInt("seriesNum");
            int totalScore = attendanceObj.optInt("totalScore");

            if (!TextUtils.isEmpty(attendanceTime)) {

                Date signDate = dateFormat.parse(attendanceTime);
                Date todayDate = new Date();

                //判断是不是今天签到的，如果是今天签到的记录，则更改状态为已签到
                if (signDate.getYear() == todayDate.getYear()
                        && signDate.getMonth() == todayDate.getMonth()
                        && signDate.getDate() == todayDate.getDate()) {
                    // Only a record dated today marks the view as signed. An older attendanceTime
                    // still supplies the date, streak and score below.
                    signView.setSigned();
                }

                signView.setSignData(weeksAttendance, signDate, totalScore);

            } else {
                //没有签到时间时，以两天前的日期作为签到日期
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // add on DAY_OF_MONTH carries across month boundaries; for example, two days
                // before the 1st lands near the end of the previous month.
                cal.add(Calendar.DAY_OF_MONTH, -2);

                signView.setSignData(weeksAttendance, cal.getTime(), totalScore);

            }

        } catch (JSONException e) {
            // Malformed data leaves the view as it was, except that a gain may already have been
            // shown.
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * From loadMonthSigns, currentDate is the month's first day as yyyy-MM-dd, and the response is
     * the JSON array of day records it parses.
     */
    public static void getAttendanceRecord(ResponseCallback responseCallback, String userId, String currentDate, int type) {
        String url = ApiConfig.baseUrl + "module=attendanceService&method=getAttendanceRecord";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("type", type);
        params.put("date", currentDate);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * Paged query that takes userId as an int, unlike the String ids elsewhere in this class.
     */
    public static void getUserIntegralMonthInfo(ResponseCallback responseCallback, int userId, int pageIndex, int pageSize, int sourceId) {

        String url = ApiConfig.baseUrl + "module=integralService&method=getUserIntegralMonthInfo";
        RequestParams params = new RequestParams();
        //用户id
        params.put("userId", userId);
        //查询页号
        params.put("pageIndex", pageIndex);
        //每页的记录数
        params.put("pageSize", pageSize);
        //sourceId为-1时不传
        if (sourceId != -1) {
            params.put("sourceId", sourceId);
        }
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());

    }

    public static void getUserIntegralInfoVO(ResponseCallback responseCallback, int userId) {
        String url = ApiConfig.baseUrl + "module=integralService&method=getUserIntegralInfoVO";
        RequestParams params = new RequestParams();
        //用户id
        params.put("userId", userId);

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());

    }

    public static void listSourceByStatus(ResponseCallback responseCallback, int status) {
        String url = ApiConfig.baseUrl + "module=integralService&method=listSource";
        RequestParams params = new RequestParams();
        // -1 is mapped to status 1, so passing -1 sends the same request as listSource.
        if (status == -1) {
            params.put("status", 1);
        } else {
            params.put("status", status);
        }

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.post(url, params.buildRequest());

    }

    public static void listSource(ResponseCallback responseCallback) {
        // Fixed status 1, the same value that -1 maps to.
        listSourceByStatus(responseCallback, 1);
    }

}
