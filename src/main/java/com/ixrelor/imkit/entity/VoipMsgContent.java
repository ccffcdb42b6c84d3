package com.ixrelor.imkit.entity;

/**
 * Voip 消息的 content: 通话时长(秒); -1 已取消, -2 对方取消
 */
public class VoipMsgContent {

    private int audioLength;
    private int videoLength;

    public int getAudioLength() {
        return audioLength;
    }

    public int getVideoLength() {
        return videoLength;
    }
}
