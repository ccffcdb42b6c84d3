/*
 * Error frame holder: analysis() copies the code from index 3, so cmds needs at least four
 * entries.
 */
package com.lorletor.user.bluetooth.bean;

/**
 * 错误帧：FD FD FD 错误码
 */
public class Error {
    private Head head;
    private int code;

    public void analysis(int[] cmds) {
        code = cmds[3];
    }

    public void setHead(Head head) {
        this.head = head;
    }
}
