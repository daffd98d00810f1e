package com.ralsafen.baglamatuner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.Semaphore;

/**
 * Reads the microphone on a recorder thread and finds the pitch it hears (YIN: the lag where the
 * cumulative mean normalized difference of the signal with itself dips lowest). MainActivity sets
 * mTargetFrequency on every UI tick and reads mFirstHarmonic.
 */
public class TunerCls {
    static final int SAMPLE_RATE = 44100;
    static final int WINDOW = 4096;                 // Samples per analysis, about 93 ms.
    static final float MIN_FREQUENCY = 60;          // Lowest pitch searched, in Hz.
    static final float MAX_FREQUENCY = 1000;        // Highest pitch searched, in Hz.
    static final double SILENCE_RMS = 200;          // Below this level nothing clear is heard.
    static final double DIP_THRESHOLD = 0.2;        // A lag dipping below this is a pitch candidate.
    static final double CLEAR_DIP = 0.05;           // A first dip below this is taken as it is.

    /**
     * Pitch heard, in Hz; 0 while nothing clear is heard.
     */
    public volatile float mFirstHarmonic = 0;
    /**
     * Selected string's target, in Hz; 0 for none. It lets a deeper dip nearer to it win over an
     * unclear first one.
     */
    public volatile float mTargetFrequency = 0;
    /**
     * The recorder thread runs only while this holds a permit: MainActivity releases one on resume
     * and drains them on pause.
     */
    public final Semaphore waiterRecorderProcess = new Semaphore(0);

    private Thread recorderThread;

    public TunerCls(MainActivity activity) {
    }

    public synchronized void startProcessing() {
        if (recorderThread != null) return;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), WINDOW * 2);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] window = new short[WINDOW];
                while (true) {
                    try {
                        // Holds still here, with the microphone off, while the activity is paused.
                        if (waiterRecorderProcess.availablePermits() == 0) recorder.stop();
                        waiterRecorderProcess.acquire();
                        waiterRecorderProcess.release();
                        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) recorder.startRecording();
                    } catch (InterruptedException e) {
                        break;
                    }
                    int read = 0;
                    while (read < WINDOW) {
                        int n = recorder.read(window, read, WINDOW - read);
                        if (n <= 0) break;
                        read += n;
                    }
                    mFirstHarmonic = read < WINDOW ? 0 : findPitch(window, mTargetFrequency);
                }
                recorder.stop();
                recorder.release();
            }
        }, "TunerRecorder");
        recorderThread.setDaemon(true);
        recorderThread.start();
    }

    /**
     * Returns the pitch of the samples in Hz, or 0 for silence or no clear pitch.
     */
    static float findPitch(short[] x, float target) {
        double energy = 0;
        for (short s : x) energy += (double) s * s;
        if (Math.sqrt(energy / x.length) < SILENCE_RMS) return 0;

        int half = x.length / 2;
        int minLag = (int) (SAMPLE_RATE / MAX_FREQUENCY);
        int maxLag = Math.min((int) (SAMPLE_RATE / MIN_FREQUENCY), half - 1);
        double[] d = new double[maxLag + 2];
        double sum = 0;
        d[0] = 1;
        for (int lag = 1; lag <= maxLag + 1; lag++) {
            double diff = 0;
            for (int j = 0; j < half; j++) {
                double delta = x[j] - x[j + lag];
                diff += delta * delta;
            }
            sum += diff;
            d[lag] = sum == 0 ? 1 : diff * lag / sum;
        }

        // Each dip below the threshold is a candidate and the first one is the fundamental. Unless it
        // is clear, a later dip half as deep and nearer to the target wins: the fundamental was then
        // too weak to show.
        double best = 0;
        double bestDip = 1;
        for (int lag = minLag; lag <= maxLag; lag++) {
            if (d[lag] >= DIP_THRESHOLD || d[lag] > d[lag - 1] || d[lag] > d[lag + 1]) continue;
            double shift = (d[lag - 1] - d[lag + 1]) / (2 * (d[lag - 1] - 2 * d[lag] + d[lag + 1]));
            double frequency = SAMPLE_RATE / (lag + (Double.isNaN(shift) ? 0 : shift));
            if (best == 0 || (target > 0 && bestDip > CLEAR_DIP && d[lag] < bestDip / 2
                    && Math.abs(Math.log(frequency / target)) < Math.abs(Math.log(best / target)))) {
                best = frequency;
                bestDip = d[lag];
            }
            if (target <= 0) break;
        }
        return (float) best;
    }
}
