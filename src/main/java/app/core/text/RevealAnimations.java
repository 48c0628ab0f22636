package app.core.text;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimator;
import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimatorBase;
import com.android.droidinfinity.commonutilities.animation.reveal.WrappedRevealAnimator;

/**
 * Circular reveal of a view, wrapped as a RevealAnimatorBase.
 */
public class RevealAnimations {

    public static RevealAnimatorBase create(View view, int centerX, int centerY, int startRadius, float endRadius) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        RevealAnimator target = view instanceof RevealAnimator ? (RevealAnimator) view : null;
        return new WrappedRevealAnimator(animator, target);
    }
}
