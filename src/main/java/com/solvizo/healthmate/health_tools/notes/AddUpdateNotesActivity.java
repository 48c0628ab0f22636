/*
 * Lets the user write a new note or edit an existing one, choosing the mode from the "intent_type"
 * extra: 0 means add, and any other value means update the WorkoutEntry passed as "intent_item".
 * onCreate finds the views through onInit. Each onStart wires the save button through onRefresh
 * before onLoad sets up the entry. Saving stores the editor text as HTML through NoteDao, and
 * deleting (update mode only) removes the entry by id; both return RESULT_OK so the calling list
 * reloads. Speech from the voice menu item is appended to the editor when the recognizer returns.
 */
package com.solvizo.healthmate.health_tools.notes;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.advanced.NotepadInputText;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.NoteDao;
import com.solvizo.healthmate.model2.WorkoutEntry;

import java.util.ArrayList;
import java.util.Locale;

public class AddUpdateNotesActivity extends BaseActivity {


    /**
     * Editor holding the note text; its styled text is turned into HTML on save and rebuilt from
     * HTML when an existing note is opened.
     */
    NotepadInputText noteInput;
    FloatingActionButton saveButton;

    /**
     * Entry being added or edited; null until the first onLoad, a fresh object in add mode, and
     * the passed parcelable in update mode.
     */
    WorkoutEntry note;

    // Validates the entered text, stores the note (insert or update) and closes the screen
    private void saveNote() {
        // The blank check runs on plain text with trailing whitespace removed, so a note of only
        // spaces or new lines is rejected before anything is stored.
        String noteText = TextInputUtils.trimTrailingWhitespace(TextInputUtils.getText(noteInput)).toString();

        if (TextInputUtils.isBlank(noteText)) {
            showShortSnackbarRes(R.string.error_empty_notes);
            return;
        }

        // The stored name is the HTML form of the editor's styled text, not the plain string
        // checked above; onLoad reverses this with Html.fromHtml.
        note.setName(Html.toHtml(noteInput.getText()).trim());
        int type = getIntent().getIntExtra("intent_type", 0);

        String actionString;
        // Only new entries get the current time in the duration field; updates keep the value they
        // arrived with.
        if (type == 0) {
            note.setDuration(System.currentTimeMillis());
            NoteDao.insert3(note);
            actionString = "Add_Item";
        } else {
            NoteDao.update3(note);
            actionString = "Update_Item";
        }

        App.sendEvent(actionString, "Notes", "");
        // RESULT_OK is what makes NotesFragment reload its list after this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onInit() {
        super.onInit();
        noteInput = (NotepadInputText) findViewById(R.id.note_pad);
        saveButton = (FloatingActionButton) findViewById(R.id.add_record);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // This runs from onStart, but the note and the editor text are set up only the first time
        // the screen starts, so text typed before a restart is kept.
        if (note != null) {
            return;
        }
        int type = getIntent().getIntExtra("intent_type", 0);
        if (type == 0) {
            setToolbarTitleRes(R.string.title_add_notes);
            note = new WorkoutEntry();
        } else {
            setToolbarTitleRes(R.string.title_update_notes);
            note = getIntent().getParcelableExtra("intent_item");
            noteInput.setText(TextInputUtils.trimTrailingWhitespace(Html.fromHtml(note.getName())));
            noteInput.setSelection(TextInputUtils.getText(noteInput).length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any successful result is treated as speech output, and only the first entry of
        // EXTRA_RESULTS, the recognizer's most confident match, is used.
        if (resultCode == RESULT_OK) {
            ArrayList<String> voiceString = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (TextInputUtils.isEmpty(noteInput)) {
                noteInput.setText(voiceString.get(0));
            } else {
                // Existing text gets the new phrase after a ". " separator, e.g. "Ran 5 km" plus
                // "felt good" becomes "Ran 5 km. felt good".
                noteInput.setText(noteInput.getText() + ". " + voiceString.get(0));
            }
            // Moves the cursor to the end so typing continues after the inserted speech.
            noteInput.setSelection(TextInputUtils.getText(noteInput).length());
        }
    }

    @Override
    public void onBackPressed() {
        // An empty editor closes without asking; otherwise the screen closes only if the user
        // confirms the discard dialog, which calls the activity's own super.onBackPressed.
        if (TextInputUtils.isEmpty(noteInput)) {
            super.onBackPressed();
        } else {
            showDiscardDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddUpdateNotesActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_add_notes);
        setupToolbar(R.id.app_toolbar, -1, true);
        // onInit must run after setContentView so findViewById can find the editor and button that
        // onStart uses.
        onInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voice_search, menu);

        int type = getIntent().getIntExtra("intent_type", 0);
        // Delete is offered only when editing, since a new entry has no stored id yet.
        if (type != 0) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_voice: {
                // Starting the recognizer throws when no app on the device handles speech
                // recognition; the user then sees a general error message instead of a crash.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.hint_voice_speak));
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    startActivityForResult(intent, 42);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogBuilder.showMessage(this, getString(R.string.error_general));
                }
            }
            break;

            case R.id.action_delete: {
                dialog = DialogBuilder.showDeleteConfirm(AddUpdateNotesActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the id of the entry received through "intent_item".
                        NoteDao.deleteById(note.getId());
                        App.sendEvent("Delete_Item", "Notes", "");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
            break;
        }
        // Every item, handled or not, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onRefresh runs before onLoad, so the save button is wired even on a restart where onLoad
        // returns early.
        onRefresh();
        onLoad();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
    }
}
