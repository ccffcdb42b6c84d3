package com.lorletor.user.bluetooth.bean;

/**
 * 帧头：两个起始字节 0xFD 0xFD，第三个字节为帧类型
 * (0xFD 错误, 0xFC 测量结果, 0xFB 袖带压力, 0x06 消息)
 */
public class Head {
    private int type;

    public void analysis(int[] cmds) {
        type = cmds[2];
    }

    public int getType() {
        return type;
    }
}
