/*
 * Base fragment with empty lifecycle hooks and two shared behaviors. initWithParent runs the
 * superclass onCreate and schedules the parent's onDelayedLoad one second later; onDestroy cancels
 * that run. During enter and exit animations the fragment view is drawn on a hardware layer, which
 * is dropped when the animation ends.
 */
package app.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Set only by initWithParent; while it is null, the delayed task does nothing.
     */
    private BaseFragment parent;
    private Handler handler = new Handler();
    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            if (parent != null)
                parent.onDelayedLoad();
        }
    };


    protected void onInitialize() {
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) this.getActivity();
    }

    protected void onLoadData() {
    }

    protected void onRefreshData() {
    }

    protected void onSetupViews() {
    }

    protected void onDelayedLoad() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // When the superclass gives no animation, the nextAnim resource is loaded, and 0 means
        // none.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (animation != null) {
            if (getView() != null) {
                // The hardware layer lasts only for the animation; onAnimationEnd turns it off
                // unless the view is gone.
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getView() == null)
                            return;
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        return animation;
    }

    public void initWithParent(Bundle savedInstanceState, BaseFragment parent) {
        this.parent = parent;
        super.onCreate(savedInstanceState);
        // The one-second delayed load is scheduled only through initWithParent, not through a
        // plain onCreate.
        handler.postDelayed(delayedTask, 1000);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing the callback before the handler is nulled keeps onDelayedLoad from running
            // after the fragment is destroyed.
            handler.removeCallbacks(delayedTask);
            handler = null;
        }
        super.onDestroy();
    }
}
