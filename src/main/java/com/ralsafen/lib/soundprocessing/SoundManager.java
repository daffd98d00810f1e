/*
 * Loads six recorded string tones, retunes them by resampling and plays each through its own
 * static AudioTrack driven by a dedicated thread. The constructor reads the WAV resources into the
 * raw soundWave buffers and gives them to the players. createStringSounds resamples the raw copies
 * into the playback buffers by the ratio of a target frequency to the reference frequency given at
 * construction, then rewrites each player's track. play, stop, setLooping and release pass through
 * to the six guitarStringPlayer instances, indexed 0 to 5, and isPlaying reports the first one
 * flagged as playing.
 */
package com.ralsafen.lib.soundprocessing;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.Semaphore;

public class SoundManager {
    /**
     * Playback buffers, refilled by createStringSounds from the matching raw buffers below.
     */
    soundWave sound1stString = new soundWave();
    soundWave sound2ndString = new soundWave();
    soundWave sound3rdString = new soundWave();
    soundWave sound4thString = new soundWave();
    soundWave sound5thString = new soundWave();
    soundWave sound6thString = new soundWave();
    /**
     * Unmodified recordings, read once in the constructor; resampling always starts from these, so
     * repeated retuning does not accumulate error.
     */
    soundWave soundRaw1stString = new soundWave();
    soundWave soundRaw2ndString = new soundWave();
    soundWave soundRaw3rdString = new soundWave();
    soundWave soundRaw4thString = new soundWave();
    soundWave soundRaw5thString = new soundWave();
    soundWave soundRaw6thString = new soundWave();

    guitarStringPlayer[] playerList = new guitarStringPlayer[6];

    /**
     * Reference pitch of each raw recording, used as the denominator of the resampling ratio.
     */
    double[] frequencySetRaw = new double[6];

    int numOfStrings = 6;


    /**
     * frequencySet must hold at least six values, one per string, giving the pitch of each
     * recording.
     */
    public SoundManager(Context context,double[] frequencySet){
        //creating number of players
        for(int i= 0; i<numOfStrings;i++){
            // Each player constructor creates its AudioTrack and starts its worker thread
            // immediately.
            playerList[i]=new guitarStringPlayer();
            frequencySetRaw[i] = frequencySet[i];
        }

        //raw sounds loading
        readWavFile(context.getResources().openRawResource(R.raw.s1), soundRaw1stString);
        readWavFile(context.getResources().openRawResource(R.raw.s2), soundRaw2ndString);
        readWavFile(context.getResources().openRawResource(R.raw.s3), soundRaw3rdString);
        readWavFile(context.getResources().openRawResource(R.raw.s4), soundRaw4thString);
        readWavFile(context.getResources().openRawResource(R.raw.s5), soundRaw5thString);
        readWavFile(context.getResources().openRawResource(R.raw.s6), soundRaw6thString);

        //Init and give raw sound to playing threads
        playerList[0].initialize(soundRaw1stString.data);
        // Players start with the untuned recordings until createStringSounds supplies resampled
        // data.
        playerList[1].initialize(soundRaw2ndString.data);
        playerList[2].initialize(soundRaw3rdString.data);
        playerList[3].initialize(soundRaw4thString.data);
        playerList[4].initialize(soundRaw5thString.data);
        playerList[5].initialize(soundRaw6thString.data);

    }

