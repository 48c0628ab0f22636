package com.solvizo.healthmate.health_tools.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.FragmentHostActivity;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddUpdateNotesActivityTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static AddUpdateNotesActivity start(Intent intent) {
        return Robolectric.buildActivity(AddUpdateNotesActivity.class, intent).setup().get();
    }

    @Test
    public void addEditAndDeleteNotesFromTheList() {
        NotesFragment list = FragmentHostActivity.host(new NotesFragment());
        list.getView().findViewById(R.id.add_record).performClick();
        Intent add = Shadows.shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("intent_type", -1));

        AddUpdateNotesActivity adding = start(add);
        ((TextView) adding.findViewById(R.id.note_pad)).setText("Walked 5 km");
        adding.findViewById(R.id.add_record).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(adding).getResultCode());
        assertTrue(NoteDao.getAll().get(0).getName().contains("Walked 5 km"));

        list.onActivityResult(1, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) list.getView().findViewById(R.id.list_view)).getAdapter().getItemCount());

        Intent edit = new Intent(list.getContext(), AddUpdateNotesActivity.class)
                .putExtra("intent_item", NoteDao.getAll().get(0)).putExtra("intent_type", 1);
        AddUpdateNotesActivity editing = start(edit);
        TextView pad = editing.findViewById(R.id.note_pad);
        assertEquals("Walked 5 km", pad.getText().toString());
        Shadows.shadowOf(editing).clickMenuItem(R.id.menu_voice);
        Intent speech = Shadows.shadowOf(editing).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Shadows.shadowOf(editing).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("felt good"))));
        assertEquals("Walked 5 km. felt good", pad.getText().toString());
        editing.findViewById(R.id.add_record).performClick();
        assertEquals(1, NoteDao.getAll().size());
        assertTrue(NoteDao.getAll().get(0).getName().contains("Walked 5 km. felt good"));

        AddUpdateNotesActivity deleting = start(edit);
        Shadows.shadowOf(deleting).clickMenuItem(R.id.action_delete);
        deleting.dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(deleting.isFinishing());
        assertTrue(NoteDao.getAll().isEmpty());
    }

    @Test
    public void emptyNoteShowsTheMessageAndSavesNothing() {
        AddUpdateNotesActivity adding = start(new Intent().putExtra("intent_type", 0));
        ((TextView) adding.findViewById(R.id.note_pad)).setText("   ");
        adding.findViewById(R.id.add_record).performClick();
        assertFalse(adding.isFinishing());
        assertTrue(NoteDao.getAll().isEmpty());
        ShadowLooper.idleMainLooper();
        TextView snack = adding.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(adding.getString(R.string.error_empty_notes), snack.getText().toString());
    }
}
