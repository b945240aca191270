/*
 * Feeds raw byte chunks to ParseRunnable, which runs on its own thread, and checks which callbacks
 * it fires and in what order. The listener turns each callback into a short text event: a wave, a
 * beep, or SpO2/pulse rate/PI parameters. Events are queued for the test thread to poll. The tests
 * cover frame sync across chunk boundaries, dropped stray or cut-short bytes, value decoding, and
 * parameter events that fire only on change.
 */
package com.garratec.oxicare.utils.chart.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** Framing and decoding rules of ParseRunnable; callbacks are recorded as events in order. */
public class ParseRunnableTest {

    /**
     * Thread-safe, because the parser thread adds events while the test thread polls them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ParseRunnable parser;

    @Before
    public void startParser() {
        parser = new ParseRunnable(new ParseRunnable.OnDataChangeListener() {
            @Override
            public void onSpO2WaveChanged(int waveform) {
                events.add("w" + waveform);
            }

            @Override
            public void onSpO2ParamsChanged() {
                // The parameters are read back through the parser when the callback fires, so the
                // event shows the values at that moment.
                ParseRunnable.OxiParams p = parser.getOxiParams();
                events.add("p" + p.getSpo2() + "/" + p.getPulseRate() + "/" + p.getPi());
            }

            @Override
            public void onPulseWaveDetected() {
                events.add("beep");
            }
        });
        Thread t = new Thread(parser);
        // As a daemon, the parser thread, which is never stopped, does not keep the JVM alive
        // after the tests.
        t.setDaemon(true);
        t.start();
    }

    /**
     * The first byte has bit 7 set, plus 0x40 for a beep. Pulse rate bit 7 moves to bit 6 of byte
     * 2, and PI is split into low and high 7-bit halves. Example: pr 200 gives bytes 0x40 and
     * 0x48, and pi 300 gives 44 and 2.
     */
    private static byte[] frame(boolean beep, int pleth, int spo2, int pr, int pi) {
        return new byte[] {(byte) (0x80 | (beep ? 0x40 : 0)), (byte) pleth,
                (byte) ((pr & 0x80) != 0 ? 0x40 : 0), (byte) (pr & 0x7F), (byte) spo2,
                (byte) (pi & 0x7F), (byte) ((pi >> 7) & 0x7F)};
    }

    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            int n = out.length;
            out = Arrays.copyOf(out, n + p.length);
            System.arraycopy(p, 0, out, n, p.length);
        }
        return out;
    }

    /** Asserts the next events are exactly these, then that no other event follows. */
    private void expect(String... expected) throws InterruptedException {
        for (String e : expected) {
            assertEquals(e, events.poll(5, TimeUnit.SECONDS));
        }
        // A short quiet period must follow, which proves no extra event was fired.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void framesAcrossNotificationsDroppingStrayAndCutShortBytes() throws Exception {
        byte[] a = frame(false, 10, 98, 72, 35);
        // Keeps only the first 4 bytes, so c's header arrives where this frame's fifth byte should
        // be.
        byte[] cutShort = Arrays.copyOf(frame(false, 20, 90, 60, 10), 4);
        byte[] c = frame(false, 30, 98, 72, 35);
        // Stray bytes, then frame a split across two notifications, then a cut-short frame.
        parser.add(concat(new byte[] {1, 2, 3, 4, 5, 6, 7}, Arrays.copyOf(a, 3)));
        parser.add(concat(Arrays.copyOfRange(a, 3, 7), cutShort, c));
        // The stray and cut-short bytes produce nothing. Frame c produces only a wave, because its
        // parameters equal frame a's.
        expect("w10", "p98/72/35", "w30");
    }

    @Test
    public void decodesValuesBeepAndChanges() throws Exception {
        parser.add(frame(true, 50, 97, 200, 300));
        // For one frame the order is wave, then beep, then parameters.
        expect("w50", "beep", "p97/200/300");
        parser.add(frame(false, 51, 97, 200, 300));
        // The same parameters again give no parameter event.
        expect("w51");
        parser.add(frame(false, 0, 127, 255, 0));
        // The invalid readings 127 and 255 are reported as all zeros.
        expect("w0", "p0/0/0");
        assertEquals(3, ParseRunnable.getIntPi(35));
    }
}
