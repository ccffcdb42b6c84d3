/*
 * Draws an ECG trace one sample at a time onto an off-screen bitmap with a grid background, and
 * shows that bitmap as the view's image. setupWithChannels must run before any plotting. It
 * derives timing from the sample rate and grid and sample spacing from the size and channel count,
 * then creates one WavePoint per channel with its baseline, builds the paints and draws the
 * gridded bitmap. plotSample is called directly, or through drawHandler for channel 0, and draws a
 * segment from the channel's previous point. At the right edge it stops, or starts a fresh grid
 * when wrapping is on. zoomIn and zoomOut change the grids per channel and rebuild everything.
 */
package com.lorletor.user.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorletor.user.R;
import com.talbetix.imdemo.MessageUtil;
import com.lorletor.user.record.util.StorageConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 多导联动画绘制
 */
@SuppressLint("NewApi")
public class MultiEcgView extends ImageView {
    private static final String TAG = MultiEcgView.class.getSimpleName();
    private Context context;

    /**
     * Message code that drawHandler reacts to; arg1 carries the sample value.
     */
    private static final int MSG_DRAW_POINT = 123456;
    private static final float UNIT_SCALE_Y = 1.0f; // y轴单位换算系数
    private static final float UNIT_SCALE_X = 1.0f; // x轴缩放系数，默认为1，根据这个系数缩小扩大左右
    private static final float BASE_GRID_SIZE = 40f;//基础每小格像素
    private static final int DEFAULT_GRID_SIZE = 40;
    private static final int DEFAULT_LEAD_COUNT = 19;

    private static final int DEFAULT_SPEED = 50;// 走纸速度
    private static final int DEFAULT_SCALE = 1;// 1cm=1mV
    private static final float MV_SCALE = 0.1f;// mV换算系数
    private float msPerSample;// 每采样点时间间隔
    private float msPerGrid;// 每小格代表的时间
    private int viewWidth, viewHeight;
    private int frameCount = 0, frameIndex = 0;
    private Canvas canvas = null;

