/*
 * First step of lock setup, where the user picks PIN or pattern. On set-up it marks step 0 on the
 * host's indicator and hides the host's left and right buttons. A tap on either option asks the
 * host CreatePasswordActivity to show the matching entry screen, with an empty Bundle as
 * arguments.
 */
package aba.applock;

import android.os.Bundle;
import android.view.View;

import hit.lib.R;
import hit.widgets.HITFragment;

public class ChooseTypeFragment extends HITFragment {

    private View pin;
    private View pattern;

    @Override
    public void onGetView() {
        pin = findView(R.id.pin);
        pattern = findView(aba.app.lock.applock.R.id.pattern);

        pin.setOnClickListener(onClickListener);
        pattern.setOnClickListener(onClickListener);

    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        // The host must be a CreatePasswordActivity, or these casts throw ClassCastException.
        CreatePasswordActivity.class.cast(activity).indicator.setSelectedIndex(0);
        // The hidden buttons get the same listener, but their ids match no case in it, so they do
        // nothing on this step.
        CreatePasswordActivity.class.cast(activity).setUpforLeftRight("", "", View.GONE, View.GONE, onClickListener, onClickListener);
    }

    @Override
    public int getLayout() {
        return aba.app.lock.applock.R.layout.fragment_choose_lock_type;
    }

    private void next(boolean isPin, Bundle nextBundle) {
        // The lock type is saved only when the new code is confirmed, so going back keeps the old
        // type with its code.
        CreatePasswordActivity.class.cast(activity).nextToCreate(isPin, nextBundle);
    }

    private void choosePin() {
        Bundle bundle = new Bundle();
        next(true, bundle);
    }

    private void choosePattern() {
        Bundle bundle = new Bundle();
        next(false, bundle);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pin:
                    choosePin();
                    break;

                case aba.app.lock.applock.R.id.pattern:
                    choosePattern();
                    break;
            }
        }
    };
}
