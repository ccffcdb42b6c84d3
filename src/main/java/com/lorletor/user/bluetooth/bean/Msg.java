/*
 * Message frame holder: analysis() copies the code from index 3, so cmds needs at least four
 * entries.
 */
package com.lorletor.user.bluetooth.bean;

/**
 * 消息帧：FD FD 06 消息码
 */
public class Msg {
    private Head head;
    private int code;

    public void analysis(int[] cmds) {
        code = cmds[3];
    }

    public void setHead(Head head) {
        this.head = head;
    }
}
