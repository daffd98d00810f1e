/*
 * Checks the pitch detector on synthetic windows built from sums of harmonics: a weak fundamental,
 * a target that picks the nearer of two dips, and silence.
 */
package com.ralsafen.baglamatuner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TunerClsTest {
    /**
     * Sum of sines; amplitudes[k] is that of harmonic k + 1 of hz.
     */
    private static short[] tone(double hz, double... amplitudes) {
        // Each tone is one window long, the same length the recorder thread passes to findPitch.
        short[] x = new short[TunerCls.WINDOW];
        for (int i = 0; i < x.length; i++) {
            double sum = 0;
            for (int k = 0; k < amplitudes.length; k++) sum += amplitudes[k] * Math.sin(2 * Math.PI * hz * (k + 1) * i / TunerCls.SAMPLE_RATE);
            // With the richest tone the amplitudes sum to 3.4, and 3.4 times 4000 is 13600, which
            // still fits in a short.
            x[i] = (short) (4000 * sum);
        }
        return x;
    }

    @Test
    public void findsTheFundamentalOfAToneRichInHarmonics() {
        assertEquals(98, TunerCls.findPitch(tone(98, 0.3, 1, 0.8, 0.6, 0.4, 0.3), 0), 0.3);
        // A clear first dip is taken as it is, even with a target three times lower.
        assertEquals(330, TunerCls.findPitch(tone(330, 1, 0.5, 0.3), 110), 0.5);
    }

    @Test
    public void aTargetPrefersADeeperDipNearerToItOverAnUnclearFirstOne() {
        // A 110 Hz fundamental too weak to show: without a target the 220 Hz dip comes first.
        short[] x = tone(110, 0.3, 1);
        assertEquals(220, TunerCls.findPitch(x, 0), 1);
        // Against a 220 target, the first dip is already the nearest.
        assertEquals(220, TunerCls.findPitch(x, 220), 1);
        assertEquals(110, TunerCls.findPitch(x, 110), 0.5);
    }

    @Test
    public void silenceIsNoPitch() {
        assertEquals(0, TunerCls.findPitch(new short[TunerCls.WINDOW], 110), 0);
        // A peak of 80 gives an RMS of about 57, below the 200 silence level.
        assertEquals(0, TunerCls.findPitch(tone(110, 0.02), 110), 0);
    }
}
