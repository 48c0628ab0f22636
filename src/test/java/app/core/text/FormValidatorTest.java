/*
 * Checks FormValidator's number and required-field checks, including which field gets the error
 * mark, and its anyTrue helper. The default locale is restored after each test.
 */
package app.core.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    /**
     * Captured when each test instance is created, before any test changes the default.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    private TextView field(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    @Test
    public void numbersStopAtTheFirstZeroAndMarkOnlyThatField() {
        // The US locale fixes the decimal format the number check parses with.
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        TextView weight = field(context, "70");
        TextView height = field(context, "0");
        TextView age = field(context, "");
        // The check stops at the first zero. The empty age field after it is never reached, so it
        // gets no error mark.
        assertFalse(FormValidator.checkValidNumbers(context, weight, height, age));
        assertNull(weight.getError());
        assertNotNull(height.getError());
        assertNull(age.getError());
        assertTrue(FormValidator.checkValidNumbers(context, weight));
    }

    @Test
    public void requiredFieldsMustNotBeEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        TextView name = field(context, "");
        // The filled first field passes; only the empty field is marked.
        assertFalse(FormValidator.checkRequiredFields(context, field(context, "x"), name));
        assertNotNull(name.getError());
        assertTrue(FormValidator.checkRequiredFields(context, field(context, "x")));
    }

    @Test
    public void anyTrueNeedsOneSelectedDay() {
        // A new boolean array is all false, so a week with no day chosen fails.
        assertFalse(FormValidator.anyTrue(new boolean[7]));
        assertTrue(FormValidator.anyTrue(new boolean[]{false, false, true}));
    }
}
