/*
 * Abstract Animator base for reveal animations that adds a four-event callback hook; subclasses
 * supply setCallback, start and the remaining Animator behavior.
 */
package com.android.droidinfinity.commonutilities.animation.reveal;

import android.animation.Animator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimatorBase extends Animator {

    public interface AnimatorCallback {
        void onStart();

        void onEnd();

        void onCancel();

        void onRepeat();
    }

    public abstract void setCallback(AnimatorCallback callback);

    RevealAnimatorBase(RevealAnimator animator) {
        new WeakReference<>(animator);
    }

    public abstract void start();

}
