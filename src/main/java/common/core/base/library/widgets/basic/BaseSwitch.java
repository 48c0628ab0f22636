/*
 * Routes the switch's one framework checked-change callback to two app-level listeners, a
 * CheckableView listener and a ToggleView listener, and can mute both with a flag. Every
 * constructor calls init, which installs the single internal dispatcher. Setting either app
 * listener only stores it, so the dispatcher stays in place. setChecked(checked, animate) notifies
 * through that dispatcher. updateChecked raises the silent flag around the same call, so the state
 * changes but neither listener hears it.
 */
package common.core.base.library.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.widget.ToggleView;
import common.android.library.app.widgets.basic.CheckableView;

/**
 * Switch whose listeners hear user and code changes (setChecked); updateChecked sets the state
 * silently, e.g. when a screen loads a stored preference.
 */
public class BaseSwitch extends SwitchCompat implements CheckableView, ToggleView {
    /**
     * Takes CheckableView's listener type, not CompoundButton's. A CompoundButton listener passed
     * to setOnCheckedChangeListener would resolve to the inherited method and replace the
     * dispatcher.
     */
    private CheckableView.OnCheckedChangeListener checkedChangeListener;
    private ToggleView.OnToggleListener toggleListener;
    /**
     * True only while updateChecked runs; the dispatcher drops callbacks while it is set.
     */
    private boolean silent;

    public BaseSwitch(Context context) {
        super(context);
        init();
    }

    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered once per instance. The public overload below takes a different listener type,
        // so app code never overwrites this dispatcher.
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made through updateChecked stops here, before either listener is
                // called.
                if (silent) return;
                if (checkedChangeListener != null)
                    checkedChangeListener.onCheckedChanged(BaseSwitch.this, isChecked);
                if (toggleListener != null)
                    toggleListener.onToggle(BaseSwitch.this, isChecked);
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(CheckableView.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void setOnToggleListener(ToggleView.OnToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Sets the state and tells the listeners; without animation the thumb jumps to its place.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        // Skips the thumb's slide animation by snapping the drawables to the new checked state.
        if (!animate) jumpDrawablesToCurrentState();
    }

    /**
     * Sets the state without telling the listeners.
     */
    public void updateChecked(boolean checked, boolean animate) {
        silent = true;
        // The finally block lowers the flag even if setChecked throws. Otherwise every later
        // change would stay muted.
        try {
            setChecked(checked, animate);
        } finally {
            silent = false;
        }
    }
}
