/*
 * Checks under Robolectric that a signed-up user who opens the blog destination sees the blog
 * fragment's view on screen. It also checks that the shared toolbar title holds the blog title
 * string.
 */
package com.solvizo.healthmate.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void showsItsPageUnderTheBlogTitle() {
        HealthMateActivityTest.signedUp();
        BlogFragment fragment = HealthMateActivityTest.screen(R.id.navigation_blog);
        assertTrue(fragment.getView().isShown());
        // The title lives in the host activity's toolbar, not in the fragment's own view, so it is
        // looked up through getActivity().
        TextView title = fragment.getActivity().findViewById(R.id.toolbar_title);
        assertEquals(fragment.getString(R.string.title_blog), title.getText().toString());
    }
}
