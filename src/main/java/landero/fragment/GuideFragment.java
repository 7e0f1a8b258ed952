/*
 * Shows one static page whose layout resource is chosen when the fragment is created. newInstance
 * stores the layout id in the fragment's arguments, which the system keeps when it recreates the
 * fragment, and onCreateView inflates that layout.
 */
package landero.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GuideFragment extends Fragment {
    public static final String LAYOUT = "layout";

    public static GuideFragment newInstance(@LayoutRes int layout) {
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT, layout);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        Bundle arguments = getArguments();
        if (arguments != null) {
            int layout = arguments.getInt(LAYOUT);
            view = inflater.inflate(layout, container, false);
        } else {
            // Without arguments the base Fragment implementation runs, and it gives no view.
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

}
