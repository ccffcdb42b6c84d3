/*
 * Lists the four connection states and their stored integer codes 1 to 4. getConnectCode and
 * getConnectStatus are inverse mappings.
 */
package com.ixrelor.imkit.consts;

public enum ConnectStatus {
    STARTED,
    CONNECTING,
    CONNECTED,
    END;

    /**
     * 获取连接状态码
     */
    public static int getConnectCode(ConnectStatus connectStatus) {
        // A non-null status never yields 0. A null argument throws NullPointerException at the
        // enum switch.
        int code = 0;
        switch (connectStatus) {
            case STARTED:
                code = 1;
                break;
            case CONNECTING:
                code = 2;
                break;
            case CONNECTED:
                code = 3;
                break;
            case END:
                code = 4;
                break;
        }
        return code;
    }

    public static ConnectStatus getConnectStatus(int code) {
        // Any code outside 1–4, such as 0 from an unset value, gives null, so callers must handle
        // null.
        ConnectStatus connectStatus = null;
        switch (code) {
            case 1:
                connectStatus = STARTED;
                break;
            case 2:
                connectStatus = CONNECTING;
                break;
            case 3:
                connectStatus = CONNECTED;
                break;
            case 4:
                connectStatus = END;
                break;
        }
        return connectStatus;
    }
}
