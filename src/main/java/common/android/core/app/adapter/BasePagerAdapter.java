/*
 * Keeps a position-to-fragment map beside the state pager adapter. Each page is added when the
 * adapter instantiates it and removed when the page is destroyed, so lookups return only live
 * pages.
 */
package common.android.core.app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A state pager adapter that remembers the pages it has instantiated, so a caller can reach the
 * live page at a position.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only pages currently kept by the adapter, not every position of the pager.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The result of super is stored whether it is a newly created fragment or one the adapter
        // already holds.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed before super destroys it, so a lookup never returns a fragment on
        // its way out.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Null for a position that was never instantiated or has been destroyed.
        return registeredFragments.get(position);
    }

    public Fragment getFragmentAt(int position) {
        return getRegisteredFragment(position);
    }
}
