/*
 * Assembles device frames from a raw Bluetooth byte stream. feed() turns each byte into an
 * unsigned int from 0 to 255 and puts it on a bounded blocking queue. The reader thread from
 * start2() takes values one at a time, builds frames by the chosen protocol and passes each
 * complete frame to the listener. feed() blocks while the queue is full and the reader blocks
 * while it is empty, so the two sides pace each other. stop() clears the shared running flag and
 * interrupts the reader.
 */
package com.lorletor.user.bluetooth.oximeter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * queue data
 */
public class DataParser {
    public String tag = this.getClass().getSimpleName();
    private FrameReader frameReader;
    /**
     * Used only by BERRY frames: the two header values 85 and 170, then 16 values taken from the
     * queue.
     */
    private int frameLength = 18;
    private Protocol protocol;
    private FrameListener listener;
    /**
     * Capacity 256: put blocks the feeding thread once 256 values are waiting.
     */
    private LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<>(256);
    /**
     * Volatile so the reader thread sees the false written by stop().
     */
    private volatile boolean running = true;
    private Thread readerThread;

    public DataParser(Protocol protocol, FrameListener listener) {
        this.protocol = protocol;
        this.listener = listener;
    }

    public void start2() {
        frameReader = new FrameReader();
        readerThread = new Thread(frameReader);
        readerThread.start();
    }

    public void stop() {
        this.running = false;
        if (readerThread != null) {
            readerThread.interrupt();
        }
    }

    /**
     * Adds bytes to the queue in array order. If put is interrupted, the stack trace is printed,
     * that byte is dropped and the loop moves on to the next byte.
     */
    public void feed(byte[] paramBytes) {
        for (byte paramByte : paramBytes) {
            try {
                queue.put(toUnsigned(paramByte));
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Blocks until a value arrives. On interrupt it returns 0 and sets the interrupt flag again,
     * so later takes on this thread fail at once and also return 0 until the loop sees running as
     * false.
     */
    private int nextValue() {
        int value = 0;
        try {
            value = queue.take();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return value;
    }

    private int toUnsigned(byte b) {
        // Masks the sign extension away, so the byte -1 becomes 255.
        return b & 0xff;
    }

    public enum Protocol {
        BCI, BERRY
    }

    class FrameReader implements Runnable {
        int value;
        int[] frame;

        @Override
        public void run() {
            while (running) {
                switch (protocol) {
                    case BCI:
                        value = nextValue();
                        frame = new int[5];
                        // A BCI frame starts with a value whose high bit is set. The next four
                        // values are always consumed, but one with its high bit set is not stored
                        // and its slot stays 0. For example, 0x85 0x20 0x90 0x10 0x60 gives {0x85,
                        // 0x20, 0, 0x10, 0x60}.
                        if ((value & 0x80) > 0) {
                            frame[0] = value;

                            for (int i = 1; i < frame.length; i++) {
                                value = nextValue();
                                if ((value & 0x80) == 0) {
                                    frame[i] = value;
                                }
                            }
                            listener.onFrame(frame);
                        }
                        break;
                    case BERRY:
                        value = nextValue();
                        // A BERRY frame needs 85 followed by 170. Repeated 85s are skipped, so 85
                        // 85 170 still syncs. Any other value after the 85s discards the attempt
                        // and the search starts again.
                        if (value == 85) {
                            value = nextValue();
                            while (value == 85) {
                                value = nextValue();
                            }
                            if (value == 170) {
                                frame = new int[frameLength];
                                frame[0] = 85;
                                frame[1] = 170;

                                for (int i = 2; i < frameLength; i++) {
                                    frame[i] = nextValue();
                                }
                                listener.onFrame(frame);
                            }
                        }
                        break;
                }
            }
        }
    }

    public interface FrameListener {
        void onFrame(int[] frame);
    }
}
