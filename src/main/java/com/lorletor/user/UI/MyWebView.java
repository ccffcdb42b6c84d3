/*
 * A WebView that never takes touch input: its touch handler reports every event as unhandled
 * without passing it to WebView, so touches do not scroll or click the page.
 */
package com.lorletor.user.UI;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Because super is not called, the page gets no touch gestures, and each event is left for the
     * parent views to handle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignore all touch events
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
