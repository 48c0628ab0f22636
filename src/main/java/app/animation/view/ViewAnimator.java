/*
 * Wraps a circular reveal transition in a small builder: ViewAnimator.animate(source) makes a
 * Builder, optional setters store the visibility and a start/end listener, and start(target)
 * passes everything to CircleRevealHelper.animateTransition.
 */
package app.animation.view;

import android.view.View;

import app.animation.CircleRevealHelper;

public class ViewAnimator {

    /**
     * Holds the settings for one transition; start can be called again with another target view.
     */
    public static class Builder {

        private long duration;
        private int visibility;
        private View source;
        private View overlay;
        private AnimationListener listener;
        private CircleRevealHelper transformer;

        /**
         * @param source the view turn to be transformed
         */
        public Builder(View source) {
            // Visibility stays -1 unless setVisibility is called, and the 300 ms duration has no
            // setter, so every transition lasts that long.
            this.visibility = -1;
            this.source = source;
            this.transformer = new CircleRevealHelper();
            this.duration = 300L;
        }


        public Builder setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder setListener(AnimationListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @param transformView which view is target transform to
         */
        public void start(View transformView) {
            if (transformView == null) {
                throw new IllegalStateException("transformView is not set.");
            }
            // When the source is not VISIBLE, start returns without animating, so neither listener
            // callback runs.
            if (source.getVisibility() == View.VISIBLE) {
                transformer.animateTransition(
                        source
                        , transformView
                        , duration
                        , visibility
                        , overlay
                        , listener
                );
            }
        }
    }

    public interface AnimationListener {
        void onStart();

        void onEnd();
    }

    public static Builder animate(View target) {
        return new Builder(target);
    }

}
