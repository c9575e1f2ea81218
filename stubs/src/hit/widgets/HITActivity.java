// Replacement for hit.widgets.HITActivity of the maker's library hit.*, which is not served.
package hit.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base screen: sets getLayout() as the content, then runs onGetView() and onSetUpView(). The
 * enter animations play when the screen opens, the exit ones on finishWithAnimation().
 */
public abstract class HITActivity extends AppCompatActivity {
    protected int enter_anim_in, enter_anim_out, exit_anim_in, exit_anim_out;
    private int fragmentIn, fragmentOut, fragmentInBack, fragmentOutBack;

    public abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        onGetView();
        onSetUpView(savedInstanceState);
        if (enter_anim_in != 0 || enter_anim_out != 0) {
            overridePendingTransition(enter_anim_in, enter_anim_out);
        }
    }

    public void onGetView() {
    }

    public void onSetUpView(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public void finishWithAnimation() {
        finishWithAnimation(exit_anim_in, exit_anim_out);
    }

    public void finishWithAnimation(int in, int out) {
        finish();
        overridePendingTransition(in, out);
    }

    public void setChildFragmentAnimation(int in, int out, int inBack, int outBack) {
        fragmentIn = in;
        fragmentOut = out;
        fragmentInBack = inBack;
        fragmentOutBack = outBack;
    }

    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(fragmentIn, fragmentOut, fragmentInBack, fragmentOutBack);
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
