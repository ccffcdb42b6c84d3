/*
 * Logger reads this static flag on each logcat call, so changing it at runtime affects the next
 * line.
 */
package com.melsavia.android_melsavia_ble.constants.debug;

/**
 * 手环库的调试开关：打开时输出 logcat 日志并把通信记录写入日志文件
 */
public class DebugConfig {
    public static boolean enabled = true;
}
