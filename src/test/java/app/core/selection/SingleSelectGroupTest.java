/*
 * Checks that SingleSelectGroup keeps at most one child checked and controls which children can
 * still be clicked.
 */
package app.core.selection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.droidinfinity.commonutilities.widgets.selection.CircleCheckedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleSelectGroupTest {

    @Test
    public void checkingOneChildUnchecksTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        SingleSelectGroup group = new SingleSelectGroup(context);
        CircleCheckedImageView[] children = new CircleCheckedImageView[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = new CircleCheckedImageView(context);
            group.addView(children[i]);
        }
        children[0].performClick();
        // After the first tap checks child 0, tapping child 2 must uncheck child 0 again.
        children[2].performClick();

        assertFalse(children[0].isChecked());
        assertFalse(children[1].isChecked());
        assertTrue(children[2].isChecked());
        // A checked child can't be tapped off; the others can be tapped again.
        assertFalse(children[2].isClickable());
        assertTrue(children[0].isClickable());
    }
}
