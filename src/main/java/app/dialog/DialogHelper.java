/*
 * A dialog fragment shown full screen with an optional title above a hosted fragment.
 * FragmentBuilder copies a title resource, a fragment class and arguments onto a new instance.
 * onSaveInstanceState stores them and onCreate restores them, so they survive recreation.
 * onCreateView builds a vertical layout with an optional TitleView over a container frame. It adds
 * the fragment only on first creation, because the child fragment manager restores it after that.
 * The nested enum and listener interfaces are declared here but used nowhere in this class.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.base.BaseActivity;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;

/**
 * Full-screen dialog that shows a title over a fragment of the given class.
 */
public class DialogHelper extends DialogFragment {
    /**
     * -1 means no title, since onCreateView adds the TitleView only for values above -1.
     */
    private int titleRes = -1;
    private Class<? extends Fragment> fragmentClass;
    private Bundle fragmentArguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog a light Material theme with no action bar instead of the default
        // floating dialog style.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("titleRes", -1);
            // This is an unchecked cast. Class is Serializable, so the value saved below reads
            // back as the same class.
            fragmentClass = (Class<? extends Fragment>) savedInstanceState.getSerializable("fragmentClass");
            fragmentArguments = savedInstanceState.getBundle("fragmentArguments");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleRes", titleRes);
        // The framework recreates fragments through the no-argument constructor, so the values
        // build() set would be lost unless they were stored here.
        outState.putSerializable("fragmentClass", fragmentClass);
        outState.putBundle("fragmentArguments", fragmentArguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (titleRes > -1) {
            TitleView titleView = new TitleView(getActivity());
            titleView.setText(titleRes);
            root.addView(titleView);
        }
        FrameLayout content = new FrameLayout(getActivity());
        // A fixed container id lets the child fragment manager find the same container when it
        // restores the fragment.
        content.setId(android.R.id.widget_frame);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On recreation the child fragment manager has already restored the fragment. Adding it
        // again would put a second copy in the container.
        if (fragmentClass != null && savedInstanceState == null) {
            // The fragment is created from the class name with the stored arguments, which may be
            // null.
            Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), fragmentArguments);
            getChildFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
        }
        return root;
    }

    public enum DialogType {
        FULL_SCREEN
    }

    public static class ListItem {
    }

    public interface ItemActionListener {
        boolean onItemClick(ListItem item);

        boolean onItemLongClick(ListItem item);

        void onItemChanged(ListItem item);
    }

    public interface OnDialogActionListener {
        boolean onDialogAccept(DialogType type);

        boolean onDialogCancel(DialogType type);

        void onDialogDismiss(DialogType type);
    }

    public static class FragmentBuilder {
        private int titleRes = -1;
        private Class<? extends Fragment> fragmentClass;
        private Bundle arguments;

        public FragmentBuilder(BaseActivity host) {
        }

        public FragmentBuilder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public FragmentBuilder setFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            return this;
        }

        /**
         * build() only creates the dialog; the caller must show it.
         */
        public DialogHelper build() {
            DialogHelper dialog = new DialogHelper();
            dialog.titleRes = titleRes;
            dialog.fragmentClass = fragmentClass;
            dialog.fragmentArguments = arguments;
            return dialog;
        }
    }
}
