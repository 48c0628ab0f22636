/*
 * Shows the blog screen: onCreateView inflates the blog layout without attaching it to its parent
 * and sets the host activity's toolbar title, and onCreate registers the fragment with its base
 * class.
 */
package com.solvizo.healthmate.blog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;

import com.solvizo.healthmate.R;

public class BlogFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.layout_blog, viewGroup, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_blog);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.initWithParent(bundle, this);
    }
}
