/*
 * Configures one ValueAnimator that animates a float from 0 to 1, or from 1 to 0 when reversed.
 * Chained setters apply to it at once and return the builder. Update listeners are attached as
 * they are added, but the end listener is only stored until build attaches it.
 */
package app.core.tips.factory;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class AnimationBuilder {

  private final ValueAnimator animator;
  private EndListener endListener;

  public AnimationBuilder() {
    this(false);
  }

  public AnimationBuilder(boolean reverse) {
    // When reversed, onUpdate receives 1.0 at the start and 0.0 at the end.
    animator = reverse ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
  }

  /**
   * Returns the same animator on every call, and each call made with an end listener set adds one
   * more wrapper.
   */
  public ValueAnimator build() {
    if (endListener != null) {
      animator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationEnd(Animator animator) {
          // Reads the field when the animation ends, so the most recently set listener is the one
          // called.
          endListener.onEnd();
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }

        @Override public void onAnimationStart(Animator animation) {
        }
      });
    }

    return animator;
  }

  public AnimationBuilder setRepeatCount(int repeatCount) {
    animator.setRepeatCount(repeatCount);
    return this;
  }

  public AnimationBuilder setStartDelay(long delay) {
    animator.setStartDelay(delay);
    return this;
  }

  public AnimationBuilder setInterpolator(TimeInterpolator value) {
    animator.setInterpolator(value);
    return this;
  }

  public AnimationBuilder setEndListener(EndListener value) {
    endListener = value;
    return this;
  }

  public AnimationBuilder addUpdateListener(final UpdateListener value) {
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        value.onUpdate((float) animation.getAnimatedValue());
      }
    });
    return this;
  }

  public AnimationBuilder setDuration(long duration) {
    animator.setDuration(duration);
    return this;
  }

  public interface UpdateListener {
    void onUpdate(float percentDone);
  }

  public interface EndListener {
    void onEnd();
  }
}