    /**
     * Expects a canonical 44-byte WAV header followed directly by 16-bit little-endian mono PCM;
     * no header fields are validated. The data chunk may hold at most 90000 samples, the capacity
     * of soundWave.data.
     */
    private void readWavFile(InputStream inputStream, soundWave soundstruct) {
        byte[] audioBytes;

        DataInputStream dis=new DataInputStream(inputStream);

        /*
         * Read the header first
         */
        byte[] header=new byte[44];
        try {
            // On an IOException the trace is printed and parsing continues with whatever bytes the
            // header array holds.
            dis.read(header);
        } catch (IOException e) {
            e.printStackTrace();
        }

        /*
         * Get the data size.
         */
        ByteBuffer byteBuffer = ByteBuffer.wrap(header, 40, 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Despite its name this is the data chunk size in bytes, read from header bytes 40 to 43;
        // for example 88200 bytes gives 44100 samples.
        int samples = byteBuffer.getInt();

        /*
         * Read the data chunk.
         */
        audioBytes = new byte[samples];
        try {
            dis.read(audioBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int sampCntr=0;
        // Each pair of bytes becomes one sample, low byte first; for bytes 0x10, 0xFF the sample
        // is 0xFF10, which is -240.
        for(;sampCntr<samples/2;sampCntr++){
            byteBuffer = ByteBuffer.wrap(audioBytes, sampCntr*2, 2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            soundstruct.data[sampCntr] = byteBuffer.getShort();
        }
        // length counts valid samples; slots beyond it keep their previous contents.
        soundstruct.length = samples/2;

        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be called with six target frequencies after construction; e.g. a raw string recorded at
     * 110 Hz and a target of 220 Hz gives a ratio of 2, halving the sample count.
     */
    public void createStringSounds(double[] frequencySet){
        //resampling sounds
        Resampler.resampleSound(soundRaw1stString,sound1stString, frequencySetRaw[0],frequencySet[0]);
        Resampler.resampleSound(soundRaw2ndString,sound2ndString, frequencySetRaw[1],frequencySet[1]);
        Resampler.resampleSound(soundRaw3rdString,sound3rdString, frequencySetRaw[2],frequencySet[2]);
        Resampler.resampleSound(soundRaw4thString,sound4thString, frequencySetRaw[3],frequencySet[3]);
        Resampler.resampleSound(soundRaw5thString,sound5thString, frequencySetRaw[4],frequencySet[4]);
        Resampler.resampleSound(soundRaw6thString,sound6thString, frequencySetRaw[5],frequencySet[5]);

        //sound updates
        playerList[0].updateBuffer(sound1stString.data);
        // Rewrites each track's static buffer, so the next play of a string uses the retuned
        // sound.
        playerList[1].updateBuffer(sound2ndString.data);
        playerList[2].updateBuffer(sound3rdString.data);
        playerList[3].updateBuffer(sound4thString.data);
        playerList[4].updateBuffer(sound5thString.data);
        playerList[5].updateBuffer(sound6thString.data);

    }

    /**
     * num must be 0 to 5; the call only wakes the player's worker thread, so playback starts
     * asynchronously.
     */
    public void play(int num){
        playerList[num].play();
    }
    public void stop(){
        playerList[0].stop();
        playerList[1].stop();
        playerList[2].stop();
        playerList[3].stop();
        playerList[4].stop();
        playerList[5].stop();
    }
    public void setLooping(boolean loop){
        playerList[0].setLooping(loop);
        playerList[1].setLooping(loop);
        playerList[2].setLooping(loop);
        playerList[3].setLooping(loop);
        playerList[4].setLooping(loop);
        playerList[5].setLooping(loop);
    }
    public void release(){
        for (guitarStringPlayer player : playerList) {
            player.release();
        }
    }

    /**
     * Returns the index of the lowest-numbered string whose isPlaying flag is set, or -1 when none
     * is. That flag is set only on the looping path in playCont.
     */
    public int isPlaying(){

        int playingState = -1;

        if (playerList[0].isPlaying) {
            playingState=0;
        } else if (playerList[1].isPlaying) {
            playingState=1;
        } else if (playerList[2].isPlaying) {
            playingState=2;
        } else if (playerList[3].isPlaying) {
            playingState=3;
        } else if (playerList[4].isPlaying) {
            playingState=4;
        } else if (playerList[5].isPlaying) {
            playingState=5;
        }
        return playingState;
    }

    /**
     * Fixed-capacity sample container shared by the reader, the resampler and the players.
     */
    class soundWave{
        public soundWave(){
        }
        /**
         * 90000 shorts is also the count guitarStringPlayer.initialize copies, so every buffer
         * passed there has enough elements.
         */
        public short[] data = new short[90000];
        public int length;
    }

    public static class Resampler{
        /**
         * Each output sample interpolates the input at position samplePosition * shiftRatio. For
         * ratio 0.5, output 3 reads between input samples 1 and 2 with fraction 0.5, that is,
         * input position 1.5.
         */
        public static void resampleSound(SoundManager.soundWave inSound, SoundManager.soundWave outSound, double oldFrequency, double newFrequency){

            double newSample;
            double newSamplePos;
            int offset = 0;
            // Above 1 raises the pitch and shortens the sound; at or below 1 lowers it.
            double shiftRatio = newFrequency /oldFrequency;

            //begining of new sound
            outSound.data[0] = (short)(inSound.data[0]/32767.0*32767);         //data[0]/32767.0 normalize a sample to 1.0
            int limitLength = inSound.length;
            // Raising pitch by ratio 2 turns 44100 input samples into 22050 output samples. When
            // lowering pitch, the output keeps the input length, so the tail of the stretched
            // sound is cut off.
            int tempLength = (int)(limitLength /shiftRatio);    // estimation of length of shifted sound
            if(tempLength <= limitLength){              //if sound is shrinking then changing length
                limitLength = tempLength;
            }

            //resampling
            for(int samplePosition = 1;samplePosition<limitLength;samplePosition++){
                //resampled sound becomes longer
                if(shiftRatio<=1.0){
                    // samplePosition * (shiftRatio - 1) + offset is the fractional part of the
                    // source position, and samplePosition - offset is its integer part. Offset is
                    // adjusted so the fraction stays between 0 and 1.
                    newSamplePos = (samplePosition * shiftRatio - samplePosition)+ offset;
                    // Each step lowers the fraction by at most 1 when the ratio is positive, so a
                    // single increment of offset is enough.
                    if(newSamplePos<0){
                        offset++;
                        newSamplePos = (samplePosition * shiftRatio - samplePosition)+ offset;
                    }
                    newSample = linearInt(inSound.data[samplePosition-offset] / 32767.0, inSound.data[samplePosition-offset+1] / 32767.0, newSamplePos);
                    outSound.data[samplePosition] = (short)(newSample*32767.0);
                }
                //contracting sound
                else{
                    newSamplePos = (samplePosition * shiftRatio - samplePosition)+ offset;
                    // Each step raises the fraction by shiftRatio - 1, so a single decrement keeps
                    // it within 0 to 1 only for ratios up to 2.
                    if(newSamplePos>1.0){
                        offset--;
                        newSamplePos = (samplePosition * shiftRatio - samplePosition)+ offset;
                    }
                    newSample = linearInt(inSound.data[samplePosition-offset] / 32767.0, inSound.data[samplePosition-offset+1] / 32767.0, newSamplePos);
                    outSound.data[samplePosition] = (short)(newSample*32767.0);
                }
            }
            outSound.length = limitLength;
        }



        /**
         * Weighted mix of two samples: fraction 0 gives v1 and 1 gives v2; for 0.2, 0.6 and 0.5
         * the result is 0.4.
         */
        public static double linearInt(double v1, double v2, double fraction){
            return v1*(1-fraction)+v2*fraction;
        }
    }

    /**
     * Owns one static-mode AudioTrack and a worker thread that waits on a semaphore. Each play()
     * lets the worker restart the sound once, or start the repeating loop when looping is on.
     */
    public class guitarStringPlayer{

        final int mNumSamples = 90*1000;
        final int SAMPLE_RATE = 44100;
        /**
         * Starts with no permits, so the worker blocks until play() releases one; each release
         * triggers exactly one wake-up.
         */
        final Semaphore waiter = new Semaphore(0);
        /**
         * Volatile because it is written on the worker or handler thread and read by
         * SoundManager.isPlaying on the caller's thread.
         */
        volatile boolean isPlaying = false;

        public ShortBuffer mSamples = ShortBuffer.allocate(mNumSamples);  // the samples to play
        short [] mBuffer = new short[mNumSamples];
        /**
         * Equals the static track size: SAMPLE_RATE * 4 bytes is 176400 bytes, which is 88200
         * 16-bit mono samples, or two seconds at 44100 Hz.
         */
        final int audioTrackFrameSize = 88200; //88200 - 2sec    // 44100 - 1sec
        AudioTrack audioTrack;
        public boolean mStringPlayerInitiazed = false;
        private volatile boolean mRepeatPlaying = false;
        private boolean mPlaying = false;
        /**
         * Starts true so a delayed playCont does nothing until the looping path clears it.
         */
        private volatile boolean mStopCommanded = true;
        /**
         * Created with no looper argument, so it binds to the looper of the thread that builds the
         * player. The repeats in playCont run on that thread, which must therefore have a looper.
         */
        Handler playCntHandler = new Handler();
        Thread threadString;
        Runnable runnable;



        guitarStringPlayer(){
            audioTrack= new AudioTrack(AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    SAMPLE_RATE * 4,
                    AudioTrack.MODE_STATIC);
            Log.d("SOUND","audioTrack created");

            runnable = new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            // Blocks until play() releases a permit. An interrupt from release()
                            // ends the loop here after freeing the track, including one set while
                            // the worker was busy, because acquire checks the interrupted state
                            // first.
                            waiter.acquire();
                        } catch (InterruptedException e) {
                            audioTrack.release();   // release() ends the thread here
                            return;
                        }
                        if (!mRepeatPlaying){
                            audioTrack.stop();
                            // reloadStaticData rewinds the static buffer, so each play restarts
                            // the sound from its first sample instead of resuming.
                            audioTrack.reloadStaticData();
                            audioTrack.play();
                        }else{
                            // Clearing the stop flag before playCont lets the first repetition
                            // run; stop() sets it again to end the chain.
                            mStopCommanded = false;
                            playCntRunnable.run();
                        }
                    }
                }
            };

            threadString = new Thread(runnable);
            threadString.setPriority(Thread.NORM_PRIORITY);
            threadString.start();
        }

        /**
         * rawSound must hold at least mNumSamples shorts, or the put or get throws. The state
         * checks afterwards decide mStringPlayerInitiazed, which gates play, playCont and stop.
         */
        void initialize(short[] rawSound){
            // Fills the buffer with the sample array
            mSamples.clear();
            mSamples.put(rawSound);                   //puts raw sound to temporar buffer
            mSamples.position(0);                       //set the buffer position to 0
            // Copies the samples from the ShortBuffer into mBuffer, the plain array that
            // AudioTrack.write accepts.
            mSamples.get(mBuffer, 0, mNumSamples);     //writes buffer form temporar buffer
            audioTrack.write(mBuffer, 0, mNumSamples);        //writes from temporar buffer to audiotrack

            audioTrack.setPlaybackRate(SAMPLE_RATE);

            if(audioTrack.getState()==AudioTrack.STATE_UNINITIALIZED){
                mStringPlayerInitiazed = false;
                Log.d("SOUND","audioTrack state STATE_UNINITIALIZED");
            }
            if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
                mStringPlayerInitiazed = true;
                Log.d("SOUND","audioTrack state STATE_INITIALIZED");
            }
            if(audioTrack.getState()==AudioTrack.STATE_NO_STATIC_DATA){
                mStringPlayerInitiazed = false;
                Log.d("SOUND","audioTrack state STATE_NO_STATIC_DATA");
            }

        }
        /**
         * Same copy as initialize, but writes only audioTrackFrameSize samples, exactly the static
         * buffer's capacity.
         */
        void updateBuffer(short[] rawSound){
            // Fills the buffer with the sample array
            mSamples.clear();
            mSamples.put(rawSound);                   //puts raw sound to temporar buffer
            mSamples.position(0);                       //set the buffer position to 0
            mSamples.get(mBuffer, 0, mNumSamples);     //writes buffer form temporar buffer
            audioTrack.write(mBuffer, 0, audioTrackFrameSize);        //writes from temporar buffer to audiotrack
        }

        /**
         * Field-initialised so the same instance is posted and later removed by removeCallbacks in
         * stop().
         */
        Runnable playCntRunnable = new Runnable() {
            @Override
            public void run() {
                playCont();
            }
        };

        /**
         * Does nothing until initialize has seen STATE_INITIALIZED; otherwise it only signals the
         * worker.
         */
        void play(){


            if(mStringPlayerInitiazed){
                waiter.release();
            }

        }
        /**
         * Restarts the sound and reposts itself every 1700 ms until stop() sets mStopCommanded, so
         * a looping string repeats a little under every two seconds.
         */
        void playCont(){
            if(!mStringPlayerInitiazed) return;
            // Restarts the static audio data and schedules the next repetition


            if(!mStopCommanded) {
                audioTrack.stop();
                audioTrack.reloadStaticData();
                audioTrack.play();
                isPlaying = true;
                playCntHandler.postDelayed(playCntRunnable, 1700);
            }
        }

        /**
         * Setting mStopCommanded and removing callbacks together stops both a pending repetition
         * and any already queued on the handler.
         */
        void stop(){
            if(!mStringPlayerInitiazed) return;
            audioTrack.stop();
            mStopCommanded = true;
            playCntHandler.removeCallbacks(playCntRunnable);
            isPlaying = false;
        }
        /**
         * Stops first so no repetition is pending when the worker releases the AudioTrack.
         */
        void release(){
            stop();
            threadString.interrupt();
        }
        /**
         * Read by the worker only on its next wake-up, so it affects the following play() call.
         */
        void setLooping(boolean active){
            mRepeatPlaying = active;
        }
    }
}
