/*
 * Holds one public, non-final static int that any code can read or reassign.
 */
package com.lorletor.user.msgcenter.im.util;

public class BuildConstants {
    public static int SERIAL_SDK_LEVEL = 9;
}
