// Replacement for hit.widgets.HITFragment of the maker's library hit.*, which is not served.
package hit.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base step: inflates getLayout(), then runs onGetView() and onSetUpView() each time its view is
 * made. activity is the host screen.
 */
public abstract class HITFragment extends Fragment {
    protected Activity activity;
    private View rootView;

    public abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(getLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onGetView();
        onSetUpView(savedInstanceState);
    }

    public void onGetView() {
    }

    public void onSetUpView(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) rootView.findViewById(id);
    }
}
