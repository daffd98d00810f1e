/*
 * Drives CustomTuningActivity under Robolectric through its package-visible views. Picking a note
 * from the list stores that course's semitone offset and shows the note's name, and pressing Enter
 * in the name field stores a non-empty name. The lock image opens IabActivity.
 */
package com.ralsafen.lib.customtuningactivity;

import static com.ralsafen.baglamatuner.TestHost.key;
import static com.ralsafen.baglamatuner.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsafen.lib.inappbilling.IabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTuningTest {
    /**
     * Setting the text alone does not save the name; the activity saves it when the Enter key-down
     * event reaches the field.
     */
    private static void enter(CustomTuningActivity screen, String name) {
        screen.editCustomTuningName.setText(name);
        screen.editCustomTuningName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aNoteIsPickedPerCourseAndTheTuningNamed() {
        CustomTuningActivity screen = Robolectric.buildActivity(CustomTuningActivity.class).setup().get();
        // The first row's label reads the custom-tuning string followed by " 3", and the fourth
        // note view is hidden.
        assertEquals(screen.getString(R.string.customTuningString) + " 3", screen.textCustomTuningString[0].getText().toString());
        assertEquals(View.INVISIBLE, screen.customNoteView[3].getVisibility());

        screen.customNoteView[0].performClick();
        ListView notes = screen.findViewById(R.id.listViewCustomTuningNotes);
        assertEquals(View.VISIBLE, notes.getVisibility());
        // The note list offers 15 notes and becomes visible only while a course's note is being
        // chosen.
        assertEquals(15, notes.getAdapter().getCount());
        notes.performItemClick(null, 3, 3);    // -30: Re#.
        // The chosen offset is stored under the first string's key, the row shows the note's name,
        // and the list is hidden again.
        assertEquals(-30, prefs().getInt(key(R.string.savedparamCustomTuningString1Freq), 0));
        assertEquals("D#", ((TextView) screen.customNoteView[0].findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.INVISIBLE, notes.getVisibility());

        enter(screen, "Mine");
        assertEquals("Mine", prefs().getString(key(R.string.savedparamCustomTuningName), null));
        // An empty name leaves the stored one in place.
        enter(screen, "");
        assertEquals("Mine", prefs().getString(key(R.string.savedparamCustomTuningName), null));
    }

    @Test
    public void theLockOpensTheShop() {
        CustomTuningActivity screen = Robolectric.buildActivity(CustomTuningActivity.class).setup().get();
        // The check goes by the class name of the next started activity, so it holds whatever
        // extras the intent carries.
        screen.imageLock.performClick();
        assertEquals(IabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
