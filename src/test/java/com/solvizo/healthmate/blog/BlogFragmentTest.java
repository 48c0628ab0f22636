package com.solvizo.healthmate.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.base.FragmentHostActivity;

import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    @Test
    public void showsItsPageUnderTheBlogTitle() {
        BlogFragment fragment = FragmentHostActivity.host(new BlogFragment());
        assertTrue(fragment.getView().isShown());
        TextView title = fragment.getActivity().findViewById(R.id.toolbar_title);
        assertEquals(fragment.getString(R.string.title_blog), title.getText().toString());
    }
}
