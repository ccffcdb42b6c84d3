package com.sa.isecurity.plugin;

import android.graphics.Color;

/**
 * Plain holder of default settings. All fields are public and can be changed by any caller.
 */
public class PluginSettings {
    // Plain text user interface mode.
    final public static short MODE_PLAIN = 0;
    // Masked user interface mode.
    final public static short MODE_MASKED = 1;
    // Secure user interface mode.
    final public static short MODE_SECURE = 2;

    // Default user interface style.
    final public static short STYLE_DEFAULT = 0;
    // Round shape style.
    final public static short STYLE_ROUND = 1;
    // Square shape style.
    final public static short STYLE_SQUARE = 2;
    // Flat style.
    final public static short STYLE_FLAT = 3;

    // Disable vibrator.
    final public static short VIBRATE_OFF = 0;
    // Enable vibrator.
    final public static short VIBRATE_ON = 1;

    // Numeric keyboard type.
    final public static short KBD_TYPE_NUMERIC = 0;
    // Alpha keyboard type.
    final public static short KBD_TYPE_ALPHA = 1;
    // Symbol keyboard type.
    final public static short KBD_TYPE_SYMBOL = 2;
    // Full keyboard type.
    final public static short KBD_TYPE_FULL = 4;

    // Automatic keyboard layout.
    final public static short LAYOUT_AUTO = 0;
    // Keyboard layout at top of screen.
    final public static short LAYOUT_TOP = 1;
    // Keyboard layout at center of screen.
    final public static short LAYOUT_CENTER = 2;
    // Keyboard layout at bottom of screen.
    final public static short LAYOUT_BOTTOM = 3;
    // Full screen keyboard layout.
    final public static short LAYOUT_FULL = 4;

    // Disable dynamic mode.
    final public static short RANDOM_OFF = 0;
    // Enable dynamic mode.
    final public static short RANDOM_ON = 1;

    public String title = "SA-iSecurity plugin";
    public int textColor = Color.BLACK;
    public short keyboardType = KBD_TYPE_NUMERIC;
    public short keyboardStyle = STYLE_DEFAULT;
    /**
     * This is a short that holds one of the VIBRATE_* values, separate from vibratorEnabled.
     */
    public short keyboardMode = VIBRATE_OFF;
    /**
     * Holds one of the MODE_* user interface values.
     */
    public short contentType = MODE_PLAIN;
    public char maskChar = '*';
    public String allowedPattern = "[:print:]+";

    /**
     * Keep minLength no larger than maxLength. The defaults allow 6 to 12 characters.
     */
    public short maxLength = 12;
    public short minLength = 6;

    public boolean randomEnabled = true;
    public boolean vibratorEnabled = false;
    public boolean hashEnabled = false;
    public boolean acceptsEnabled = true;

    /**
     * Holds a RANDOM_* value and is set independently of randomEnabled. By default this is off
     * while randomEnabled is true.
     */
    public short mode = RANDOM_OFF;
}
