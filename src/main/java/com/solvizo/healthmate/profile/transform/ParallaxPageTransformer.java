/*
 * Gives each ViewPager page a parallax fade while it scrolls: the position is clamped to [-1, 1]
 * and scaled by the page width, then the title and description slide vertically in opposite
 * directions and the container slides horizontally faster.
 */
package com.solvizo.healthmate.profile.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvizo.healthmate.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    // Fades the page's views and moves them at different speeds while the page is swiped
    @Override
    public void transformPage(View page, float position) {

        try {

            int pageWidth = page.getWidth();

            position = Math.max(-1.0f, Math.min(1.0f, position));

            // Because of the clamp, the range check below always passes. For example, position 0.5
            // on a 1000 px page gives 500: the title moves down 250, the description up 250, the
            // container left 750, and each alpha becomes 0.5.
            float translateValue = position * pageWidth;

            if (position >= -1.0f && position <= 1.0f) {

                View title = page.findViewById(R.id.title);
                title.setTranslationY(translateValue / 2);
                title.setAlpha(1.0f - Math.abs(position));

                View description = page.findViewById(R.id.description);
                description.setTranslationY(-translateValue / 2);
                description.setAlpha(1.0f - Math.abs(position));

                View background = page.findViewById(R.id.container);
                if (background != null) {
                    background.setAlpha(1.0f - Math.abs(position));
                    background.setTranslationX(-translateValue * 1.5f);
                }
            }
        } catch (Exception e) {

        }
    }
}
