/*
 * Drives the notes screen end to end under Robolectric. A signed-up user is set up before each
 * test and the database is closed after it, so each test starts from a fresh store. The first test
 * follows one note through the whole flow: the list's add button, a save, the list refresh, a tap
 * on its row, a dictated phrase appended to it, a second save and finally deletion. The second
 * test checks that a blank note is refused. Intents are captured with shadows and their results
 * fed back by hand.
 */
package com.solvizo.healthmate.health_tools.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.NoteDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddUpdateNotesActivityTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static AddUpdateNotesActivity start(Intent intent) {
        // Builds the activity through create, start and resume with the given intent, as the list
        // would launch it.
        return Robolectric.buildActivity(AddUpdateNotesActivity.class, intent).setup().get();
    }

    @Test
    public void addEditAndDeleteNotesFromTheList() {
        NotesFragment list = HealthMateActivityTest.screen(R.id.navigation_notes);
        list.getView().findViewById(R.id.add_record).performClick();
        Intent add = Shadows.shadowOf(list.getActivity()).getNextStartedActivity();
        // The add button passes intent_type 0; the empty-note test starts the screen the same way
        // without going through the list.
        assertEquals(0, add.getIntExtra("intent_type", -1));

        AddUpdateNotesActivity adding = start(add);
        ((TextView) adding.findViewById(R.id.note_pad)).setText("Walked 5 km");
        adding.findViewById(R.id.add_record).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(adding).getResultCode());
        // The stored name holds the typed text, so the check uses contains rather than equality.
        assertTrue(NoteDao.getAll().get(0).getName().contains("Walked 5 km"));

        // The list reloads on the activity result, so the result is delivered by hand and the
        // looper idled before the rows are counted.
        Shadows.shadowOf(list.getActivity()).receiveResult(add, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        RecyclerView notes = list.getView().findViewById(R.id.list_view);
        assertEquals(1, notes.getAdapter().getItemCount());

        // Measuring and laying out gives the RecyclerView child views; without them the touch at
        // (10, 10) would hit no row and no edit intent would start.
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 2000);
        // A down and an up at the same point 50 ms apart form a tap on the first row.
        notes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        notes.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent edit = Shadows.shadowOf(list.getActivity()).getNextStartedActivity();
        AddUpdateNotesActivity editing = start(edit);
        TextView pad = editing.findViewById(R.id.note_pad);
        assertEquals("Walked 5 km", pad.getText().toString());
        Shadows.shadowOf(editing).clickMenuItem(R.id.menu_voice);
        Intent speech = Shadows.shadowOf(editing).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Shadows.shadowOf(editing).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("felt good"))));
        // Dictated text is appended to the existing note after a period and a space.
        assertEquals("Walked 5 km. felt good", pad.getText().toString());
        editing.findViewById(R.id.add_record).performClick();
        // Saving from the edit intent updates the row in place, so the count stays at one.
        assertEquals(1, NoteDao.getAll().size());
        assertTrue(NoteDao.getAll().get(0).getName().contains("Walked 5 km. felt good"));

        // The same edit intent opens a third screen, this time to delete the note.
        AddUpdateNotesActivity deleting = start(edit);
        Shadows.shadowOf(deleting).clickMenuItem(R.id.action_delete);
        // The note is removed only after the confirmation dialog's accept button is pressed.
        deleting.dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(deleting.isFinishing());
        assertTrue(NoteDao.getAll().isEmpty());
    }

    @Test
    public void emptyNoteShowsTheMessageAndSavesNothing() {
        AddUpdateNotesActivity adding = start(new Intent().putExtra("intent_type", 0));
        ((TextView) adding.findViewById(R.id.note_pad)).setText("   ");
        adding.findViewById(R.id.add_record).performClick();
        // Whitespace-only text counts as empty: the screen stays open and nothing is stored.
        assertFalse(adding.isFinishing());
        assertTrue(NoteDao.getAll().isEmpty());
        // The snackbar appears only after the main looper runs, so the looper is idled before its
        // text view is looked up.
        ShadowLooper.idleMainLooper();
        TextView snack = adding.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(adding.getString(R.string.error_empty_notes), snack.getText().toString());
    }
}
