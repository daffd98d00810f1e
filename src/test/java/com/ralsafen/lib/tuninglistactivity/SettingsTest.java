/*
 * Walks the settings, tuning-list, note-naming and tuner screens under Robolectric, reading and
 * writing shared preferences through setting() and prefs(). Tests store values first and then
 * build each activity, so the screen reads them on creation; taps that leave a screen are checked
 * through the next intent Robolectric recorded. Locked features are driven only through preference
 * flags, and taps on locked items are expected to open the shop.
 */
package com.ralsafen.lib.tuninglistactivity;

import static com.ralsafen.baglamatuner.TestHost.key;
import static com.ralsafen.baglamatuner.TestHost.prefs;
import static com.ralsafen.baglamatuner.TestHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralsafen.baglamatuner.MainActivity;
import com.ralsafen.baglamatuner.SettingsActivity;
import com.ralsafen.lib.customtuningactivity.CustomTuningActivity;
import com.ralsafen.lib.inappbilling.IabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Takes the next recorded started-activity intent from Robolectric's shadow application; each
     * call consumes one, so calls must follow the order in which activities were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Class name of the next started activity; fails with a NullPointerException when nothing was
     * started since the last read.
     */
    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    private static View row(AppCompatActivity activity, int fragmentId) {
        return activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /**
     * Resource id the image's drawable was created from, so drawables such as lock, check and
     * checkpasif can be compared by id.
     */
    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a preference before the activity under test is built; commit writes synchronously,
     * and any value that is not a Boolean is cast to Integer, so other types fail with
     * ClassCastException.
     */
    private static void setting(int keyId, Object value) {
        if (value instanceof Boolean) prefs().edit().putBoolean(key(keyId), (Boolean) value).commit();
        else prefs().edit().putInt(key(keyId), (Integer) value).commit();
    }

    /**
     * Reaches settings the way a user does: the tuner's settings button records an intent, and the
     * settings activity is built from that intent.
     */
    private static SettingsActivity settingsFromTheTuner() {
        MainActivity tuner = Robolectric.buildActivity(MainActivity.class).setup().get();
        tuner.findViewById(com.ralsafen.baglamatuner.R.id.buttonSettings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void settingsShowTheCurrentTuningAndATapOpensTheList() {
        setting(R.string.savedparamSelectedTuning, 2);
        SettingsActivity settings = settingsFromTheTuner();
        assertEquals("Misket Düzeni", text(settings, R.id.textSelectedOrderSettings));
        assertEquals("A-D-F#", text(settings, R.id.textSelectedOrderDetailSettings));
        row(settings, com.ralsafen.baglamatuner.R.id.fragmentSelectTuning).performClick();
        assertEquals(OrderListActivity.class.getName(), started());
    }

    @Test
    public void tuningListChoosesFreeTuningsAndSendsLockedOnesToTheShop() {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.orderList);
        // Custom tuning is not enabled yet, so its row shows the lock image.
        assertEquals(R.drawable.lock, image(list.customTuningRow, R.id.imageCheckOrderListCustomTuning));
        rows.performItemClick(null, 1, 1);
        assertEquals(1, prefs().getInt(key(R.string.savedparamSelectedTuning), -1));
        assertEquals(R.drawable.check, image(list.orderListAdapter.getView(1, null, rows), R.id.imageOrderElementCheck));

        // Tuning 4 is locked: the tap opens the shop and leaves the stored selection at 1.
        rows.performItemClick(null, 4, 4);
        assertEquals(IabActivity.class.getName(), started());
        assertEquals(1, prefs().getInt(key(R.string.savedparamSelectedTuning), -1));

        // The locked custom row still opens the custom tuning editor but does not select custom
        // tuning.
        list.customTuningRow.performClick();
        assertEquals(CustomTuningActivity.class.getName(), started());
        assertFalse(prefs().getBoolean(key(R.string.savedparamCustomTuningSelected), false));

        setting(R.string.savedparamCustomTuningEnabled, true);
        // Rebuilt so the list reads the new unlock flag; selecting custom tuning then turns the
        // check on free tuning 1 into the passive check.
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list.customTuningRow.performClick();
        assertEquals(R.drawable.check, image(list.customTuningRow, R.id.imageCheckOrderListCustomTuning));
        assertTrue(prefs().getBoolean(key(R.string.savedparamCustomTuningSelected), false));
        assertEquals(R.drawable.checkpasif, image(list.orderListAdapter.getView(1, null, rows), R.id.imageOrderElementCheck));
    }

    @Test
    public void onlyTheListedTuningsAreLockedForThisPackage() {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Must stay in ascending order, since the loop walks it with one pointer: i = 4 matches
        // locked[0] and moves next to 1, i = 5 matches locked[1], and i = 6 through 11 compare
        // against 12 and count as free.
        int[] locked = {4, 5, 12, 14, 15, 16, 17, 20, 21, 22, 23, 26, 27, 28, 29, 32, 33, 34, 35};
        int next = 0;
        // 37 tunings, indexes 0 to 36; the list's availability check and each entry's activated
        // flag must both agree with the locked table.
        for (int i = 0; i < 37; i++) {
            boolean isLocked = next < locked.length && locked[next] == i;
            if (isLocked) next++;
            assertEquals("tuning " + i, !isLocked, list.getAvailability(i));
            assertEquals(!isLocked, list.orderList.get(i).activated);
        }
    }

    @Test
    public void theCustomRowAndSettingsShowTheThreeCoursesFromTheThird() {
        // Note naming index 2 with these three stored custom values must read La-Re-Sol in the
        // list's custom row and on the settings screen, where the title becomes the custom tuning
        // name because custom tuning is selected.
        setting(R.string.savedparamNoteNaming, 2);
        setting(R.string.savedparamCustomTuningString1Freq, -26);
        setting(R.string.savedparamCustomTuningString2Freq, -19);
        setting(R.string.savedparamCustomTuningString3Freq, -24);
        setting(R.string.savedparamCustomTuningSelected, true);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertEquals("La-Re-Sol", list.customTuningDetailTextView.getText().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.customTuningName), text(settings, R.id.textSelectedOrderSettings));
        assertEquals("La-Re-Sol", text(settings, R.id.textSelectedOrderDetailSettings));
    }

    @Test
    public void storedIndexesOutOfRangeFallBackToTheFirst() {
        // 37 is one past the last tuning index and 8 is out of range for note naming; both fall
        // back to index 0, so the first tuning, its notes and English naming are shown and row 0
        // of the list is checked.
        setting(R.string.savedparamSelectedTuning, 37);
        setting(R.string.savedparamNoteNaming, 8);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Bozuk (Kara) Düzen", text(settings, R.id.textSelectedOrderSettings));
        assertEquals("A-D-G", text(settings, R.id.textSelectedOrderDetailSettings));
        assertEquals("English (C D E)", text(settings, R.id.textNoteNaming));
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.orderList);
        assertEquals(R.drawable.check, image(list.orderListAdapter.getView(0, null, rows), R.id.imageOrderElementCheck));
    }

    @Test
    public void theChosenNoteNamingShowsOnEveryScreen() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        row(settings.get(), com.ralsafen.baglamatuner.R.id.fragmentNoteNaming).performClick();
        NoteNamingListActivity namings = Robolectric.buildActivity(NoteNamingListActivity.class, nextStarted()).setup().get();
        ((ListView) namings.findViewById(R.id.noteNamingList)).performItemClick(null, 1, 1);
        assertEquals(1, prefs().getInt(key(R.string.savedparamNoteNaming), -1));

        // Resuming without rebuilding must refresh the naming label; the new naming must also
        // reach the list details (tuning 8 reads A-H-G) and the tuner's third course label.
        settings.pause().resume();
        assertEquals("German (C D E H)", text(settings.get(), R.id.textNoteNaming));
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertEquals("A-H-G", list.orderList.get(8).detail);
        setting(R.string.savedparamSelectedTuning, 8);
        setting(R.string.savedparamFirstStart, false);
        MainActivity tuner = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("H", text(tuner, com.ralsafen.baglamatuner.R.id.string3));
    }

    @Test
    public void continuousPlayIsSavedFromTheSwitchAndItsRow() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The switch and its row toggle the same flag: true after the first tap, false after the
        // second; the second read defaults to true, so it passes only if false was stored.
        settings.findViewById(R.id.switchRepeatPlay).performClick();
        assertTrue(prefs().getBoolean(key(R.string.savedparamPlayContinuously), false));
        row(settings, com.ralsafen.baglamatuner.R.id.fragmentRepeatPlay).performClick();
        assertFalse(prefs().getBoolean(key(R.string.savedparamPlayContinuously), true));
    }

    @Test
    public void calibrationStepsOnlyWhenUnlockedAndTheTunerFollows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // While calibration is locked the up button leaves 440 and stores nothing, and the row
        // opens the shop.
        settings.findViewById(R.id.imageButtonUp).performClick();
        assertEquals("440", text(settings, R.id.textFrequency));
        assertFalse(prefs().contains(key(R.string.savedparamCalibrationFrequency)));
        row(settings, com.ralsafen.baglamatuner.R.id.fragmentCalibration).performClick();
        assertEquals(IabActivity.class.getName(), started());

        setting(R.string.savedparamCalibrationEnabled, true);
        // Once unlocked, 480 does not step up, so it acts as the upper limit; one step down stores
        // 479, and the tuner's mFrequencySet[3] becomes 479 / 4.0 = 119.75.
        setting(R.string.savedparamCalibrationFrequency, 480);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imageButtonUp).performClick();
        assertEquals("480", text(settings, R.id.textFrequency));
        settings.findViewById(R.id.imageButtonDown).performClick();
        assertEquals(479, prefs().getInt(key(R.string.savedparamCalibrationFrequency), 0));
        MainActivity tuner = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(479 / 4.0, tuner.mFrequencySet[3], 1e-9);

        // 380 does not step down either, so it acts as the lower limit.
        setting(R.string.savedparamCalibrationFrequency, 380);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imageButtonDown).performClick();
        assertEquals(380, prefs().getInt(key(R.string.savedparamCalibrationFrequency), 0));
    }

    @Test
    public void feedbackOffersAMailToTheAppsAddress() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The feedback row sends a chooser wrapping a send intent addressed to the app's email
        // resource with its subject resource.
        row(settings, com.ralsafen.baglamatuner.R.id.fragmentGiveUsFeedback).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{settings.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(settings.getString(R.string.emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aWrongAccessCodeUnlocksNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText code = (EditText) row(settings, com.ralsafen.baglamatuner.R.id.fragmentAccessCode);
        // A code of 99 confirmed with Enter must leave all four unlock flags false.
        code.setText("99");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (int flag : new int[]{R.string.savedparamAdsDisabled, R.string.savedparamModesEnabled,
                R.string.savedparamCalibrationEnabled, R.string.savedparamCustomTuningEnabled}) {
            assertFalse(prefs().getBoolean(key(flag), false));
        }
    }
}
