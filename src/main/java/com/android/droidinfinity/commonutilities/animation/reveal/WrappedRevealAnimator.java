/*
 * Adapts a platform Animator to RevealAnimatorBase by forwarding each call to it through a weak
 * reference. Every method first fetches the wrapped animator; if it has been collected, the call
 * does nothing, getters return 0 or false, and setDuration still returns the wrapper. setCallback
 * maps the platform listener events one to one onto AnimatorCallback.
 */
package com.android.droidinfinity.commonutilities.animation.reveal;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;

import java.lang.ref.WeakReference;

@TargetApi(11)
public final class WrappedRevealAnimator extends RevealAnimatorBase {

    /**
     * Only a weak reference is held, so the caller must keep a strong reference to the wrapped
     * animator elsewhere; otherwise it may be collected and every call then silently does nothing.
     */
    private WeakReference<Animator> animator;

    public WrappedRevealAnimator(Animator animator, RevealAnimator revealAnimator) {
        super(revealAnimator);
        this.animator = new WeakReference<>(animator);
    }

    @Override
    public void setCallback(final AnimatorCallback callback) {
        Animator animator = this.animator.get();
        if (animator == null) return;
        // A null callback adds nothing. Each non-null call adds another listener, so calling
        // setCallback twice delivers every event twice.
        if (callback == null) {
            return;
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                callback.onRepeat();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                callback.onStart();
            }
        });
    }

    @Override
    public void cancel() {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.cancel();
    }

    @Override
    public void end() {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.end();
    }

    @Override
    public long getDuration() {
        Animator animator = this.animator.get();
        // When the animator is gone, 0 comes back, which cannot be told apart from a real zero
        // duration; getStartDelay behaves the same way.
        if (animator == null) return 0;
        return animator.getDuration();
    }

    @Override
    public long getStartDelay() {
        Animator animator = this.animator.get();
        if (animator == null) return 0;
        return animator.getStartDelay();
    }

    @Override
    public boolean isRunning() {
        Animator animator = this.animator.get();
        if (animator == null) return false;
        return animator.isRunning();
    }

    @Override
    public Animator setDuration(long duration) {
        Animator animator = this.animator.get();
        // Returns the wrapper rather than the inner animator, so chained calls keep going through
        // the null check.
        if (animator == null) return this;
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.setInterpolator(value);
    }

    @Override
    public void setStartDelay(long startDelay) {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.setStartDelay(startDelay);
    }

    @Override
    public void setupEndValues() {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.setupEndValues();
    }

    @Override
    public void setupStartValues() {
        Animator animator = this.animator.get();
        if (animator == null) return;
        animator.setupStartValues();
    }

    @Override
    public void start() {
        Animator animator = this.animator.get();
        if (animator == null) return;
        // Listeners added by setCallback are on the wrapped animator, so they fire from this
        // start.
        animator.start();
    }

}
