/*
 * Singleton that owns one WebSocket connection to the IM server, using the nv-websocket-client
 * library. connect builds a socket for the address from IMUtil and opens it asynchronously, and
 * the shared listener reports connect, disconnect, pong and text events to IMConnectManager.
 * Outgoing text and pings call waiteForResponse first, and incoming pongs and text call
 * getResponse and store the current time under key_last_msg_time. An unexpected drop while the
 * status is CONNECTED or CONNECTING leads to a reconnect on a recreated socket.
 */
package com.ixrelor.imkit.manager;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class IMSocketManager extends BaseManager {

    /**
     * Volatile is required by the double-checked locking in getInstance, so other threads never
     * see a half-built instance.
     */
    private static volatile IMSocketManager instance;
    /**
     * Volatile because it is replaced by connect and reconnect, including from the listener's
     * disconnect callback, and read by senders on other threads.
     */
    private volatile WebSocket webSocket;

    private IMSocketManager() {
    }

    public static IMSocketManager getInstance() {

        if (instance == null) {
            synchronized (IMSocketManager.class) {
                if (instance == null) {
                    instance = new IMSocketManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void doOnStart() {
        // Only closes an existing connection and does not open a new one.
        endConnect();
    }

    @Override
    public void reset() {
        TLog.i("sokect reset......").save();
        endConnect();
        // Nulling the field makes the next reconnect take the connect path with a fresh factory
        // instead of recreating the old socket.
        webSocket = null;
    }

    public void sendText(String msg) {
        // Runs before the null check, so it is called even when the message is then dropped.
        IMConnectManager.getInstance().waiteForResponse();
        if (webSocket != null)
            webSocket.sendText(msg);
        else
            TLog.d("send text but websocket is null").save();
    }

    public void connect() {
        TLog.d("connect").save();
        MessageCallBack.getInstance().notifyStatusChanged("Logining");
        try {
            WebSocketFactory factory = new WebSocketFactory();
            factory.setSSLContext(SSLContext.getDefault());
            // TIME_OUT is the connection timeout in milliseconds.
            webSocket = factory.createSocket(IMUtil.getInstance().getIMWSIP(), TIME_OUT);
            webSocket.addListener(listener);
            // Returns at once, and the outcome arrives later through onConnected or onConnectError
            // on the listener.
            webSocket.connectAsynchronously();
        } catch (Exception e) {
            // Failures such as a bad address are only printed, so the last status sent to
            // MessageCallBack stays "Logining".
            e.printStackTrace();
        }
    }

    public void endConnect() {
        if (webSocket != null) {
            // Listeners are removed before disconnecting, so onDisconnected never fires for a
            // local close and cannot start a reconnect.
            webSocket.clearListeners();
            webSocket.disconnect();
        }
    }

    public void reconnect() {
        TLog.d("reconnect").save();
        MessageCallBack.getInstance().notifyStatusChanged("Logining");
        if (webSocket != null) {
            try {
                // A closed socket cannot be reopened, so recreate makes a new one, and clearing
                // before addListener leaves exactly one listener attached.
                webSocket = webSocket.recreate().clearListeners().addListener(listener).connectAsynchronously();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            TLog.d("websocket is null ,connect").save();
            connect();
        }
    }

    public void sendPing() {
        if (webSocket != null) {
            // The payload is JSON with the highest known message id and type LoginKeep, for
            // example msgId 42 giving {"msgId":42,"type":"LoginKeep"} in some key order.
            long max = IMUtil.getInstance().getMaxMsgId();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("msgId", max);
            map.put("type", "LoginKeep");
            String msg = TTJSONUtil.convertObjToJson(map);
            IMConnectManager.getInstance().waiteForResponse();
            TLog.i("Ping!!!!!!!!").save();
            webSocket.sendPing(msg.getBytes());
        } else {
            TLog.d("send beet failed, socket is null");
        }
    }


    private static final int TIME_OUT = 5000;

    /**
     * The same adapter instance is attached to every socket this manager creates, and its
     * callbacks run on the library's threads.
     */
    WebSocketAdapter listener = new WebSocketAdapter() {

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            TLog.d(String.valueOf(exception.getCause())).save();
            // A connect error clears the connecting flag and stops the heartbeat, and nothing here
            // schedules a retry.
            IMConnectManager.getInstance().setIsConning(false);
            IMConnectManager.getInstance().stopBeet();
            TLog.e("socket connect error");
        }


        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            IMConnectManager.getInstance().onConnect();
        }


        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            TLog.d("onDisconnected...... and connect status = " + IMConnectManager.getInstance().getConnectStatus().toString()).save();
            IMConnectManager.getInstance().stopBeet();
            IMConnectManager.getInstance().getResponse();
            // Only a drop while CONNECTED or CONNECTING counts as unexpected: the status is set to
            // CONNECTING and the socket recreated, while any other status leaves it closed.
            if (IMConnectManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED || IMConnectManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTING) {
                IMConnectManager.getInstance().setConnectStatus(ConnectStatus.CONNECTING);
                reconnect();
            } else {
                TLog.d("onDisconnected......you have been logout.....").save();
            }
        }


        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            KeyValueDao.getInstance().put("key_last_msg_time", System.currentTimeMillis());
            TLog.d("Pong!!!!!!!!");
            IMConnectManager.getInstance().getResponse();
        }


        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            KeyValueDao.getInstance().put("key_last_msg_time", System.currentTimeMillis());
            IMConnectManager.getInstance().getResponse();
            // getResponse runs before the text is handed on for parsing.
            IMConnectManager.getInstance().onMessage(text);
        }
    };
}
