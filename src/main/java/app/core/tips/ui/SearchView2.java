/*
 * A search bar widget that inflates its own layout, wires its buttons and lists history
 * suggestions read from a search-history content provider. open() reveals the bar and close()
 * hides it, clearing the text and focus; both call the state listener and flip the opened flag,
 * which makes repeated calls no-ops. Each keystroke re-filters the suggestion cursor and reports
 * the change to the query listener. An editor action submits the query: unless the listener
 * consumes it, the query is stored as history, the list is reloaded and the bar closes. History
 * rows are scoped by historyType, which is -1 until setHistoryType runs, so the first cursor,
 * loaded from the constructor, always uses -1.
 */
package app.core.tips.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.common.lib.adapter.SuggestionCursorAdapter;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import com.android.droidinfinity.commonutilities.utils.ViewAnimations;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimatorBase;
import com.android.droidinfinity.commonutilities.misc.database.SearchViewHistoryProvider;
import com.android.droidinfinity.commonutilities.widgets.layout.RevealLinearLayout;

import java.util.List;
import java.util.Locale;

public class SearchView2 extends CoordinatorLayout {

    private ImageButton voiceButton;
    private ImageButton backButton;
    private ImageButton clearButton;
    private ImageButton barcodeButton;

    private ListView suggestionList;
    private LinearLayout searchBar;
    private EditText queryEdit;

    /**
     * Shown only when the bar is opened on API levels below Lollipop; its width and half its
     * height give the centre and final radius of the circular reveal.
     */
    private RevealLinearLayout revealBar;
    private CoordinatorLayout container;
    private ListAdapter suggestionAdapter;

    private boolean voiceEnabled = true;
    private boolean barcodeEnabled = true;
    private boolean animated = true;

    /**
     * Guards open() and close() against repeated calls; it is set only after the state listener
     * has run.
     */
    private boolean opened = false;
    /**
     * True only while clearFocus() runs, so requestFocus() refuses focus and the edit text does
     * not take focus back while the view clears it.
     */
    private boolean clearingFocus;

    private SearchQueryListener queryListener;
    private SearchStateListener stateListener;
    private boolean saveHistory = true;

    /**
     * Stored as a String snapshot, because currentQuery is the live Editable and would always
     * equal itself; comparing the two suppresses duplicate change callbacks.
     */
    private CharSequence lastQuery;
    private CharSequence currentQuery;
    private int historyType = -1;
    /**
     * With the default 0, no text length is below the threshold, so any typed text is matched
     * against stored queries.
     */
    private int suggestionThreshold = 0;
    private Context context;


    public SearchView2(Context context) {
        this(context, null);
    }

