/*
 * Keeps a FIFO of commands and at most one in-flight command in current. add and addAll start
 * sending only when nothing is in flight. next is called from a write callback or from the
 * timeout; it clears current and sends the following command.
 */
package com.melsavia.android_melsavia_ble.connection.command;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

/**
 * 指令队列：一次只发一条，BleManager 收到写入回调后调用 next() 发下一条。
 * 一条指令 1 秒内没有回调（例如未连接时写入失败）也会接着发下一条，队列不会卡住。
 */
public class CommandQueue {
    private static final long WRITE_TIMEOUT = 1000;

    private static CommandQueue instance;

    private final LinkedList<Command> commands = new LinkedList<Command>();
    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread queued the
     * command.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Command current;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            next();
        }
    };

    public static synchronized CommandQueue getInstance() {
        if (instance == null) {
            instance = new CommandQueue();
        }
        return instance;
    }

    public synchronized void add(Command command) {
        commands.add(command);
        if (current == null) {
            send();
        }
    }

    public synchronized void addAll(List<Command> list) {
        commands.addAll(list);
        if (current == null) {
            send();
        }
    }

    /**
     * 当前指令已写完，发下一条
     */
    public synchronized void next() {
        // Cancels the pending timeout so it cannot skip the command that is sent next.
        handler.removeCallbacks(timeout);
        current = null;
        send();
    }

    private void send() {
        // poll returns null on an empty queue, which leaves current null so the next add starts
        // sending again.
        current = commands.poll();
        if (current != null) {
            // The timer is armed before execute, so a command that calls next synchronously still
            // has its timer removed.
            handler.postDelayed(timeout, WRITE_TIMEOUT);
            current.execute();
        }
    }
}
