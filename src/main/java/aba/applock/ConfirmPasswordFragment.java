/*
 * Reuses the PIN entry screen as the confirm step: the entered code goes to the host's
 * confirmPasswordAndNext instead of starting a new code, and the screen shows step 2 with a
 * re-enter title.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.os.Bundle;

public class ConfirmPasswordFragment extends CreatePasswordFragment {

    @Override
    protected void checkPassCode(String passcode) {
        CreatePasswordActivity.class.cast(getActivity()).confirmPasswordAndNext(passcode);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        CreatePasswordActivity.class.cast(activity).indicator.setSelectedIndex(2);
        title.setText(R.string.lbl_reenter_your_passcode);
    }

}
