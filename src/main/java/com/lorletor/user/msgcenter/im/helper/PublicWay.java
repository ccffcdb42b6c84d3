/*
 * Holds one shared, mutable static int, num, starting at 9.
 */
package com.lorletor.user.msgcenter.im.helper;

public class PublicWay {

    public static int num = 9;

}
