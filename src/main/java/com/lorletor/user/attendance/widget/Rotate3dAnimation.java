/*
 * Rotates a view in 3D about the X, Y or Z axis with a Camera, turning from fromDegrees to
 * toDegrees around a pivot point. Pivots are given either as absolute pixels or as a type and
 * value pair in the Animation style. The pixel pivot is fixed in initialize, which also creates
 * the Camera, so initialize must run before applyTransformation.
 */
package com.lorletor.user.attendance.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    // Can use AXIS_X, AXIS_Y or AXIS_Z.
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 2;

    private float fromDegrees;
    private float toDegrees;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;
    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXPx;
    private float pivotYPx;
    private Camera camera;
    /**
     * Any value other than the three AXIS constants applies no rotation, and the two pivot
     * translations then cancel out.
     */
    private int axis;

    public Rotate3dAnimation(int axis, float fromDegrees, float toDegrees) {
        this.axis = axis;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXPx = 0.0f;
        this.pivotYPx = 0.0f;
    }

    public Rotate3dAnimation(int axis, float fromDegrees, float toDegrees,
                             float pivotX, float pivotY) {
        this.axis = axis;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        this.pivotXType = ABSOLUTE;
        this.pivotYType = ABSOLUTE;
        this.pivotXValue = pivotX;
        this.pivotYValue = pivotY;
        resolvePivot();
    }

    /**
     * Pivot types follow Animation: with RELATIVE_TO_SELF and 0.5f, the pivot becomes half the
     * view's width and height once initialize runs.
     */
    public Rotate3dAnimation(int axis, float fromDegrees, float toDegrees,
                             int pivotXType, float pivotXValue, int pivotYType,
                             float pivotYValue) {
        this.axis = axis;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        this.pivotXValue = pivotXValue;
        this.pivotXType = pivotXType;
        this.pivotYValue = pivotYValue;
        this.pivotYType = pivotYType;
        resolvePivot();
    }

    // Absolute pivots are taken over directly as pixel values
    private void resolvePivot() {
        // Relative types are left for initialize, because the view size is not known yet.
        if (pivotXType == ABSOLUTE) {
            this.pivotXPx = pivotXValue;
        }
        if (pivotYType == ABSOLUTE) {
            this.pivotYPx = pivotYValue;
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
        // resolveSize turns each pair into pixels, e.g. RELATIVE_TO_SELF 0.5 with width 200 gives
        // 100; ABSOLUTE values pass through unchanged.
        pivotXPx = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotYPx = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation of the angle: from 0 to 360 at interpolatedTime 0.25 gives 90
        // degrees.
        final float degrees = fromDegrees + (toDegrees - fromDegrees)
                * interpolatedTime;

        final Matrix matrix = t.getMatrix();
        // save and restore bracket the rotation, so each frame starts from the unrotated camera
        // instead of adding to the last frame's angle.
        camera.save();

        switch (axis) {
            case AXIS_X:
                camera.rotateX(degrees);
                break;
            case AXIS_Y:
                camera.rotateY(degrees);
                break;
            case AXIS_Z:
                camera.rotateZ(degrees);
                break;
            default:
                break;
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // about the pivot instead of its top-left corner.
        matrix.preTranslate(-pivotXPx, -pivotYPx);
        matrix.postTranslate(pivotXPx, pivotYPx);
    }

}
