/*
 * Holds the static helpers the tests share: the "File1" preferences, keys read from string
 * resources, the text of a view, a synthetic microphone, products added to the store, and control
 * of the main looper's time. The microphone and await work together, since await both advances the
 * looper and sleeps in real time while the recorder thread reads.
 */
package com.ralsafen.baglamatuner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: preferences, the microphone, the store, and time.
 */
public final class TestHost {
    /**
     * One price for each SKU, in the order of inappProductSkuList; store() looks up prices by a
     * SKU's position in that list.
     */
    public static final String[] PRICES = {"€9.99", "€3.99", "€2.99", "€1.99", "€1.49"};

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("File1", 0);
    }

    public static String key(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Feeds the microphone, in real time, a tone of hz[0] Hz with two overtones (0 is silence). Each
     * recorder reads its own stream.
     */
    public static void microphone(final float[] hz) {
        // Each AudioRecord gets its own source with its own sample counter; the map is weak so an
        // entry goes with its recorder, and synchronized because recorder threads ask for sources.
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> streams = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> streams.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // The phase comes from the running sample count, so the wave continues across
                    // reads, and a new hz[0] takes effect from the next sample; at 110 Hz, sample
                    // 44100 is 110 full cycles in.
                    double phase = 2 * Math.PI * hz[0] * sample / TunerCls.SAMPLE_RATE;
                    // The peak is at most 6000 times 1.8, which is 10800, so the cast to short
                    // never wraps.
                    data[offset + i] = (short) (6000 * (Math.sin(phase) + 0.5 * Math.sin(2 * phase) + 0.3 * Math.sin(3 * phase)));
                }
                try {
                    // Sleeping for the time the samples span paces reads like a real microphone:
                    // 4096 samples take about 92 ms.
                    Thread.sleep(size * 1000L / TunerCls.SAMPLE_RATE);
                } catch (InterruptedException e) {
                    // Returning 0 on interrupt gives the reader a count below one, which ends its
                    // read loop.
                    return 0;
                }
                return size;
            }
        }));
    }

    /**
     * The device's store, selling the app's five products.
     */
    public static PlayBillingStandIn store() throws Exception {
        PlayBillingStandIn store = PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
        String[] skus = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.inappProductSkuList);
        for (int i = 0; i < skus.length; i++) store.addProduct(skus[i], skus[i], PRICES[i]);
        return store;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets background threads and the main looper run until the condition holds, for up to 5 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns without
        // sleeping.
        for (int i = 0; i < 100; i++) {
            idle(50);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