    public SearchView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is not passed on to the superclass; initViews() runs here so every child view
     * exists before any setter is called.
     */
    public SearchView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        animated = true;
        saveHistory = true;
        initViews();
    }

    /**
     * Example: typing "a" into an empty field hides the voice button, shows the clear button and
     * reports "a"; clearing the field again shows the voice button only if a speech recognizer is
     * installed.
     */
    private void onTextUpdated(CharSequence newText) {
        currentQuery = queryEdit.getText();
        if (!TextUtils.isEmpty(currentQuery)) {
            updateVoiceButton(false);
            setClearButtonVisible(true);
        } else {
            setClearButtonVisible(false);
            updateVoiceButton(true);
        }
        if (queryListener != null && !TextUtils.equals(lastQuery, currentQuery))
            queryListener.onQueryTextChange(newText.toString());
        lastQuery = currentQuery.toString();
    }

    /**
     * Rows are marked is_history = 1 and tagged with the current history type; the millisecond
     * timestamp is what queryHistory() sorts on, newest first.
     */
    private void saveQuery(String query, long time) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("insert_date", time);
        values.put("history_type", getHistoryType());
        values.put("is_history", 1);
        context.getContentResolver().insert(SearchViewHistoryProvider.Contract.History.CONTENT_URI, values);
    }

    private void setClearButtonVisible(boolean visible) {
        clearButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The button shows only when barcode is enabled, hasFocus is true and the stored "camera"
     * preference equals 1; a missing preference reads as -1 and keeps it hidden.
     */
    private void updateBarcodeButton(boolean hasFocus, OnClickListener listener) {
        if (!barcodeEnabled) {
            barcodeButton.setVisibility(GONE);
            return;
        }
        if (hasFocus && AppPreferences.getInt("camera", -1) == 1) {
            barcodeButton.setVisibility(VISIBLE);
            barcodeButton.setOnClickListener(listener);
        } else
            barcodeButton.setVisibility(GONE);
    }

    private void updateVoiceButton(boolean hasFocus) {
        if (!voiceEnabled) {
            voiceButton.setVisibility(GONE);
            return;
        }
        // hasVoiceRecognizer() asks the package manager each time, so installing or removing a
        // recognizer takes effect on the next text or setter update.
        if (hasFocus && this.hasVoiceRecognizer()) {
            voiceButton.setVisibility(VISIBLE);
        } else {
            voiceButton.setVisibility(GONE);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first because the input method shows the keyboard for the focused view.
     */
    private void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    private void hideSuggestions() {
        suggestionList.setVisibility(GONE);
    }

    // The four most recent history entries of the current history type
    private Cursor queryHistory() {
        ContentResolver resolver = context.getContentResolver();
        // The history type is concatenated into the selection while is_history is bound as an
        // argument; the LIMIT rides on the sort-order string.
        return resolver.query(SearchViewHistoryProvider.Contract.History.CONTENT_URI, null, "is_history = ? AND history_type = " + getHistoryType(), new String[]{"1"}, "insert_date DESC LIMIT 4");
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(LayoutRes.widget_search_view, this, true);
        container = findViewById(ViewIds.search_layout);
        revealBar = findViewById(ViewIds.reveal_search_bar);
        // The transparent area outside the bar closes the search when tapped, just like the back
        // button.
        View out_view = container.findViewById(ViewIds.transparent_view);
        searchBar = container.findViewById(ViewIds.search_bar);
        backButton = container.findViewById(ViewIds.action_back);
        queryEdit = container.findViewById(ViewIds.et_search);
        voiceButton = container.findViewById(ViewIds.action_voice);
        clearButton = container.findViewById(ViewIds.action_clear);
        barcodeButton = container.findViewById(ViewIds.action_barcode);
        suggestionList = container.findViewById(ViewIds.suggestion_list);
        queryEdit.setTypeface(AppThemeUtils.getBoldTypeface(getContext()));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryEdit.setText("");
            }
        });
        out_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Voice starts enabled and barcode disabled with no click listener, until a caller changes
        // them through the public setters.
        setVoiceEnabled(true);
        setBarcodeEnabled(false, null);
        setupListeners();

        // The adapter starts on the history cursor; the filter below swaps cursors as the text
        // changes.
        suggestionAdapter = new SuggestionCursorAdapter(context, queryHistory(), 0);
        ((CursorAdapter) suggestionAdapter).setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String query = constraint.toString();
                // An empty constraint falls back to the four latest history rows; otherwise every
                // row of this history type whose query contains the text is listed, history rows
                // first, then alphabetically. Example: "ap" becomes the pattern "%ap%".
                if (query.isEmpty())
                    return queryHistory();
                else {
                    Cursor c = context.getContentResolver().query(SearchViewHistoryProvider.Contract.History.CONTENT_URI, null, "query LIKE ? AND history_type = " + getHistoryType(), new String[]{"%" + query + "%"}, "is_history DESC, query");
                    return c;
                }
            }
        });
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setTextFilterEnabled(true);
    }

    private void setupListeners() {
        // Every editor action, whatever its id or key event, submits the query, and returning true
        // consumes it.
        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below the suggestion threshold the history is shown instead of matches.
                ((CursorAdapter) suggestionAdapter).getFilter().filter(s.length() < suggestionThreshold ? "" : s.toString());
                ((CursorAdapter) suggestionAdapter).notifyDataSetChanged();
                onTextUpdated(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        queryEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            // Only gaining focus is handled; on losing focus the keyboard and list are left to
            // close() and clearFocus().
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(queryEdit);
                    showSuggestions();
                }
            }
        });
    }

    private boolean hasVoiceRecognizer() {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True if at least one activity can handle the speech recognition intent.
        return activities.size() > 0;
    }

    private void submitQuery() {
        CharSequence query = queryEdit.getText();
        // Null, empty or whitespace-only text is ignored, and nothing is saved or closed.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            // A listener returning true has handled the query itself, so the view stays open and
            // keeps its text.
            if (queryListener == null || !queryListener.onQueryTextSubmit(query.toString())) {
                if (saveHistory) {
                    saveQuery(query.toString(), System.currentTimeMillis());
                }
                refreshHistory();
                close();
                // close() returns early when the bar is not open, so the field is cleared here as
                // well.
                queryEdit.setText("");
            }
        }
    }

    /**
     * The recognizer's result goes to the hosting Activity's onActivityResult with request code
     * 42; this view never reads it, and with a non-Activity context nothing is started.
     */
    private void startVoiceInput() {
        try {
            Intent searchIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            searchIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(StringRes.hint_search_default));
            searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            searchIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(searchIntent, 42);
        } catch (Exception e) {
            e.printStackTrace();
            // The error dialog casts the context to BaseActivity, so it needs a context of that
            // type.
            DialogBuilder.showMessage((BaseActivity) context, context.getString(StringRes.error_general));
        }
    }

    /**
     * changeCursor closes the previous cursor, so the reloaded history replaces it without leaking
     * it.
     */
    private void refreshHistory() {
        Cursor history = queryHistory();
        ((CursorAdapter) suggestionAdapter).changeCursor(history);
    }

    private void showSuggestions() {
        suggestionList.setVisibility(VISIBLE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionList.setOnItemClickListener(listener);
    }

    public void setQueryListener(SearchQueryListener reciever) {
        this.queryListener = reciever;
    }

    /**
     * setText fires the text watcher, which filters the suggestions and notifies the listener
     * before the cursor is moved to the end; submit only happens for non-empty text.
     */
    public void setQuery(CharSequence query, boolean submit) {
        queryEdit.setText(query);
        if (query != null) {
            queryEdit.setSelection(queryEdit.length());
            currentQuery = query;
        }
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    /**
     * The enabled flag is also passed as the focus flag, so enabling shows the button when a
     * recognizer exists and disabling hides it.
     */
    public void setVoiceEnabled(boolean enabled) {
        this.voiceEnabled = enabled;
        updateVoiceButton(enabled);
    }

    public void setBarcodeEnabled(boolean enabled, OnClickListener listener) {
        this.barcodeEnabled = enabled;
        updateBarcodeButton(enabled, listener);
    }

    public void setSuggestionThreshold(int threshold) {
        suggestionThreshold = threshold;
    }

    public void setHistoryType(int type) {
        this.historyType = type;
    }

    /**
     * The flag is raised before the superclass clears focus, so requestFocus() turns down any
     * attempt to refocus the edit text during this call.
     */
    @Override
    public void clearFocus() {
        clearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        queryEdit.clearFocus();
        clearingFocus = false;
    }

    /**
     * Order matters: the text is cleared and suggestions hidden before focus goes, and the state
     * listener runs before opened becomes false.
     */
    public void close() {
        if (!opened)
            return;
        queryEdit.setText("");
        hideSuggestions();
        clearFocus();
        if (animated) {
            final View target = container;
            // Below Lollipop the container is hidden directly; otherwise the search bar animates
            // closed and the container turns invisible only when the animation ends.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ViewAnimations.hideView(container);
            else {
                ViewAnimations.animateClose(searchBar, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        target.setVisibility(INVISIBLE);
                    }
                });
            }
        } else {
            container.setVisibility(View.INVISIBLE);
        }
        if (stateListener != null)
            stateListener.onSearchClosed();
        opened = false;
    }

    public int getHistoryType() {
        return historyType;
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Any exception is swallowed; if one is thrown before the last line, opened stays false and a
     * later open() tries again.
     */
    public void open() {
        try {
            if (opened)
                return;
            queryEdit.setText("");
            if (animated) {
                // On Lollipop and later the bar animates open over 400 ms, then the list fades in
                // over 250 ms and the edit text takes focus, which through the focus listener
                // shows the keyboard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    container.setVisibility(VISIBLE);
                    suggestionList.setVisibility(GONE);
                    ViewAnimations.animateOpen(searchBar, 400);
                    suggestionList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimations.showList(suggestionList, 250);
                            queryEdit.requestFocus();
                        }
                    }, 400L);
                } else {
                    container.setVisibility(VISIBLE);
                    suggestionList.setVisibility(INVISIBLE);
                    // The reveal starts at the right edge, halfway down the bar, growing from
                    // radius 0 to the bar's width.
                    RevealAnimatorBase animator = ViewAnimations.createReveal(searchBar, revealBar.getWidth(), revealBar.getHeight() / 2, 0.0F, revealBar.getWidth());
                    animator.setDuration(400L);
                    suggestionList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimations.slideIn(suggestionList, 400);
                            queryEdit.requestFocus();
                        }
                    }, 400L);
                    animator.start();
                }
            } else {
                container.setVisibility(View.VISIBLE);
                queryEdit.requestFocus();
            }
            if (stateListener != null)
                stateListener.onSearchOpened();
            opened = true;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests are forwarded to the edit text and refused while clearFocus() is running
        // or when this view is not focusable.
        return !clearingFocus && isFocusable() && queryEdit.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setBackground(Drawable d) {
        // Backgrounds go to the search bar alone, so the area around it keeps its own look.
        searchBar.setBackground(d);
    }

    @Override
    public void setBackgroundColor(int color) {
        searchBar.setBackgroundColor(color);
    }

    /**
     * Called from open() and close() just before the opened flag changes.
     */
    interface SearchStateListener {
        void onSearchOpened();

        void onSearchClosed();
    }

    /**
     * onQueryTextSubmit returning true skips the saving, reloading and closing in submitQuery();
     * the return value of onQueryTextChange is ignored.
     */
    public interface SearchQueryListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
