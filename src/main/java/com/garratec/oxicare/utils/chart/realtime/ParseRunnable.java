package com.garratec.oxicare.utils.chart.realtime;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Parses the oximeter's notifications on its own thread. add() queues each notification's raw
 * bytes; run() frames them into 7-byte frames (the first byte has bit 7 set) and reports each
 * frame to the listener, on the parse thread.
 */
public class ParseRunnable implements Runnable {

    private static final int FRAME_LENGTH = 7;
    private static final int INVALID_SPO2 = 127;
    private static final int INVALID_PULSE_RATE = 255;

    /** Called on the parse thread. */
    public interface OnDataChangeListener {
        void onSpO2WaveChanged(int waveform);

        void onSpO2ParamsChanged();

        void onPulseWaveDetected();
    }

    /** One frame's readings; invalid values are 0. PI is in tenths of a percent. */
    public static class OxiParams {
        private final int spo2;
        private final int pulseRate;
        private final int pi;

        OxiParams(int spo2, int pulseRate, int pi) {
            this.spo2 = spo2;
            this.pulseRate = pulseRate;
            this.pi = pi;
        }

        public int getSpo2() {
            return spo2;
        }

        public int getPulseRate() {
            return pulseRate;
        }

        public int getPi() {
            return pi;
        }
    }

    private final BlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
    private final OnDataChangeListener mListener;
    private volatile OxiParams mParams = new OxiParams(0, 0, 0);

    // Frame being assembled; kept across notifications. Used by the parse thread only.
    private final int[] mFrame = new int[FRAME_LENGTH];
    private int mFrameLength = 0;

    public ParseRunnable(OnDataChangeListener listener) {
        mListener = listener;
    }

    /** Queues one notification's bytes. Any thread. */
    public void add(byte[] data) {
        if (data != null) {
            mQueue.add(data.clone());
        }
    }

    /** The latest frame's readings. */
    public OxiParams getOxiParams() {
        return mParams;
    }

    /** PI as a whole percent, from tenths. */
    public static int getIntPi(int pi) {
        return pi / 10;
    }

    @Override
    public void run() {
        try {
            while (true) {
                for (byte b : mQueue.take()) {
                    onByte(b & 0xFF);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void onByte(int b) {
        if ((b & 0x80) != 0) {
            // A sync byte starts a new frame and drops any unfinished one.
            mFrame[0] = b;
            mFrameLength = 1;
        } else if (mFrameLength > 0) {
            mFrame[mFrameLength++] = b;
            if (mFrameLength == FRAME_LENGTH) {
                mFrameLength = 0;
                onFrame(mFrame);
            }
        }
        // Otherwise the byte precedes any sync byte and is dropped.
    }

    private void onFrame(int[] f) {
        int pleth = f[1];
        int pulseRate = f[3] | ((f[2] & 0x40) << 1);
        int spo2 = f[4];
        int pi = f[5] | (f[6] << 7);
        if (pulseRate == INVALID_PULSE_RATE) {
            pulseRate = 0;
        }
        if (spo2 == INVALID_SPO2) {
            spo2 = 0;
        }

        OxiParams old = mParams;
        boolean changed = old.spo2 != spo2 || old.pulseRate != pulseRate || old.pi != pi;
        if (changed) {
            mParams = new OxiParams(spo2, pulseRate, pi);
        }

        if (mListener == null) {
            return;
        }
        mListener.onSpO2WaveChanged(pleth);
        if ((f[0] & 0x40) != 0) {
            mListener.onPulseWaveDetected();
        }
        if (changed) {
            mListener.onSpO2ParamsChanged();
        }
    }
}