    /**
     * Lets other threads feed samples to channel 0 by message; they are drawn on the Looper of the
     * thread that created this view.
     */
    public Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DRAW_POINT) {
                plotSample(0, msg.arg1);
            }
        }
    };

    private Bitmap bitmap = null;
    private Paint linePaint = null, gridPaint = null, bigGridPaint = null, baselinePaint = null;
    private float pixelsPerGrid;// 每小格大小，单位像素
    private float pixelsPerSample;// 每采样点像素个数
    private int gridColumns;// x轴小格数量（通常为竖直直线的条数）
    /**
     * Vertical grids per channel; zoomIn and zoomOut keep it between 10 and 80 in steps of 10.
     */
    private int zoomLevel = DEFAULT_GRID_SIZE;// y轴小格数量（通常为水平直线的条数）
    private int sampleRate;
    String savedFileName = null;
    private int maxPointsPerFrame = 50;
    private int sweepCount;//总共多少个点画完一个屏幕，根据屏幕像素宽度及每个点横向像素宽度计算
    boolean drawing = true;
    int channelOffset = 0;

    int offsetX = 0, offsetY = 0;
    int lastOffset = 0;

    int maxSamples = 10000;// 单个导联最大未保存采样点
    /**
     * When false, a channel stops drawing once it passes the right edge; when true the grid is
     * redrawn and every channel restarts at x 0.
     */
    boolean wrapEnabled = false;

    int channelCount = 1;
    public MultiEcgView(Context context) {
        super(context);
        this.context = context;
    }

    public MultiEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiEcgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void configure(int width, int height, boolean wrapEnable, int sampleRate) {
        setupWithChannels(width, height, wrapEnable, 1, sampleRate);
    }

    /**
     * The order is required: updateGeometry uses msPerGrid from computeScale, createWavePoints
     * uses pixelsPerGrid, and resetCanvas needs both the points and the paints.
     */
    public void setupWithChannels(int windowWidth, int windowHeight, boolean wrapEnable, int channelCount, int sampleRate) {
        this.wrapEnabled = wrapEnable;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        computeScale();
        updateGeometry(windowWidth, windowHeight);
        createWavePoints();
        createPaints();
        resetCanvas();
    }

    /**
     * 根据采样率，计算每小格代表的时间和大小
     */
    private void computeScale() {
        msPerSample = 1000f / sampleRate;
        // Per-sample time is divided by BASE_GRID_SIZE, so 500 Hz gives 2 ms and then 0.05.
        // updateGeometry multiplies this by the grid size in pixels to get pixels per sample.
        msPerGrid = msPerSample / BASE_GRID_SIZE;
    }

    /**
     * 根据窗口宽高和y轴导联数，计算x轴和y轴参数
     */
    public void updateGeometry(int windowWidth, int windowHeight) {
        this.viewWidth = windowWidth;
        this.viewHeight = windowHeight;

        // Each channel gets zoomLevel small grids of height (40 by default). For example, height 800 with 1 channel gives
        // 20 px per grid, and width 1200 gives 60 columns. At 500 Hz that is 1.0 px per sample.
        pixelsPerGrid = (float) viewHeight / (channelCount * zoomLevel); //每小格像素
        gridColumns = Math.round((viewWidth / pixelsPerGrid)); // 横向小格数        
        pixelsPerSample = msPerGrid * pixelsPerGrid;// 每采样点对应的像素   
    }

    List<WavePoint> wavePoints = new ArrayList<>();

    /**
     * 按导联数初始化绘图点，基线位于各导联网格中线
     */
    private void createWavePoints() {
        wavePoints = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            WavePoint point = new WavePoint();
            // The baseline is the middle of each channel's zoomLevel-grid band. At 20 px per grid,
            // channel 0 sits at 400 and channel 1 at 1200.
            point.baseY = (i + 0.5f) * zoomLevel * pixelsPerGrid;// 目前按网格中线来定
            point.lastY = point.baseY;
            point.currentY = point.baseY;
            wavePoints.add(point);
        }
    }

    /**
     * 采样点总数
     */
    public int computeSampleCount(final int w, final int h) {
        return computeSampleCountForChannels(w, h, 1);
    }

    /**
     * 采样点总数
     */
    public int computeSampleCountForChannels(final int w, final int h, int channelCount) {
        // Changes channelCount and the grid and sample spacing as a side effect, without
        // rebuilding the wave points or the bitmap.
        this.channelCount = channelCount;
        updateGeometry(w, h);
        // With width 1200 and 1.0 px per sample this returns 1201: one sample per pixel plus the
        // starting point.
        return (int) (viewWidth / pixelsPerSample) + 1;
    }

    /**
     * 初始化画笔
     */
    private void createPaints() {

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_ecg_line));
        linePaint.setStrokeWidth(1f);

        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.color_ecg_grid));

        bigGridPaint = new Paint();
        bigGridPaint.setColor(getResources().getColor(R.color.color_ecg_big_grid));
        bigGridPaint.setStrokeWidth(2);

        baselinePaint = new Paint();
        baselinePaint.setColor(getResources().getColor(R.color.color_ecg_baseline));
        baselinePaint.setStrokeWidth(2.0f);
    }

    /**
     * 设定心电图纸背景上的网格
     */
    private void resetCanvas() {

        // The bitmap is filled white so the grid and trace are drawn on an opaque background.
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        bitmap.setHasAlpha(true);

        // Every channel restarts at x 0 on the fresh bitmap, but lastY keeps its value, so the
        // first new segment starts from the previous height.
        for (int i = 0; i < channelCount; i++) {
            WavePoint point = wavePoints.get(i);
            point.positionX = 0;
            wavePoints.set(i, point);
        }
        drawGrid(gridColumns, channelCount * zoomLevel, pixelsPerGrid);
    }

    /**
     * 绘制网格线
     */
    private void drawGrid(float gridWidthCount, float gridHeightCount, float gridSideLength) {
        int i;
        Paint paint = bigGridPaint;
        for (i = 0; i < gridHeightCount; i++) {
            // Every fifth line, starting with the first, uses the thicker big-grid paint, which
            // marks blocks of 5 by 5 small grids.
            if (i % 5 == 0) {
                paint = bigGridPaint;
            } else {
                paint = gridPaint;
            }
            // Horizontal lines run to gridColumns times the grid size, which can differ slightly
            // from the view width because gridColumns is rounded.
            canvas.drawLine(
                    0,
                    i * gridSideLength,
                    gridWidthCount * gridSideLength,
                    i * gridSideLength,
                    paint
            );
        }
        for (i = 0; i < gridWidthCount; i++) {
            if (i % 5 == 0) {
                paint = bigGridPaint;
            } else {
                paint = gridPaint;
            }
            canvas.drawLine(
                    i * gridSideLength,
                    0,
                    i * gridSideLength,
                    gridHeightCount * gridSideLength,
                    paint
            );
        }
        this.setImageBitmap(bitmap);
    }

    /**
     * 实时绘制采样点
     */
    public void plotSample(final int channel, final int sample) {

        // A sample of 500 at 20 px per grid gives 500 / 1000 * 20 / 0.1 = 100, so the point sits
        // 100 px above the baseline because canvas y grows downward.
        WavePoint point = wavePoints.get(channel);
        // 除以MV_SCALE，以0.1mV为单位
        point.currentY = point.baseY - (sample / 1000f) * pixelsPerGrid / 0.1f * UNIT_SCALE_Y;

        // 超出右侧：不允许折返则停止绘制，否则重建画布后重画
        if (point.positionX > viewWidth) {
            if (!wrapEnabled) {
                return;
            }
            // The save and restore leave the canvas state as it was; resetCanvas then replaces the
            // bitmap and canvas and moves every channel back to x 0.
            resetCanvasLayer();
            resetCanvas();// 重新添加网格背景
        }
        point.nextX = point.positionX + pixelsPerSample;
        // Draws from the previous point to the new one, so a channel's first segment starts on its
        // baseline, where lastY was initialised.
        canvas.drawLine(point.positionX, point.lastY, point.nextX, point.currentY, linePaint);
        point.positionX = point.nextX;
        point.lastY = point.currentY;
        // Set again after every sample so the view redraws with the new segment.
        this.setImageBitmap(bitmap);

        wavePoints.set(channel, point);
    }

    /**
     * 保存并恢复画布状态
     */
    private void resetCanvasLayer() {
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.restore();
    }

    /**
     * 重新创建画布
     */
    public void reset() {
        resetCanvas();
    }

    public void saveImage() {
        try {
            saveBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    private String saveBitmap() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        savedFileName = sdf.format(new Date());
        // The name has one-second resolution, so two saves in the same second target the same
        // path.
        String fileNamePath = StorageConfig.IMG_DIR + "/" + savedFileName + ".jpg";
        if (null != bitmap) {
            // Nothing is written when no bitmap exists yet, but the name is still returned.
            MessageUtil.saveBitmap(bitmap, fileNamePath);
        }
        return savedFileName;
    }

    public void zoomIn() {
        // Each step changes the grids per channel by 10 and rebuilds the view through
        // setupWithChannels, which clears the drawn trace. With one channel and height 800, 50
        // grids give 16 px per grid.
        if (zoomLevel < 80){
            // 每次增加10
            zoomLevel += 10;
            setupWithChannels(viewWidth, viewHeight, wrapEnabled, channelCount, sampleRate);
        }
    }

    public void zoomOut() {
        if (zoomLevel > 10){
            zoomLevel -= 10;
            setupWithChannels(viewWidth, viewHeight, wrapEnabled, channelCount, sampleRate);
        }
    }

    /**
     * 内部类：心电图逐点绘制缓存单元
     */
    class WavePoint {
        /**
         * positionX is where the next segment starts; nextX is a scratch value holding that
         * segment's end.
         */
        float positionX = 0;
        float lastY = 0, nextX = 0, currentY = 0;
        /**
         * The channel's zero-signal line, set from the grid band by createWavePoints.
         */
        float baseY = 0;
    }

}
