/*
 * Checks form fields in the order given, sets an error message on the first failing field and
 * returns false at once, so fields after it are not checked or marked.
 */
package app.core.text;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.res.StringRes;

import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.layout.NestedScrollLayout;

public class FormValidator {


    public static boolean checkValidNumbers(Context context, TextView... views){
        for ( TextView view : views ){
            // Zero counts as invalid; because empty or unparsable text also parses to 0 in
            // TextInputUtils.parseFloat, such fields are rejected the same way.
            float value = TextInputUtils.getFloatValue(view);
            if ( value == 0 ) {
                view.setError(context.getString(StringRes.error_enter_valid_value));
                return false;
            }
        }
        return true;
    }

    public static boolean validateInputs(Context context, InputText... texts){
        for ( InputText text : texts ){
            if ( TextInputUtils.isEmpty(text) ){
                text.setError(context.getString(StringRes.error_enter_the_field));
                return false;
            }
            // Non-empty fields also run InputText's own isValid check; if that fails, this method
            // sets no error of its own.
            if ( !text.isValid() )
                return false;
        }
        return true;
    }

    public static boolean anyTrue(boolean[] values){
        // An empty array gives false.
        for ( boolean value : values )
            if ( value )
                return true;
        return false;
    }

    public static boolean checkRequiredFields(Context context, TextView... textViews) {
        for ( TextView view : textViews ){
            if ( TextInputUtils.isEmpty(view) ) {
                view.setError(context.getString(StringRes.error_enter_the_field));
                return false;
            }
        }
        return true;
    }

    public static void scrollToView(View scrollView, final View target) {
        // Posting defers the scroll until after pending layout, so target.getBottom() reflects the
        // laid-out position; only a NestedScrollLayout is scrolled.
        scrollView.post(new Runnable() {
            public void run() {
                if ( scrollView instanceof NestedScrollLayout ) {
                    ((NestedScrollLayout) scrollView).smoothScrollTo(0, target.getBottom());
                }
            }
        });
    }


}
