/*
 * Decodes frames of at least five values into SpO2, pulse rate and status. It keeps the latest
 * values in one PacketState and calls onStateChanged only when one of them differs from the stored
 * value. The waveform sample frame[1] goes to the listener for every frame.
 */
package com.lorletor.user.bluetooth.oximeter;

public class PacketHandler {
    private PacketHandlerListener listener;
    private PacketState state;

    public PacketHandler(PacketHandlerListener listener) {
        this.listener = listener;
        this.state = new PacketState();
    }

    public void onFrame(int[] frame) {
        int spo2 = frame[4];
        // Bit 6 of frame[2] moves to bit 7 and joins the 7-bit frame[3]. For example,
        // frame[2]=0x40 and frame[3]=0x10 give 0x80|0x10 = 144.
        int pulseRate = ((frame[2] & 0x40) << 1) | frame[3];
        int status = frame[0] & 0x0f;

        // The state starts at all zeros, so a first frame whose three values are all zero does not
        // count as a change.
        if (spo2 != state.spo2 || pulseRate != state.pulseRate || status != state.status) {
            state.update(spo2, pulseRate, status);
            listener.onStateChanged();
        }
        listener.onWaveform(frame[1]);

    }


    public PacketState getState() {
        return state;
    }


    public interface PacketHandlerListener {
        void onWaveform(int paramInt);

        void onStateChanged();
    }

    /**
     * Only the handler changes these values, through update. getState() returns this same live
     * object, not a copy.
     */
    public class PacketState {
        private int spo2;
        private int pulseRate;
        private int status;

        private void update(int spo2, int pulseRate, int status) {
            this.spo2 = spo2;
            this.pulseRate = pulseRate;
            this.status = status;
        }

        public int getSpo2() {
            return spo2;
        }

        public int getPulseRate() {
            return pulseRate;
        }

        public int getStatus() {
            return status;
        }
    }
}
