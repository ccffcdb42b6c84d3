/*
 * Int codes for the step source StepService uses; its `sensorMode` starts at -1, meaning none
 * chosen.
 */
package com.lorletor.user.step;

public class StepSensorMode {
    public static final int MODE_COUNTER = 0;
    public static final int MODE_DETECTOR = 1;
    public static final int MODE_ACCELEROMETER = 2;

}
