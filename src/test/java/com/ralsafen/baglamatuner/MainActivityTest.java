/*
 * Drives MainActivity through its lifecycle under Robolectric, with the saved preferences seeded
 * per test and the microphone fed by TestHost. Before each test, setUp grants the recording
 * permission and installs a tone whose pitch the test changes through hz[0]. Assertions read the
 * views, the public fields and, by reflection, private fields of the activity and its sound
 * players. TestHost.idle and await advance the main looper and wait for the recorder thread, so
 * results that come from background work are polled rather than checked at once.
 */
package com.ralsafen.baglamatuner;

import static com.ralsafen.baglamatuner.TestHost.await;
import static com.ralsafen.baglamatuner.TestHost.idle;
import static com.ralsafen.baglamatuner.TestHost.key;
import static com.ralsafen.baglamatuner.TestHost.microphone;
import static com.ralsafen.baglamatuner.TestHost.prefs;
import static com.ralsafen.baglamatuner.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsafen.lib.apputilities.NoteNaming;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A one-element array lets the microphone source read the value the test changes later; 0
     * means silence.
     */
    private final float[] hz = {0};

    @Before
    public void setUp() {
        // With the permission granted, each launch starts recording; the permission test denies it
        // again before launching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(hz);
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so it is showing and the
        // recorder is allowed to run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The first-start flag is set to false so the launch uses the stored naming instead of
     * choosing one from the device language.
     */
    private static void saved(int tuning, int calibration, int noteNaming) {
        prefs().edit().putBoolean(key(R.string.savedparamFirstStart), false)
                .putInt(key(R.string.savedparamSelectedTuning), tuning)
                .putInt(key(R.string.savedparamCalibrationFrequency), calibration)
                .putInt(key(R.string.savedparamNoteNaming), noteNaming).commit();
    }

    private static String courses(MainActivity a) {
        return text(a, R.id.string1) + text(a, R.id.string2) + " " + text(a, R.id.string3) + " "
                + text(a, R.id.string4) + text(a, R.id.string5);
    }

    /**
     * Gives the target's distance from the calibration pitch in semitones, 12 times log2 of their
     * ratio; 110 Hz against 440 is log2(0.25) = -2, so -24.
     */
    private static double semitones(MainActivity a, int string, double calibration) {
        return 12 * Math.log(a.mFrequencySet[string] / calibration) / Math.log(2);
    }

    /**
     * getDeclaredField looks only at the object's own class, so the name must be declared there
     * and not in a superclass.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Test
    public void startShowsTheSavedTuningInTheChosenNaming() {
        saved(8, 432, NoteNaming.NN_DE);    // Eviç Düzeni, La-Si-Sol.
        MainActivity a = launch();
        assertEquals("Eviç Düzeni", text(a, R.id.textTitle));
        assertEquals("GG H AA", courses(a));
        // The strings of the outer courses sit an octave apart, so each of those pairs differs by
        // 12; against 432 Hz, -24 semitones is 108 Hz.
        double[] offsets = {-26, -14, -22, -24, -12};
        for (int i = 0; i < offsets.length; i++) assertEquals(offsets[i], semitones(a, i, 432), 1e-9);
    }

    @Test
    public void startWithTheCustomTuningTakesItsNameAndCourses() {
        // The three stored course offsets expand to five strings, with the second string of each
        // outer course 12 semitones higher: -28 gives -16 and -26 gives -14.
        saved(0, 440, NoteNaming.NN_FR);
        prefs().edit().putBoolean(key(R.string.savedparamCustomTuningSelected), true)
                .putString(key(R.string.savedparamCustomTuningName), "Mine")
                .putInt(key(R.string.savedparamCustomTuningString1Freq), -28)
                .putInt(key(R.string.savedparamCustomTuningString2Freq), -21)
                .putInt(key(R.string.savedparamCustomTuningString3Freq), -26).commit();
        MainActivity a = launch();
        assertEquals("Mine", text(a, R.id.textTitle));
        assertEquals("FaFa Do SolSol", courses(a));
        double[] offsets = {-28, -16, -21, -26, -14};
        for (int i = 0; i < offsets.length; i++) assertEquals(offsets[i], semitones(a, i, 440), 1e-9);
    }

    @Test
    public void storedValuesOutOfRangeFallBack() {
        // A tuning index of 37, a calibration of 481 and a naming of 8 all fall back; the -26
        // semitone check against 440 shows that the calibration fell back to 440 Hz.
        saved(37, 481, 8);
        MainActivity a = launch();
        assertEquals("Bozuk (Kara) Düzen", text(a, R.id.textTitle));
        assertEquals("GG D AA", courses(a));
        assertEquals(-26, semitones(a, 0, 440), 1e-9);
        // The same fallbacks are checked from below, with negative indexes and a calibration of
        // 379.
        saved(-1, 379, -1);
        a = launch();
        assertEquals("GG D AA", courses(a));
        assertEquals(-26, semitones(a, 0, 440), 1e-9);
    }

    @Test
    @Config(qualifiers = "tr")
    public void firstStartPicksTheNoteNamingOfTheDeviceLanguage() {
        // With no saved preferences this is a first start, so the Turkish device language chooses
        // the naming and it is saved.
        MainActivity a = launch();
        assertEquals("SolSol Re LaLa", courses(a));
        assertEquals(NoteNaming.NN_FR, prefs().getInt(key(R.string.savedparamNoteNaming), -1));
    }

    @Test
    public void tuneShowsThePitchTheNeedleAndTheCommand() throws Exception {
        MainActivity a = launch();
        View needle = a.findViewById(R.id.imageMarker);
        TextView frequency = a.findViewById(R.id.textFrequency);
        // Letting the main looper run brings the first UI tick, which shows the prompt to select a
        // string.
        idle(200);
        assertEquals(a.getString(R.string.strSelectString), text(a, R.id.txtUserCommand));

        a.findViewById(R.id.string4).performClick();    // La, 110 Hz.
        hz[0] = 110;
        // The loop waits until the recorder has read enough of the 110 Hz tone for the heard pitch
        // to match the selected target.
        await(() -> frequency.getCurrentTextColor() == MarkerFragment.IN_TUNE_COLOR);
        assertEquals(110, Float.parseFloat(frequency.getText().toString().replace(" Hz", "")), 0.5);
        assertEquals("", text(a, R.id.txtUserCommand));
        assertEquals(View.VISIBLE, needle.getVisibility());

        // A pitch below the target asks the user to tighten, one above asks to loosen, and one far
        // above warns that the string is too tight.
        hz[0] = 106;
        await(() -> text(a, R.id.txtUserCommand).equals(a.getString(R.string.strTightenString)));
        hz[0] = 114;
        await(() -> text(a, R.id.txtUserCommand).equals(a.getString(R.string.strLooseString)));
        hz[0] = 330;
        await(() -> text(a, R.id.txtUserCommand).equals(a.getString(R.string.strStringthTooTight)));
        // In silence the heard pitch is 0, so the frequency text and the command are cleared and
        // the needle is hidden.
        hz[0] = 0;
        await(() -> text(a, R.id.textFrequency).isEmpty());
        assertEquals("", text(a, R.id.txtUserCommand));
        assertEquals(View.INVISIBLE, needle.getVisibility());
    }

    @Test
    public void selectingAStringHighlightsItAndPlaysItsToneAtTheTarget() throws Exception {
        // Continuous play is saved as on, so the selected string's player is expected to loop; the
        // 450 Hz calibration moves the target away from the raw tone's pitch.
        saved(0, 450, NoteNaming.NN_EN);
        prefs().edit().putBoolean(key(R.string.savedparamPlayContinuously), true).commit();
        MainActivity a = launch();
        a.findViewById(R.id.string3).performClick();
        idle(200);
        assertEquals(3, a.mSelectedString);
        assertEquals(NeckFragment.HIGHLIGHT_COLOR, ((ColorDrawable) a.findViewById(R.id.string3).getBackground()).getColor());
        // A colour of 0 is Color.TRANSPARENT, which highlightString gives every string except the
        // selected one.
        assertEquals(0, ((ColorDrawable) a.findViewById(R.id.string2).getBackground()).getColor());

        // This reaches the NeckFragment's private SoundManager and its players by field name, so
        // the names used here must match those fields.
        Object sounds = field(a.getSupportFragmentManager().findFragmentById(R.id.fragmentNeck), "soundManager");
        assertTrue((Boolean) field(((Object[]) field(sounds, "playerList"))[2], "mRepeatPlaying"));
        short[] tone = field(field(sounds, "sound3rdString"), "data");
        // The pitch detector runs with no target on a window taken from well inside the resampled
        // tone, to show that resampling hit the third string's target within half a hertz.
        float pitch = TunerCls.findPitch(Arrays.copyOfRange(tone, 20000, 20000 + TunerCls.WINDOW), 0);
        assertEquals(a.mFrequencySet[2], pitch, 0.5);
    }

    @Test
    public void aLoopingToneStopsOnPauseAndItsPlayersEndWithTheScreen() throws Exception {
        prefs().edit().putBoolean(key(R.string.savedparamPlayContinuously), true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        Object sounds = field(a.getSupportFragmentManager().findFragmentById(R.id.fragmentNeck), "soundManager");
        Object[] players = field(sounds, "playerList");
        // The host's AudioTrack takes no 16-bit static data, so string 3 gets a streaming track it can start.
        set(players[2], "audioTrack", new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 44100 * 4, AudioTrack.MODE_STREAM));
        set(players[2], "mStringPlayerInitiazed", true);
        // Looping works by posting this runnable on this handler, so whether a repeat is pending
        // can be seen directly.
        Handler repeats = field(players[2], "playCntHandler");
        Runnable repeat = field(players[2], "playCntRunnable");
        a.findViewById(R.id.string3).performClick();
        await(() -> repeats.hasCallbacks(repeat));
        // Pausing must remove the pending repeat, or the tone would keep restarting while the
        // screen is away.
        controller.pause();
        assertFalse(repeats.hasCallbacks(repeat));

        // Destroying the screen releases the sound manager: each player's thread must end within a
        // second, and the third string's track must end uninitialized.
        controller.stop().destroy();
        for (Object player : players) {
            Thread thread = field(player, "threadString");
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) field(players[2], "audioTrack")).getState());
    }

    @Test
    public void recordingStartsWhenThePermissionIsGrantedNotWhenDenied() throws Exception {
        // Denying the permission first makes the launch ask for it, with request code 200.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        hz[0] = 110;
        MainActivity a = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        a.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The wait gives a recorder time to produce a pitch if one had wrongly started, and the
        // frequency text must stay empty.
        Thread.sleep(400);
        idle(200);
        assertEquals("", text(a, R.id.textFrequency));

        // Granting the permission later starts recording the 110 Hz tone, so the frequency text
        // fills in.
        a.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> !text(a, R.id.textFrequency).isEmpty());
    }

    @Test
    public void adsShowWithAnInterstitialEverySecondLoadUnlessDisabled() throws Exception {
        // The first launch shows the banner ad and loads an interstitial; the second does not load
        // one, and the stored load count reaches 2.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        assertEquals("Ad", text(first.get(), R.id.adView));
        assertNotNull(field(first.get(), "mInterstitialAd"));
        MainActivity second = launch();
        idle(100);
        assertNull(field(second, "mInterstitialAd"));
        assertEquals(2, prefs().getInt("interstitialAdCountSoFar", 0));

        first.pause();
        // The pause and resume make the running screen reread the flag and hide its ad view by
        // setting its alpha to 0; a later launch shows no ad and leaves the count at 2.
        prefs().edit().putBoolean(key(R.string.savedparamAdsDisabled), true).commit();
        first.resume();
        assertEquals(0, first.get().findViewById(R.id.adView).getAlpha(), 0);
        MainActivity third = launch();
        idle(100);
        assertEquals("", text(third, R.id.adView));
        assertEquals(2, prefs().getInt("interstitialAdCountSoFar", 0));
    }

    /**
     * The dialog's buttons are the children of the content view's first child, so button picks one
     * by its position.
     */
    private static void press(Dialog dialog, int button) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(button).performClick();
    }

    @Test
    public void theRatePromptComesOnTheThirdLaunch() {
        // Launches are counted: the first two show no dialog, and the third shows the rate prompt.
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third.isShowing());
        press(third, 2);    // Remind me later.
        assertFalse(third.isShowing());

        MainActivity a = launch();
        Dialog fourth = ShadowDialog.getLatestDialog();
        // Reminding later brings a new dialog on the next launch; after Rate, the next launch
        // shows none, so the latest dialog is still the fourth.
        assertNotSame(third, fourth);
        press(fourth, 1);   // Rate.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ralsafen.baglamatuner", rate.getDataString());
        launch();
        assertSame(fourth, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseHoldsTheRecorderAndResumeShowsChangedSettings() throws Exception {
        hz[0] = 110;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // The activity's private tuner is read directly so the heard pitch can be checked without
        // the UI.
        TunerCls tuner = field(a, "tuner");
        await(() -> Math.abs(tuner.mFirstHarmonic - 110) < 0.5);
        // After the pause the recorder thread waits for a permit, so the pitch stays at 110 while
        // the input changes to 150.
        controller.pause();
        hz[0] = 150;
        Thread.sleep(400);
        assertEquals(110, tuner.mFirstHarmonic, 0.5);

        saved(1, 440, NoteNaming.NN_EN);
        // Resuming rereads the saved settings, so the new tuning's title and courses show, and
        // releases the recorder, which then hears 150 Hz.
        controller.resume();
        assertEquals("Bağlama Düzeni", text(a, R.id.textTitle));
        assertEquals("EE D AA", courses(a));
        await(() -> Math.abs(tuner.mFirstHarmonic - 150) < 0.5);
    }
}
