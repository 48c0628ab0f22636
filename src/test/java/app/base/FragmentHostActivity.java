package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solvizo.healthmate.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test host for the main screen's fragments: the main screen's layout and toolbar, with the
 * fragment put into frame_container as the main screen does.
 */
public class FragmentHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initialize(savedInstanceState, this);
        setContentView(R.layout.layout_health_mate);
        setupToolbar(R.id.app_toolbar, -1, false);
    }

    public static <F extends Fragment> F host(F fragment) {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }
}
