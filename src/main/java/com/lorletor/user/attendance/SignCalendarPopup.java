/*
 * Wraps a sign-in calendar view in a shadowed, wrap-content popup that stays open on outside
 * touches and forwards listener and data calls to that view. The view is built from the
 * application context, not an activity, and the optional integral type is set on it before the
 * popup is configured.
 */
package com.lorletor.user.attendance;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorletor.user.R;
import com.lorletor.user.attendance.widget.SignCalendarView;
import com.lorletor.user.common.util.AppUtils;

import java.util.Date;
import java.util.HashMap;

public class SignCalendarPopup extends PopupWindow {

    private final SignCalendarView calendarView;

    public SignCalendarPopup(int integralType) {
        calendarView = new SignCalendarView(AppUtils.getAppContext());
        calendarView.setIntegralType(integralType);
        setupPopup();
    }

    public SignCalendarPopup() {
        calendarView = new SignCalendarView(AppUtils.getAppContext());
        setupPopup();
    }

    private void setupPopup() {
        setContentView(calendarView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(AppUtils.getAppContext().getResources().getDrawable(R.drawable.signcalendar_bg_shadow));
    }

    public void setChangeListener(SignCalendarView.OnCalendarChangeListener listener) {
        calendarView.setOnChangeLisenter(listener);
    }

    public SignCalendarView getCalendarView() {
        return calendarView;
    }

    /**
     * Passes the date and the request params straight to showMonth on the wrapped view.
     */
    public void bindData(Date today, HashMap<String, Object> params) {
        calendarView.showMonth(today, params);
    }
}
