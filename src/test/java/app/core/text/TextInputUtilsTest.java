/*
 * Checks TextInputUtils' locale-aware float parsing, trimmed integer reading and email pattern.
 * The default locale is restored after each test.
 */
package app.core.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextInputUtilsTest {

    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void parseFloatReadsLocaleNumbersAndGivesZeroForEmptyOrUnparsable() {
        Locale.setDefault(Locale.US);
        // Empty or unparsable input gives 0 rather than an exception.
        assertEquals(0f, TextInputUtils.parseFloat(""), 0f);
        assertEquals(72.5f, TextInputUtils.parseFloat("72.5"), 0.0001f);
        assertEquals(0f, TextInputUtils.parseFloat("abc"), 0f);
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the comma is the decimal separator, so "1,5" reads as 1.5.
        assertEquals(1.5f, TextInputUtils.parseFloat("1,5"), 0.0001f);
    }

    @Test
    public void intValueIsTrimmedAndNonIntegersGiveZero() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Surrounding spaces are trimmed before the integer is parsed.
        view.setText(" 12 ");
        assertEquals(12, TextInputUtils.getIntValue(view));
        // A decimal is not an integer, so the result is 0, not 3.
        view.setText("3.5");
        assertEquals(0, TextInputUtils.getIntValue(view));
        view.setText("");
        assertEquals(0, TextInputUtils.getIntValue(view));
    }

    @Test
    public void emailNeedsALocalPartAndATwoLetterTopLevelDomain() {
        assertTrue(TextInputUtils.isValidEmail("jane.doe@example.com"));
        assertTrue(TextInputUtils.isValidEmail("jane+fit@mail.example.org"));
        // A one-letter top-level domain and an empty local part are both rejected.
        assertFalse(TextInputUtils.isValidEmail("jane@example.c"));
        assertFalse(TextInputUtils.isValidEmail("@example.com"));
    }
}
