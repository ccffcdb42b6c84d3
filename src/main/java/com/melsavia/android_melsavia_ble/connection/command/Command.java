package com.melsavia.android_melsavia_ble.connection.command;

/**
 * CommandQueue 中排队的一条指令
 */
public interface Command {
    /**
     * 把指令发给手环
     */
    void execute();
}
