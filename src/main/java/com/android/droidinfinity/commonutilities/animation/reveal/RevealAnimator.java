/*
 * Defines the contract for a view that animates a reveal by changing a radius, plus helpers that
 * let a platform animator drive it. REVEAL_RADIUS_PROPERTY reads and writes the radius through
 * getRevealRadius and setRevealRadius. RevealAnimatorListener switches the view's layer type while
 * the animation runs and passes start, end and cancel on to the matching onReveal callbacks.
 * Implementers must also be View subclasses, because the listener casts them to View.
 */
package com.android.droidinfinity.commonutilities.animation.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Property;
import android.view.View;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;

public interface RevealAnimator {

    /**
     * set unboxes the Float, so a null value throws NullPointerException inside setRevealRadius.
     */
    class RevealRadiusProperty extends Property<RevealAnimator, Float> {

        RevealRadiusProperty() {
            super(Float.class, "revealRadius");
        }

        @Override
        public void set(RevealAnimator object, Float value) {
            object.setRevealRadius(value);
        }

        @Override
        public Float get(RevealAnimator object) {
            return object.getRevealRadius();
        }
    }

    class RevealAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Held weakly, so the listener does not keep the view reachable; once the view is
         * collected, every callback returns early and does nothing.
         */
        WeakReference<RevealAnimator> animatorRef;
        int originalLayerType, revealLayerType;

        public RevealAnimatorListener(RevealAnimator animator, int layerType) {
            animatorRef = new WeakReference<>(animator);
            // Throws ClassCastException if the animator is not a View; the layer type is captured
            // here, so it is the type at construction that gets restored, not the type at start.
            View view = ((View) animator);
            originalLayerType = view.getLayerType();
            revealLayerType = layerType;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (animatorRef == null || animatorRef.get() == null) return;
            RevealAnimator animator = animatorRef.get();
            View view = (View) animator;
            // The layer type is restored before onRevealCancel runs, so the callback already sees
            // the original type; onAnimationEnd does the same.
            view.setLayerType(originalLayerType, null);
            animator.onRevealCancel();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animatorRef == null || animatorRef.get() == null) return;
            RevealAnimator animator = animatorRef.get();
            View view = (View) animator;
            view.setLayerType(originalLayerType, null);
            animator.onRevealEnd();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (animatorRef == null || animatorRef.get() == null) return;
            RevealAnimator animator = animatorRef.get();
            View view = (View) animator;
            // The reveal layer type holds only between start and end or cancel.
            view.setLayerType(revealLayerType, null);
            animator.onRevealStart();
        }

    }

    /**
     * Bundles the layer type, background color and a weakly held view for reveal(); getView
     * returns null once that view has been collected.
     */
    class RevealInfo {
        public final int layerType, backgroundColor;
        public final WeakReference<View> view;

        public RevealInfo(int layerType, int backgroundColor, float centerX, float centerY, WeakReference<View> view) {
            this.layerType = layerType;
            this.backgroundColor = backgroundColor;
            this.view = view;
        }

        public View getView() {
            return view.get();
        }
    }

    /**
     * Interface fields are implicitly static and final, so every implementer shares this one
     * property instance.
     */
    RevealRadiusProperty REVEAL_RADIUS_PROPERTY = new RevealRadiusProperty();

    void reveal(RevealInfo revealInfo);

    void onRevealCancel();

    void onRevealEnd();

    void onRevealStart();

    @Keep
    void setRevealRadius(float radius);

    @Keep
    float getRevealRadius();

}
