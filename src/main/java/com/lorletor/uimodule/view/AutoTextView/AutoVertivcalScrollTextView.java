/*
 * Rotates a list of strings in one line, sliding each new text in as the old one slides out. A
 * Timer thread fires ScrollTask every delay milliseconds. The task posts a message to this view's
 * handler, whose showNextText calls setText so the TextSwitcher runs the in and out
 * ScrollAnimations. startAutoScroll and stopAutoScroll create and cancel that timer, and
 * setTextContents replaces the list and restarts it.
 */
package com.lorletor.uimodule.view.AutoTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorletor.uimodule.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  上下滚动文本组件
 */

public class AutoVertivcalScrollTextView extends TextSwitcher implements
        ViewSwitcher.ViewFactory {
    private Context                  context;
    private ArrayList<String>        texts   = new ArrayList<String>();
    private int                      index   = 0;
    /**
     * These defaults apply to the code-only constructor; the XML constructor uses 3000 ms and size
     * 10 when the attributes are absent.
     */
    private long                     delay   = 1000;                    // 默认1秒
    private int                      textSize= 15;                      // 默认15sp
    private int                      textColor= 0xff000000;             // 默认字体色

    private Timer                     timer;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * view; showNextText runs on that thread.
     */
    private Handler                   handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x01:
                    showNextText();
                    break;
            }
        }

        ;
    };
    private ScrollAnimation inAnimation;
    private ScrollAnimation outAnimation;


    public AutoVertivcalScrollTextView(Context context) {
        super(context);
        init(context);
    }

    public AutoVertivcalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because makeView, called during setFactory, uses
        // textSize and textColor.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.autotextview);
        delay = a.getInt(R.styleable.autotextview_auto_delay, 3000);
        textSize = a.getInt(R.styleable.autotextview_auto_textsize, 10);
        textColor = a.getColor(R.styleable.autotextview_auto_textcolor, 0xff000000);
        a.recycle();
        init(context);
    }

    // 初始化
    private void init(Context context) {
        this.context = context;
        // setFactory creates the switcher's two child views through makeView at once, so context
        // must already be set.
        this.setFactory(this);

        // 设置文本切换动画
        inAnimation = createAnimation(true, true);
        outAnimation = createAnimation(false, true);

        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    // 展示下一条文本
    private void showNextText() {
        // Null or empty lists show nothing. Example with three texts and index 2: text 2 is shown,
        // index becomes 3 and wraps to 0.
        if(texts!=null&&texts.size()>0){
            // 列表被换成更短的列表时从头开始
            if (index > texts.size() - 1) {
                index = 0;
            }
            setText(texts.get(index++));
            if (index > texts.size() - 1) {
                index = 0;
            }
        }
    }

    // 设置文本内容并开始滚动
    public void setTextContents(ArrayList<String> list) {
        texts = list;
        startAutoScroll();
    }

    // 开始滚动
    public void startAutoScroll() {
        // A single text is not scheduled. Any running timer is cancelled first so two timers never
        // post at once. A new Timer is made because a cancelled one cannot schedule again.
        if (delay > 0 && texts != null && texts.size() > 1) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // First tick after 1 ms, then about every delay ms.
            timer.schedule(new ScrollTask(this), 1, delay);
        }
    }

    // 停止滚动
    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.LEFT);
        // textSize is applied in sp. The text stays on one line and is cut with an ellipsis at the
        // end.
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        t.setSingleLine(true);
        t.setGravity(android.view.Gravity.CENTER_VERTICAL);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(textColor);
        return t;
    }

    /**
     * 创建动画的方法
     *
     * @param in   true 创建inAnimation false 创建outAnimation
     * @param vrtl true 向上滚动 false 向下滚动
     */
    private ScrollAnimation createAnimation(boolean in, boolean vrtl) {
        ScrollAnimation animtion = new ScrollAnimation(in, vrtl);
        animtion.setDuration(500);
        animtion.setFillAfter(false);
        animtion.setInterpolator(new AccelerateInterpolator());
        return animtion;
    }

    class ScrollAnimation extends Animation {

        private final boolean isEntering;   //是进入动画
        private final boolean isUpward;     //是向上的

        private Camera camera;
        private float  viewHeight;
        private float  viewWidth;

        public ScrollAnimation(boolean in, boolean vrtl) {
            isEntering = in;
            isUpward = vrtl;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            viewHeight = AutoVertivcalScrollTextView.this.getHeight();
            viewWidth = AutoVertivcalScrollTextView.this.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            float centerX = viewWidth;
            float centerY = viewHeight;
            Camera camera = this.camera;

            final int derection = isUpward ? 1 : -1;

            final Matrix matrix = transformation.getMatrix();
            camera.save();
            // Entering text moves from -d*h to 0 and leaving text from 0 to d*h, where d is 1 when
            // upward and -1 otherwise, so both travel one view height in the same direction. With
            // h = 40 at interpolated time 0.5, the entering view sits at -20 and the leaving one
            // at 20.
            if (isEntering) {
                camera.translate(0.0f,
                        derection * viewHeight * (interpolatedTime - 1.0f), 0.0f);
            } else {
                float tempheight = derection * viewHeight * interpolatedTime;
                camera.translate(0.0f, tempheight, 0.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // The camera matrix is applied around the point (width, height), the view's
            // bottom-right corner, not its middle.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }


    private static class ScrollTask extends TimerTask {

        /**
         * Weak, so the timer thread does not keep a detached view alive; once the view is
         * collected, the task cancels itself.
         */
        private WeakReference<AutoVertivcalScrollTextView> viewRef;

        public ScrollTask(AutoVertivcalScrollTextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoVertivcalScrollTextView view = viewRef.get();
            if(view != null) {
                // Ticks while the view is hidden are skipped, so the index does not advance
                // off-screen.
                if(view.isShown()) {
                    Message msg = new Message();
                    msg.what = 0x01;
                    view.handler.sendMessage(msg);
                }
            } else {
                cancel();
            }
        }
    }
}
