/*
 * Draws a small health chart: dashed gray guide lines, then one marker per data point, in one of
 * four styles chosen by the chart type. setData stores the points, style and value range, and
 * onDraw reads them on the next draw pass. drawData works out the horizontal spacing once and
 * hands it to the style's series method. Line, point and dot styles place values on a vertical
 * scale from toY, built from minValue and maxValue. Bar style uses the fixed scale in toBarY and a
 * bottom baseline.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.record.util.DensityUtil;

import java.util.List;

public class HealthChartView extends View {

    private int viewWidth;
    private int viewHeight;
    /**
     * toY puts the average of minValue and maxValue at mid-height and each bound a quarter of the
     * height away, which is where the two dashed guide lines fall in the non-bar styles.
     */
    private float minValue = 30, maxValue = 50; // 표시할 데이터 값의 최대값

    private int colorOrange = Color.parseColor("#FF9C37");
    private int colorGreen = Color.parseColor("#31C9BA");
    private int colorGray = Color.parseColor("#DFDFDF");
    /**
     * Same hues as orange and green with alpha 0x50 in the #AARRGGBB form, so the line-style range
     * strokes are semi-transparent.
     */
    private int colorOrangeFaded = Color.parseColor("#50FF9C37");
    private int colorGreenFaded = Color.parseColor("#5031C9BA");
    private int colorLightBlue = Color.parseColor("#67c5f6");
    private int colorDarkBlue = Color.parseColor("#0f6ba8");

    private Path path = new Path();
    /**
     * Pattern of 5 px on and 5 px off with a phase of 1; drawData removes it from linePaint before
     * drawing series so data strokes are solid.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    private List<DataPoint> dataPoints;
    /**
     * Until setData runs this is 0, so an unset chart is treated as TYPE_POINT, though nothing is
     * drawn while dataPoints is null.
     */
    private int chartType;

    public static final int TYPE_POINT = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_BAR = 2;
    public static final int TYPE_DOT = 3;

    /**
     * Shared by the guide lines and the data series, so each drawing step sets its own width,
     * color and path effect before using it.
     */
    private Paint linePaint;
    private Paint pointPaint;

    public HealthChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(colorOrange);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Fallback width is the screen width less 16 dp, halved when the parent does not give an
        // exact width.
        int width = DensityUtil.getScreenWidth(getContext()) - AppUtils.dpToPx(16);

        if (widthSpecMode == MeasureSpec.EXACTLY)
            viewWidth = widthSpecSize;
        else
            viewWidth = width/2;

        // With no exact height the chart is 90 dp tall; setMeasuredDimension below overrides what
        // super.onMeasure recorded.
        if (heightSpecMode == MeasureSpec.EXACTLY)
            viewHeight = heightSpecSize;
        else
            viewHeight = AppUtils.dpToPx(90);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 가이드라인 그리기
        drawGuideLines(canvas);

        // 데이터 그리기
        drawData(canvas);
    }

    private void drawGuideLines(Canvas canvas) {
        // The shared path is cleared once per draw, so lines from the previous frame are not drawn
        // again.
        path.reset();

        if (chartType != TYPE_BAR) {
            // 점선 그리기
            int divLine = viewHeight / 4;
            linePaint.setStrokeWidth(2);
            linePaint.setColor(colorGray);
            linePaint.setPathEffect(dashEffect);

            // 첫째줄
            path.moveTo(0, divLine);
            path.lineTo(viewWidth, divLine);
            canvas.drawPath(path, linePaint);
            // 둘째줄
            path.moveTo(0, divLine * 3);
            path.lineTo(viewWidth, divLine * 3);
            canvas.drawPath(path, linePaint);
        } else {
            // 점선 그리기
            linePaint.setStrokeWidth(2);
            linePaint.setColor(colorGray);
            linePaint.setPathEffect(dashEffect);

            // 첫째줄
            path.moveTo(0, viewHeight - 2);
            path.lineTo(viewWidth, viewHeight - 2);
            canvas.drawPath(path, linePaint);
        }
    }

    private void drawData(Canvas canvas) {
        // 데이터 그리기
        if (dataPoints != null) {
            linePaint.setColor(colorGreen);
            linePaint.setStrokeWidth(3);
            linePaint.setPathEffect(null);

            // Leaves an eighth of the width as margin on each side. Example: viewWidth 400 gives
            // startX 50 and, for 5 points, gapX (400-100)/4 = 75, so x runs 50, 125, 200, 275,
            // 350.
            int startX = viewWidth/8;
            int gapX = (viewWidth-startX*2)/Math.max(1, dataPoints.size()-1);
            // Math.max above avoids dividing by zero for one point, and that single point is then
            // centered instead of being placed at the left margin.
            if (dataPoints.size() == 1)
                startX = viewWidth/2;

            if (chartType == TYPE_LINE)
                drawLineSeries(canvas, startX, gapX);
            else if (chartType == TYPE_POINT)
                drawPointSeries(canvas, startX, gapX);
            else if (chartType == TYPE_BAR)
                drawBarSeries(canvas, startX, gapX);
            else if (chartType == TYPE_DOT)
                drawDotSeries(canvas, startX, gapX);
        }
    }

    private void drawLineSeries(Canvas canvas, int startX, int gapX) {
        // 데이터 그리기
        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint datePoint = dataPoints.get(i);
            // toY maps larger values to smaller y, so the highValue marker is drawn above the
            // lowValue marker, and a vertical stroke joins them.
            float topY = toY(datePoint.lowValue);
            float bottomY = toY(datePoint.highValue);
            float x = (i * gapX) + startX;

            // 데이터에 따라 다른 색상 설정
            if (datePoint.state > 0) {
                linePaint.setColor(colorOrangeFaded);
                pointPaint.setColor(colorOrange);
            } else {
                linePaint.setColor(colorGreenFaded);
                pointPaint.setColor(colorGreen);
            }

            // 직선
            canvas.drawLine(x, bottomY, x, topY, linePaint);

            // 큰점
            canvas.drawCircle(x, topY, 10, pointPaint);
            canvas.drawCircle(x, bottomY, 10, pointPaint);

            // 중앙 흰색 점
            pointPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, topY, 5, pointPaint);
            canvas.drawCircle(x, bottomY, 5, pointPaint);
        }
    }

    private void drawPointSeries(Canvas canvas, int startX, int gapX) {
        // 데이터 그리기
        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint datePoint = dataPoints.get(i);
            float x = (i * gapX) + startX;
            // Only highValue is plotted in this style; lowValue is ignored.
            float y = toY(datePoint.highValue);

            // 데이터에 따라 다른 색상 설정
            if (datePoint.state > 0) {
                pointPaint.setColor(colorOrange);
            } else {
                pointPaint.setColor(colorGreen);
            }

            canvas.drawCircle(x, y, 10, pointPaint);

            // 중앙 흰색 점
            pointPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 5, pointPaint);
        }
    }

    private void drawBarSeries(Canvas canvas, int startX, int gapX) {
        // 데이터 그리기
        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint datePoint = dataPoints.get(i);
            float x = (i * gapX) + startX;

            // A bar is drawn only for a positive value, so zero or negative entries leave a gap
            // but keep their x slot.
            if (datePoint.highValue > 0) {
                float topY = toBarY(datePoint.highValue);

                linePaint.setStrokeWidth(4);
                linePaint.setColor(colorLightBlue);
                canvas.drawLine(x, viewHeight - 2, x, topY, linePaint);
            }

            if (datePoint.lowValue > 0) {
                float topY = toBarY(datePoint.lowValue);

                linePaint.setStrokeWidth(4);
                linePaint.setColor(colorDarkBlue);
                // The lowValue bar sits 13 px to the right of the highValue bar at the same x
                // slot, so the two bars stand side by side.
                canvas.drawLine(x+13, viewHeight - 2, x+13, topY, linePaint);
            }
        }
    }

    private void drawDotSeries(Canvas canvas, int startX, int gapX) {
        // 데이터 그리기
        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint datePoint = dataPoints.get(i);
            float x = (i * gapX) + startX;
            float y = toY(datePoint.highValue);

            // State 0 is light blue, 1 is dark blue and any other state is gray.
            if (datePoint.state == 0) {
                pointPaint.setColor(colorLightBlue);
            } else if (datePoint.state == 1) {
                pointPaint.setColor(colorDarkBlue);
            } else {
                pointPaint.setColor(colorGray);
            }

            canvas.drawCircle(x, y, 10, pointPaint);

            // 중앙 흰색 점
            pointPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 5, pointPaint);
        }
    }

    // 사용자 고유 데이터값을 화면에 표시되는 좌표 값으로
    private float toBarY(float value) {
        // Fixed scale: 1000 fills half the height. Example: viewHeight 100 and value 500 give
        // 50*500/1000 = 25, so y = 75. The result is kept between 2 and viewHeight-10, so tiny
        // values still draw at least 8 px above the baseline.
        float value2y = viewHeight / 2 * value / 1000 ;
        float result = viewHeight - value2y;
        if (result < 2)
            result = 2;
        if (result > viewHeight - 10)
            return viewHeight - 10;

        return result;
    }

    // 사용자 고유 데이터값을 화면에 표시되는 좌표 값으로
    private float toY(float value) {
        // Example: minValue 30, maxValue 50 and viewHeight 100 give an average of 40 and a
        // half-range of 10. A value of 50 gives (-10/10)*25 + 50 = 25 and a value of 30 gives 75.
        // Results are clamped to 10 through viewHeight-10.
        float valueAvg = (maxValue + minValue) / 2;
        float valueLength = valueAvg - value;
        float valueLength2 = valueAvg - minValue;
        float value2y = (valueLength) / (valueLength2) * viewHeight / 4 + viewHeight / 2;
        float result = value2y;
        if (result < 10)
            result = 10;
        if (result > viewHeight - 10)
            return viewHeight - 10;

        return result;
    }

    public void setData(List<DataPoint> dataPoints, int chartType, float minValue, float maxValue) {
        // Only stores the list reference and settings; nothing here calls invalidate, so the chart
        // shows them at the next onDraw.
        this.dataPoints = dataPoints;
        this.chartType = chartType;

        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * highValue and lowValue are read by the series methods as described there; state picks the
     * color in the line, point and dot styles and is ignored in the bar style.
     */
    public static class DataPoint {
        public float highValue; // 이 값을 이용하여 점이 그려짐
        public float lowValue;
        public int state;
    }

}
