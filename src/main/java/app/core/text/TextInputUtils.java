/*
 * Reads, parses and formats the text of TextViews and input fields, and hides the soft keyboard.
 * The numeric getters turn empty or unparsable text into 0 instead of throwing, and FormValidator
 * relies on this to treat such fields as invalid. Formatting uses DecimalFormat with at most one
 * or two fraction digits.
 */
package app.core.text;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.droidinfinity.commonutilities.widgets.basic.InputText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputUtils {

    public static String getText(TextView view){
        return view.getText().toString();
    }

    public static boolean isEmpty(TextView view){
        String value = getText(view);
        // Empty means zero length only; whitespace-only text is not empty here, unlike in isBlank.
        return (value.equals("") || value.length() == 0);
    }

    public static boolean isBlank(String value) {
        return (value == null || value.trim().equals("") || value.trim().length() == 0);
    }

    /**
     * True when every view is empty, and also when no views are passed.
     */
    public static boolean allEmpty(AppCompatEditText... views){
        for ( AppCompatEditText view : views ){
            if ( !isEmpty(view))
                return false;
        }
        return true;
    }

    public static boolean isValidEmail(String value){
        // Requires a final domain label of at least two letters; plus signs are accepted only
        // before the at sign.
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher match = pattern.matcher(value);
        return match.matches();
    }

    public static void setIntText(TextView view, int value){
        view.setText(String.valueOf(value));
    }

    public static float getFloatValue(TextView view){
        return parseFloat(getText(view));
    }

    public static int getIntValue(TextView view){
        // Emptiness is checked on the raw text, but the parse trims it, so " 12 " gives 12, while
        // non-integers such as "1.5" give 0.
        if ( getText(view).equals("") )
            return 0;
        int value;
        try {
            value = Integer.valueOf(view.getText().toString().trim());
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    public static float parseFloat(String value){
        if ( value.equals("") ) {
            return 0;
        }
        // Tries the default locale's number format first; if that fails, it retries with commas
        // turned into dots, and falls back to 0 when both fail.
        NumberFormat format = DecimalFormat.getInstance(Locale.getDefault());
        float f;
        try {
            f = format.parse(value).floatValue();
        } catch ( Exception e ){
            try {
                f = Float.valueOf(value.replaceAll(",", "."));
            } catch (Exception e1) {
                f = 0;
            }
        }
        return f;
    }

    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null) {
            return "";
        }
        int i = source.length();
        // Walks back from the end past whitespace; all-whitespace input leaves i at -1 and yields
        // an empty sequence.
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    public static String formatDecimal(float value){
        // "#.#" keeps at most one fraction digit and drops trailing zeros; with DecimalFormat's
        // default half-even rounding, 3.25 becomes "3.2" and 3.0 becomes "3".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    public static String formatDecimalOptional(float value){
        // Keeps up to two fraction digits, so 3.456 becomes "3.46" and 2.0 becomes "2".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(value);
    }

    public static void clearText(TextView view){
        view.setText("");
    }

    public static void setFormattedFloat(TextView view, float val, boolean more){
        if ( more ) {
            view.setText(formatDecimalOptional(val));
        } else {
            setFormattedFloat(view, val);
        }
    }

    public static void setFormattedFloat(TextView view, float val){
        view.setText(formatDecimal(val));
    }

    public static void hideKeyboard(Context context, InputText editText) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly; any exception
            // here is silently ignored.
            inputManager.hideSoftInputFromWindow(
                    editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        } catch (Exception e){ }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void applyCjkInputMode(InputText inputText, int inputType){
        // Acts only when the default language is Chinese, Korean, Thai or Japanese, so other
        // locales leave the field untouched; an inputType of 0 also triggers resetInputMode right
        // after applying it.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
                || Locale.getDefault().getLanguage().equalsIgnoreCase("ko")
                || Locale.getDefault().getLanguage().equalsIgnoreCase("th")
                || Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
            inputText.applyInputMode(inputType);
            if ( inputType == 0 ){
                inputText.resetInputMode(inputType);
            }
        }
    }
}
